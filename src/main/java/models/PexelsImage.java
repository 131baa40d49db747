package models;

/** One Pexels photo: its id, the original-size URL and the medium URL. */
public class PexelsImage {
    /**
     * All fields are final, so an instance never changes once built.
     */
    private final int id;
    private final String originalUrl;
    private final String mediumUrl;

    public PexelsImage(int id, String originalUrl, String mediumUrl) {
        this.id = id;
        this.originalUrl = originalUrl;
        this.mediumUrl = mediumUrl;
    }

    public int getId() {
        return id;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }
}
