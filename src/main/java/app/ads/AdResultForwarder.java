/*
 * Receives ad result parcels from the binder stub base and turns each one's kind, name and value
 * into an AdResult for the callback; with a null callback the result is dropped.
 */
package app.ads;

import app.adapi.AdResult;
import app.adapi.AdResultCallback;

public final class AdResultForwarder extends AdResultListenerStub {
    public final AdResultCallback callback;

    public AdResultForwarder(AdResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void deliverResult(AdResultParcel resultParcel) {
        AdResultCallback callback = this.callback;
        if (callback != null) {
            callback.onAdResult(AdResult.create(resultParcel.kind, resultParcel.name, resultParcel.value));
        }
    }
}
