package api;

import java.util.List;

/** A page of Unsplash search results. */
public class SearchResponse {
    /**
     * Null when a response has no "results" field, because Gson leaves missing fields unset.
     */
    private List<UnsplashPhoto> results;

    public List<UnsplashPhoto> getResults() {
        return results;
    }
}
