package app.adapi;

/** Stand-in for the ad API's result callback. */
public interface AdResultCallback {
    void onAdResult(AdResult result);
}
