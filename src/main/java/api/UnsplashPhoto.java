/*
 * Gson reads one Unsplash search result into an id and a nested Urls object, whose two addresses
 * are mapped from the JSON keys "thumb" and "full" to thumbUrl and downloadUrl.
 */
package api;

import com.google.gson.annotations.SerializedName;

/** One Unsplash photo, with the public API's field names. */
public class UnsplashPhoto {
    private String id;
    private Urls urls;

    public String getId() {
        return id;
    }

    public Urls getUrls() {
        return urls;
    }

    public static class Urls {
        @SerializedName("thumb")
        private String thumbUrl;
        @SerializedName("full")
        private String downloadUrl;

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
