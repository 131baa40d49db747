/*
 * Walks through app start: the launcher intent, the splash screen with its timed interstitial ad,
 * and the home screen's buttons. The splash tests move the main looper's clock forward in steps.
 * They show that the splash delay ends between 1000 and 1500 milliseconds, and that a destroyed
 * splash starts nothing. The home test answers each photo picker with the same content URI and
 * checks which screen opens and which extras it carries.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.eraserView.EraserActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

/** The app as a user starts it: the launcher, the splash screen, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeAfterDelayAndAdStepAndBackOnlyToasts() throws Exception {
        TestServer.start();
        MyApplication app = MyApplication.getInstance();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // The manifest's launcher intent must resolve to the splash screen.
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());

        splash.onBackPressed();
        // Back during the splash only shows a toast and keeps the screen open.
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        // Draining the looper lets the interstitial load, so an ad is held before the delay ends.
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd loaded = app.getAdManager().interstitialAd;
        assertNotNull(loaded);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // After 1000 ms nothing has started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // By 1500 ms in total, the held ad has been shown and replaced, then the home screen
        // started and the splash is finishing.
        assertNotSame("the ad was shown before the home screen", loaded, app.getAdManager().interstitialAd);
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashDestroyedWithinDelayStartsNothing() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.pause().stop().destroy();
        // Destroyed before the delay ends, the splash must not start the home screen even once the
        // clock passes 1500 ms.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();

        // Change background opens the eraser with the picked URI as "photo" and startPage set to
        // true.
        Intent eraser = pickAndOpen(home, R.id.change_background);
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals("content://media/photo/1", eraser.getStringExtra("photo"));
        assertTrue(eraser.getBooleanExtra("startPage", false));

        Intent splash = pickAndOpen(home, R.id.color_splash);
        assertEquals(ColorFilterActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("content://media/photo/1", splash.getStringExtra("photo"));
        // Colour splash gets the same photo extra but no startPage at all.
        assertFalse(splash.hasExtra("startPage"));
        assertEquals(DripEditorActivity.class.getName(), pickAndOpen(home, R.id.drip).getComponent().getClassName());

        // Saved crops opens its screen directly, without a picker, and sets "start" to true.
        home.findViewById(R.id.saved_crops).performClick();
        Intent crops = shadowOf(home).getNextStartedActivity();
        assertEquals(CropImagesActivity.class.getName(), crops.getComponent().getClassName());
        assertTrue(crops.getBooleanExtra("start", false));
        home.findViewById(R.id.creations).performClick();
        assertEquals(CreationsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks a button that must open a GET_CONTENT picker, answers the picker with OK and a fixed
     * URI, and returns the intent the home screen starts in response.
     */
    private static Intent pickAndOpen(StartActivity home, int button) {
        home.findViewById(button).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        return shadowOf(home).getNextStartedActivity();
    }
}
