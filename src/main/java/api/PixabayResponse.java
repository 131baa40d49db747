package api;

import java.util.List;

/** A page of Pixabay search results. */
public class PixabayResponse {
    /**
     * Null when a response has no "hits" field, because Gson leaves missing fields unset.
     */
    private List<PixabayImage> hits;

    public List<PixabayImage> getHits() {
        return hits;
    }
}
