/*
 * Checks that the settings screen's rate button falls back to a web link when no installed app
 * handles store links. The package manager gets one browser activity that answers only http VIEW
 * intents, and activity checking is turned on. The store intent therefore cannot resolve, and the
 * screen must open the http address instead, exactly once.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void rateOpensWebLinkWhenNoStoreTakesMarketLink() {
        // A browser only: nothing handles market: links.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        // With checking on, Robolectric makes startActivity throw for any intent that nothing
        // resolves, and that is what forces the fallback path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.rate).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.photoapp", opened.getDataString());
        // Only the web link is recorded; the failed store attempt leaves no second started intent.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
