/*
 * Settings screen with the same network-dependent adaptive banner as the editor, a back button and
 * three outward actions: rate the app, share a text message through a chooser, and open the
 * developer's store listing. onDestroy destroys the banner and empties its container.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.styles.ImageUtils;

public class SettingsActivity extends AppCompatActivity {
    public FrameLayout container;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        container = findViewById(R.id.frameLayout);

        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {

            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_id));
            container.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            // Pixel width divided by density gives the dp width that adaptive banners expect.
            int adWidth = (int) (adWidthPixels / density);

            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);

            adView.setAdSize(adSize);

            adView.loadAd(adRequest);
        } else {
            container.setVisibility(View.GONE);
        }

        findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);
        findViewById(R.id.rate).setOnClickListener(this::onRateClicked);
        findViewById(R.id.share).setOnClickListener(this::onShareClicked);
        findViewById(R.id.more).setOnClickListener(this::onMoreClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Tries the store app's URI scheme first; ActivityNotFoundException means no installed app
     * handles it, so the same page is opened as a web address instead.
     */
    private void onRateClicked(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example" +
                            ".photoapp")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example" +
                            ".photoapp")));
        }
    }

    /**
     * The message body is the prefix and content strings joined with no separator, and the chooser
     * is titled with this activity's title.
     */
    private void onShareClicked(View view) {
        String extraSubject = getString(R.string.share_title);
        String share_content = getString(R.string.share_text_prefix);
        String share_link = getString(R.string.share_text_content);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, share_content + share_link);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }

    /**
     * No fallback here: if no app handles the web address, startActivity throws
     * ActivityNotFoundException.
     */
    private void onMoreClicked(View view) {
        startActivity(
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"))
        );
    }
    /**
     * The banner exists only when the network check passed, hence the null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
            container.removeAllViews();
        }
    }
}
