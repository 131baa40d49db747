package api;

/** One Pixabay hit, with the public API's field names. */
public class PixabayImage {
    /**
     * Gson fills fields by name, so these keep the JSON keys as spelled, such as previewURL.
     */
    private int id;
    private String previewURL;
    private String webformatURL;
    private String largeImageURL;

    public int getId() {
        return id;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public String getWebformatURL() {
        return webformatURL;
    }

    public String getLargeImageURL() {
        return largeImageURL;
    }
}
