/*
 * Holds the arguments of one app-open ad load so that the load can run later as a Runnable. run
 * passes them, with the callback, to an AppOpenAdLoadTask and starts its load, converting the
 * AdRequest to its internal request on the way.
 */
package app.ads.loader;

import android.content.Context;

import com.google.android.gms.ads.appopen.AppOpenAd;

import adcore.AdRequest;
import adengine.AppOpenAdLoadTask;
import adengine.ErrorReporter;

public final class AppOpenAdLoader implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest request;
    public final int orientation;
    public final AppOpenAd.AppOpenAdLoadCallback callback;

    public AppOpenAdLoader(Context context, String adUnitId, AdRequest request,
                           int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.orientation = orientation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdRequest adRequest = this.request;
        int orientation = this.orientation;
        AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = this.callback;

        // Only IllegalStateException is caught, and it is reported for this context under the tag
        // "AppOpenAd.load". Any other exception from building or loading the task propagates out
        // of run.
        try {
            new AppOpenAdLoadTask(context, adUnitId, adRequest.getInternalRequest(),
                    orientation, appOpenAdLoadCallback).load();
        } catch (IllegalStateException e) {
            ErrorReporter.from(context).report(e, "AppOpenAd.load");
        }
    }
}
