/*
 * Shows a full-screen app-open ad each time the app process returns to the foreground. The
 * constructor registers the object for two kinds of events. Activity callbacks keep
 * currentActivity pointing at the activity that last started or resumed. Process lifecycle events
 * call showAdIfAvailable on ON_START. That method shows the loaded ad in currentActivity unless
 * one is already showing or the user is premium, and otherwise asks loadAd to fetch one. appOpenAd
 * and isShowingAd are the shared state: a dismissed ad clears both and preloads the next one.
 */
package com.alvoro.background.changer.remover.autobackground.changer.nativeads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.AdManager;

public class OpenAd implements LifecycleObserver, Application.ActivityLifecycleCallbacks{

    /**
     * Holds the loaded ad; null means none is ready, and that null test is all isAdAvailable
     * checks.
     */
    public AppOpenAd appOpenAd = null;
    public Activity currentActivity;

    /**
     * Set once the ad reports it is on screen, so an ON_START that arrives during display does not
     * show it a second time.
     */
    public boolean isShowingAd = false;
    /**
     * Field initialisers run before the constructor body, so MyApplication.getInstance() must
     * already return the application when this object is built.
     */
    public AdManager adPreferences = MyApplication.getInstance().getAdManager();
    public final MyApplication application;
    public OpenAd(final MyApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        // An ad already held is kept. For example, a premium user with a loaded ad falls into the
        // else branch of showAdIfAvailable, and loadAd returns here without sending a new request.
        if (isAdAvailable()) {
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                // Only a successful load stores the ad; a failed load leaves appOpenAd null, so
                // the next foreground event sends another request.
                OpenAd.this.appOpenAd = ad;
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        };

        AdRequest request = createAdRequest();
        AppOpenAd.load(application,application.getString(R.string.open_id), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public final AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }


    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && !adPreferences.isPremium() && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Clearing before loadAd matters: with the old ad still set, loadAd
                            // would return at once and no new ad would be fetched.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            isShowingAd = true;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // A failed ad is dropped, so the next foreground event loads a new one.
                            appOpenAd = null;
                        }

                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shows in whichever activity last started or resumed, as tracked by the activity
            // callbacks below.
            appOpenAd.show(currentActivity);

        } else {
            loadAd();
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even one that was not the current activity,
        // so no destroyed activity is kept here.
        currentActivity = null;
    }
}
