package app.ads;

/** Stand-in for the ad engine's result parcel: a kind, a name and a value. */
public class AdResultParcel {
    public final int kind;
    public final String name;
    public final long value;

    public AdResultParcel(int kind, String name, long value) {
        this.kind = kind;
        this.name = name;
        this.value = value;
    }
}
