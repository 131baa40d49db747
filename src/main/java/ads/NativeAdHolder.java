/*
 * Starts a single native ad load in its constructor and keeps the result in a public field.
 * isLoaded tells whether it has arrived, and getNativeAd returns it, or null before then.
 */
package ads;

import android.content.Context;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads one native ad ahead of the screen that shows it.
 */
public class NativeAdHolder {
    public NativeAd nativeAd;

    public NativeAdHolder(Context context) {
        // The callback fills nativeAd when the load finishes; nothing here retries or loads again.
        new AdLoader.Builder(context, context.getString(R.string.native_id))
                .forNativeAd(ad -> nativeAd = ad)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return nativeAd != null;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
