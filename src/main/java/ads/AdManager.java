/*
 * Keeps at most one loaded interstitial in a field and gives it up on the first showAd call that
 * can use it. Every path through showAd runs the caller's next step once, either at once or after
 * the ad is dismissed, and then starts loading a replacement. The premium flag is read from the
 * "ads" preferences on each check, so a change applies without a new manager. setActive gates
 * showing, and needsReset, reset and release let callers inspect, refill or drop the waiting ad.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The app's one source of full-screen ads, from MyApplication.getAdManager(): shows an
 * interstitial before a screen goes on, or goes on at once when none can show.
 */
public class AdManager {
    public final Context context;
    public NativeAdHolder nativeAdHolder;
    public InterstitialAd interstitialAd;
    public boolean active;

    public AdManager(Context context) {
        // The application context is kept, so the manager holds no reference to the activity that
        // created it.
        this.context = context.getApplicationContext();
        if (!isPremium()) {
            nativeAdHolder = new NativeAdHolder(this.context);
        }
    }

    // Nothing in the app sells the premium flag, so it stays unpaid unless it is stored.
    public boolean isPremium() {
        return context.getSharedPreferences("ads", Context.MODE_PRIVATE).getBoolean("premium", false);
    }

    public void loadInterstitial() {
        if (isPremium()) {
            return;
        }
        InterstitialAd.load(context, context.getString(R.string.interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAd.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // No failure callback is overridden, so a failed load leaves the field as
                        // it was, null after a show.
                        interstitialAd = ad;
                    }
                });
    }

    public void showAd(Activity activity, Runnable next) {
        // Read once into a local, so clearing the field below cannot affect the ad about to be
        // shown.
        InterstitialAd ad = interstitialAd;
        if (!active || ad == null || activity == null || isPremium()) {
            // The next step runs before the new load starts, so the screen does not wait on the
            // network.
            next.run();
            loadInterstitial();
            return;
        }
        // Cleared before showing, so the same ad is never shown twice; the reload after dismissal
        // refills it.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                next.run();
                loadInterstitial();
            }
        });
        ad.show(activity);
    }

    public boolean needsReset() {
        // True whenever no ad is waiting, including the time between a show and the end of its
        // reload.
        return interstitialAd == null;
    }

    public void reset() {
        loadInterstitial();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void release() {
        // With no ad waiting, the next showAd goes straight on and starts a fresh load itself.
        interstitialAd = null;
    }
}
