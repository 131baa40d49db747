package app.ads;

import android.os.Parcel;

import app.binder.BaseStub;

/** Stand-in for the ad engine's result listener stub: transaction 1 carries one result parcel. */
public abstract class AdResultListenerStub extends BaseStub {
    public AdResultListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        deliverResult(new AdResultParcel(data.readInt(), data.readString(), data.readLong()));
        return true;
    }

    public abstract void deliverResult(AdResultParcel resultParcel);
}
