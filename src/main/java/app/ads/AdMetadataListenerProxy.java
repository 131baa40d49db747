/*
 * Client-side binder proxy that notifies a remote metadata-change listener, addressed by the
 * interface descriptor passed to the base class.
 */
package app.ads;

import android.os.IBinder;

import app.binder.BaseProxy;

public final class AdMetadataListenerProxy extends BaseProxy implements IOnAdMetadataChangedListener {
    public AdMetadataListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    // Sends transaction code 1 to the remote listener.
    @Override
    public final void onMetadataChanged() {
        transact(1, obtainData());
    }
}
