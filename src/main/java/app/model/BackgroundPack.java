package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pack of dual backgrounds: its server folder name, its title, the aspect ratio of its images
 * ("1:1" or another) and their number. Parcelable so a list of packs travels in fragment arguments.
 */
public class BackgroundPack implements Parcelable {
    public final String name;
    public final String title;
    /**
     * Holds "X:Y" with two whole numbers. setDualBackground splits it on ":" and parses both
     * parts, for example "9:16".
     */
    public final String aspectRatio;
    public final int count;

    public BackgroundPack(String name, String title, String aspectRatio, int count) {
        this.name = name;
        this.title = title;
        this.aspectRatio = aspectRatio;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: name, title, aspectRatio,
        // count.
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(aspectRatio);
        dest.writeInt(count);
    }

    public static final Creator<BackgroundPack> CREATOR = new Creator<BackgroundPack>() {
        @Override
        public BackgroundPack createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the order in which the
            // values were written.
            return new BackgroundPack(in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public BackgroundPack[] newArray(int size) {
            return new BackgroundPack[size];
        }
    };
}
