/*
 * Tests the app-open ad manager and the native ad template. OpenAd follows the process lifecycle.
 * Coming to the foreground shows the held ad, unless one is already showing. Once a show ends or
 * fails, a new ad replaces the held one. The template test binds one native ad with an icon and
 * one without, then reads back the views.
 */
package com.alvoro.background.changer.remover.autobackground.changer.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OpenAdTest {

    /**
     * Counts calls to show, then lets the base class show the ad as usual.
     */
    static class CountingAd extends AppOpenAd {
        int shows;

        @Override
        public void show(Activity activity) {
            shows++;
            super.show(activity);
        }
    }

    @Test
    public void foregroundShowsHeldAdOnceThenLoadsNext() {
        OpenAd openAd = new OpenAd((MyApplication) RuntimeEnvironment.getApplication());
        // Android starts the manifest's providers before any screen; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first foreground happens with no ad held, and it triggers a load.
        assertNotNull("the first foreground loads an ad", openAd.appOpenAd);

        CountingAd held = new CountingAd();
        openAd.appOpenAd = held;
        screen.pause().stop();
        // The process lifecycle reports going to the background only after a short delay, so a
        // second passes on the clock before the screen comes back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.start();
        assertEquals(1, held.shows);
        assertTrue(openAd.isShowingAd);

        openAd.onStart();
        // A second foreground signal while an ad is showing does nothing.
        assertEquals("no second ad while one is showing", 1, held.shows);

        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper drains, the showing flag is cleared and a different ad is held.
        assertFalse(openAd.isShowingAd);
        assertNotNull(openAd.appOpenAd);
        assertNotSame(held, openAd.appOpenAd);
    }

    @Test
    public void adThatFailsToShowIsReplacedOnNextForeground() {
        OpenAd openAd = new OpenAd((MyApplication) RuntimeEnvironment.getApplication());
        AppOpenAd failing = new AppOpenAd() {
            @Override
            public void show(Activity activity) {
                // This ad reports a failure from inside show instead of displaying.
                callback.onAdFailedToShowFullScreenContent(new AdError());
            }
        };
        openAd.appOpenAd = failing;
        openAd.onStart();
        openAd.onStart();
        // After the failed show, draining the looper lets a new ad replace the failing one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(openAd.appOpenAd);
        assertNotSame(failing, openAd.appOpenAd);
    }

    @Test
    public void templateBindsNativeAdAndHidesMissingIcon() {
        TemplateView template = new TemplateView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // The view is not inflated from layout XML, so onFinishInflate is called by hand to look
        // up its child views before binding.
        template.onFinishInflate();

        template.setNativeAd(new NativeAd("Headline", "Body", "Install", new NativeAd.Image(new ColorDrawable(Color.RED))));
        assertEquals("Headline", template.primaryView.getText().toString());
        assertEquals("Body", template.secondaryView.getText().toString());
        assertEquals("Install", template.ctaButton.getText().toString());
        assertEquals(View.VISIBLE, template.iconView.getVisibility());
        assertEquals(View.GONE, template.adLoadingView.getVisibility());
        // The call-to-action parent, not the button itself, is registered as the native ad view's
        // call-to-action view.
        assertEquals(template.ctaParentView, template.getNativeAdView().callToActionView);

        template.setNativeAd(new NativeAd("Other", "Body", "Install", null));
        // A null icon hides the icon view.
        assertEquals(View.GONE, template.iconView.getVisibility());
    }
}
