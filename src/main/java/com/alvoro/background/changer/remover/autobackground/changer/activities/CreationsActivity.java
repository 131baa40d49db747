/*
 * Lists the images saved by the app from a fixed folder under the public Pictures directory,
 * newest first, in a two-column grid, and opens a tapped image on the share page after an
 * interstitial ad. onCreate builds the optional banner, reads and orders the files into imageList,
 * and binds the adapter; click positions index that same list. An empty or unreadable folder shows
 * a "No Saved Images" message instead of the grid.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.styles.ImageUtils;
import app.ui.gallery.PhotoAdapter;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ads.AdManager;

public class CreationsActivity extends AppCompatActivity {

    public FrameLayout adContainer;
    public AdView adView;
    public WeakReference<Activity> activityRef = new WeakReference<>(this);
    /**
     * Raw result of listFiles, which can be null when the folder cannot be read.
     */
    public File imageFiles[];
    public RecyclerView galleryView;
    public PhotoAdapter galleryAdapter;
    public List<File> imageList;
    public AdManager adManager = MyApplication.getInstance().getAdManager();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creations);

        findViewById(R.id.back_button).setOnClickListener(this::onBackButtonClick);
        adContainer = findViewById(R.id.frameLayout);
        // The banner appears only when a network is available; otherwise its container is hidden
        // and adView stays null, which onDestroy checks.
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        final TextView noImagesText = findViewById(R.id.no_images);

        galleryView = findViewById(R.id.galleryview);
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES)
                        + "/DKBackgroundChanger/");
        // Creates the folder on first use so the listing finds an empty directory rather than a
        // missing one.
        mediaStorageDir.mkdirs();
        imageFiles = mediaStorageDir.listFiles((file, filename) -> {
            return isImageFile(file, filename);
        });

        if (imageFiles == null || imageFiles.length == 0) {
            noImagesText.setText("No Saved Images");

        } else {
            imageList = new ArrayList<>(Arrays.asList(imageFiles));

            // Sorts by name, the time of the save, and reverses that, so the newest comes first.
            // Adapter positions index imageList, so both must keep the same order.
            Collections.sort(imageList);
            Collections.reverse(imageList);
            galleryAdapter = new PhotoAdapter(getApplicationContext(), imageList);

            galleryView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            galleryView.setItemAnimator(new DefaultItemAnimator());
            galleryView.setAdapter(galleryAdapter);
            galleryAdapter.setOnItemClickListener(position -> showAdThenShare(position));
        }
        // Prepared whether or not banners are shown, since item taps go through showAd.
        adManager.loadInterstitial();

    }

    private void onBackButtonClick(View view) {
        finish();
    }

    /**
     * The match is case-sensitive on the file name, so "photo.JPG" is left out; the directory
     * argument is ignored.
     */
    public static boolean isImageFile(File file, String filename) {
        return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png");
    }

    private void showAdThenShare(int position) {
        // The share page opens from the ad callback, so it waits until the ad step has finished.
        adManager.showAd(activityRef.get(), () -> {
            openSharePage(position);
        });
    }

    private void openSharePage(int position) {
        Intent i = new Intent(getApplicationContext(), SharePage.class);
        // Position comes from the adapter, which was built from imageList, so the tapped tile and
        // the path sent to the share page match.
        i.putExtra("image_path", imageList.get(position).getAbsolutePath());
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            // The manager is released but the field is kept, unlike in the editor screen.
            adManager.release();
        }
        if (adView != null) {
            adView.destroy();
            adContainer.removeAllViews();
        }
    }
}
