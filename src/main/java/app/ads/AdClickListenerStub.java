/*
 * Server side of an ad-click listener binder: transaction code 1 calls the subclass's onAdClicked
 * and writes a no-exception reply, while any other code returns false and is left unhandled here.
 */
package app.ads;

import android.os.Parcel;

import app.binder.BaseStub;

public abstract class AdClickListenerStub extends BaseStub implements IAdClickListener {
    public AdClickListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onAdClicked();
        reply.writeNoException();
        return true;
    }
}
