/*
 * Single no-argument callback for an ad event.
 */
package app.ads;

public interface AdEventListener {
    void onAdEvent();
}
