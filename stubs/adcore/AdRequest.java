package adcore;

/** Stand-in for the ad engine's side of an ad request: the stand-in engine reads nothing from it. */
public class AdRequest {
    public AdRequest getInternalRequest() {
        return this;
    }
}
