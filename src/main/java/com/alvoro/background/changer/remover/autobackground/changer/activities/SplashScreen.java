/*
 * Shows the splash layout, resets and activates the shared AdManager, and after a 1.5 second delay
 * asks it to show an ad. When the ad callback runs, it opens StartActivity and finishes. Back
 * presses only show a toast. onDestroy releases the manager and clears the field, which the
 * delayed task checks so that it does nothing once the screen is gone.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.lang.ref.WeakReference;

import ads.AdManager;

public class SplashScreen extends AppCompatActivity {
    public WeakReference<Activity> activityRef = new WeakReference<>(this);

    public AdManager adManager = MyApplication.getInstance().getAdManager();
    private void openStartActivity() {
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        startActivity(intent);
        // Finishing keeps the splash screen out of the back stack.
        finish();
    }

    private void showAdThenStart() {
        if (adManager == null) return; // destroyed within the delay
        adManager.showAd(activityRef.get(), () -> {
            openStartActivity();
        });
    }
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG).show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        if (adManager.needsReset()) {
            adManager.reset();
        }
        adManager.setActive(true);
        // The no-argument Handler uses the looper of the calling thread, here the main thread, so
        // the delayed call runs on the UI thread.
        new Handler().postDelayed(() -> showAdThenStart(), 1500);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
    }

}
