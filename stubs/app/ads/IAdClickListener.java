package app.ads;

import android.os.IInterface;

/** Stand-in for the ad engine's click listener interface. */
public interface IAdClickListener extends IInterface {
    void onAdClicked();
}
