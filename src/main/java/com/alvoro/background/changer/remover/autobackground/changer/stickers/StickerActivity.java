/*
 * Builds the sticker picker screen. When ImageUtils reports a network connection, it adds an
 * adaptive banner ad to the frame container and loads it; otherwise it hides the container. It
 * then pages StickerPagerAdapter fragments, built from MyApplication.entryList, through a
 * ViewPager tied to the TabLayout tabs. onDestroy releases the banner if one was created.
 */
package com.alvoro.background.changer.remover.autobackground.changer.stickers;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.stickers.StickerPagerAdapter;
import app.styles.ImageUtils;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

public class StickerActivity extends AppCompatActivity {
    public AdView adView;
    public FrameLayout adContainer;

    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity);
        adContainer = findViewById(R.id.frameLayout);
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            adView = new AdView(this.getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Converts the screen width from pixels to density-independent pixels, which the
            // adaptive banner size expects; for example 1080 px at density 2.625 gives 411.43,
            // cast down to 411.
            int adWidth = (int) (widthPixels / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.getApplicationContext(), adWidth);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);

        }else {
            adContainer.setVisibility(View.GONE);
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment reaches the
        // resumed state; neighbouring pages stay at started.
        StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,MyApplication.entryList);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView stays null when the network check failed in onCreate, so only a banner that was
        // actually created is destroyed and removed from its container.
        if (adView != null) {
            adView.destroy();
            adContainer.removeAllViews();
        }
    }
}
