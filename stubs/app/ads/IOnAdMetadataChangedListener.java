package app.ads;

import android.os.IInterface;

/** Stand-in for the ad engine's metadata-changed listener interface. */
public interface IOnAdMetadataChangedListener extends IInterface {
    void onMetadataChanged();
}
