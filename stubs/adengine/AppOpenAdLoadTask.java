package adengine;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.appopen.AppOpenAd;

import adcore.AdRequest;

/** Stand-in for the ad engine's app-open load: it fills with a plain ad for any ad unit that is set. */
public class AppOpenAdLoadTask {
    public final String adUnitId;
    public final AppOpenAd.AppOpenAdLoadCallback callback;

    public AppOpenAdLoadTask(Context context, String adUnitId, AdRequest request, int orientation,
                             AppOpenAd.AppOpenAdLoadCallback callback) {
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    public void load() {
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalStateException("The ad unit ID must be set before load is called.");
        }
        callback.onAdLoaded(new AppOpenAd());
    }
}
