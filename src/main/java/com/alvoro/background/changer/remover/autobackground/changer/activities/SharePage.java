/*
 * Shows a finished image from a file path passed in the launching intent, lets the user enlarge it
 * in an overlay, and shares it through a send intent, either through the system chooser or pinned
 * to one of three fixed app packages. onCreate decodes the image, builds the shareable URI that
 * onClick attaches, and grants send-capable apps access to it. It also starts a native ad load and
 * a request for an in-app review. Pressing back while the overlay is hidden waits for that review
 * request, runs the review flow if it succeeded, and only then leaves the screen.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.nativeads.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;

import app.styles.ImageUtils;

import ads.AdManager;
import ads.NativeAdHolder;

public class SharePage extends AppCompatActivity implements View.OnClickListener {
    /**
     * Content or file URI for imagePath, set near the end of onCreate and attached as EXTRA_STREAM
     * by onClick.
     */
    public Uri imageUri;
    public String imagePath;
    /**
     * Full-screen preview overlay; its visibility decides whether back closes it or starts the
     * exit path in onBackPressed.
     */
    public FrameLayout dialogLayout;
    public Bitmap imageBitmap;
    public ReviewManager reviewManager;
    /**
     * Requested once in onCreate, so the review info is usually ready by the time the user presses
     * back.
     */
    public Task<ReviewInfo> reviewInfoTask;
    public AdManager adManager;
    public NativeAdHolder nativeAdHolder;
    public TemplateView templateView;

    /**
     * Reads the shared AdManager from the application singleton during construction, before
     * onCreate, so MyApplication must already be set up.
     */
    public SharePage() {
        adManager = MyApplication.getInstance().getAdManager();
    }
    /**
     * Runs after the review flow ends, whatever its outcome, and performs the default back action,
     * which leaves the screen. It calls the superclass method because this class's own
     * onBackPressed would only queue the review request again.
     */
    private void onReviewFlowCompleted(Task task) {
        super.onBackPressed();
    }

    /**
     * On success, hands the review info to the review flow and defers leaving until that flow
     * completes. On failure, leaves at once, so a failed request never keeps the user on this
     * screen.
     */
    private void onReviewInfoRequested(Task task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            Task<Void> launchTask = reviewManager.launchReviewFlow(this, reviewInfo);
            launchTask.addOnCompleteListener(t -> onReviewFlowCompleted(t));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar back button finishes directly, skipping the review path that the system back key
     * takes.
     */
    private void onBackButtonClick(View view) {
        finish();
    }

    /**
     * AdLoader callback used when no preloaded ad was available; binds the fresh ad into the
     * template view.
     */
    private void onNativeAdLoaded(NativeAd nativeAd) {
        templateView = findViewById(R.id.my_template);
        templateView.setNativeAd(nativeAd);
    }

    /**
     * Returns true when the package manager knows the package; a NameNotFoundException means it is
     * absent and yields false.
     */
    public final boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void onCloseDialogClick(View view) {
        dialogLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay with the already decoded bitmap and wires its close button each time it
     * opens.
     */
    private void onImageClick(View view) {
        dialogLayout.setVisibility(View.VISIBLE);
        ImageView imageView = findViewById(R.id.dialogImage);
        ImageView closeButton = findViewById(R.id.close);
        imageView.setImageBitmap(imageBitmap);
        closeButton.setOnClickListener(this::onCloseDialogClick);
    }

    // Decodes the image downsampled by the factor at which its shorter side still reaches about 500 px.
    public final Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // For 4000x3000 this gives min(8, 6) = 6. An image under 500 px on either side gives 0,
        // which the decoder treats like 1, meaning no downsampling.
        int min = Math.min(width / 500, height / 500);
        options.inJustDecodeBounds = false;
        options.inSampleSize = min;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay; only a press with the overlay hidden starts leaving.
        // If the review task has already finished, the listener runs right away.
        if (dialogLayout.getVisibility() == View.VISIBLE) {
            dialogLayout.setVisibility(View.GONE);
        } else {
            reviewInfoTask.addOnCompleteListener(task -> onReviewInfoRequested(task));
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Every share starts from the same send intent, carrying the app name as text and imageUri
        // as the stream; the clicked view then decides whether it is pinned to one package.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Each of the three social button ids restricts the intent to its own fixed package, or
        // shows a toast if that package is missing. The generic share id leaves the chooser open
        // to every app, and other ids are ignored.
        switch (view.getId()) {
            case R.id.facebook:
                String facebookPackage = "com.facebook.katana";
                if (isPackageInstalled(facebookPackage)) {
                    intent.setPackage(facebookPackage);
                    startActivity(Intent.createChooser(intent, "Share Image"));
                    return;
                }
                Toast.makeText(getApplicationContext(), "FaceBook App Not Installed", Toast.LENGTH_LONG).show();
                return;
            case R.id.share:
                startActivity(Intent.createChooser(intent, "Share Image"));
                return;
            case R.id.twitter:
                String instagramPackage = "com.instagram.android";
                if (isPackageInstalled(instagramPackage)) {
                    intent.setPackage(instagramPackage);
                    startActivity(Intent.createChooser(intent, "Share Image"));
                    return;
                }
                Toast.makeText(getApplicationContext(), "Instagram App Not Installed", Toast.LENGTH_LONG).show();
                return;
            case R.id.whatsapp:
                String whatsappPackage = "com.whatsapp";
                if (isPackageInstalled(whatsappPackage)) {
                    intent.setPackage(whatsappPackage);
                    startActivity(Intent.createChooser(intent, "Share Image"));
                    return;
                }
                Toast.makeText(getApplicationContext(), "WhatsApp Not Installed", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.share_creative);
        findViewById(R.id.back_button).setOnClickListener(this::onBackButtonClick);
        reviewManager = ReviewManagerFactory.create(this);
        reviewInfoTask = reviewManager.requestReviewFlow();
        nativeAdHolder = adManager.nativeAdHolder;
        // Reuses an ad the AdManager has already loaded; otherwise a new ad is requested and bound
        // later by onNativeAdLoaded.
        if (nativeAdHolder != null && nativeAdHolder.isLoaded()) {
            templateView = findViewById(R.id.my_template);
            templateView.setNativeAd(nativeAdHolder.getNativeAd());
        } else {
            AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.native_id));
            builder.forNativeAd(this::onNativeAdLoaded);
            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
        FrameLayout frameLayout= findViewById(R.id.adLayout);
        // When offline, the ad container is hidden, even though an ad request may already have
        // been started above.
        if (!ImageUtils.isNetworkAvailable(getApplicationContext())) {
            frameLayout.setVisibility(View.GONE);
        }
        // The launching intent must supply image_path; a null path fails further down in new File,
        // when the URI is built.
        imagePath = getIntent().getStringExtra("image_path");
        ImageView imageView = findViewById(R.id.share_image);
        dialogLayout = findViewById(R.id.dialog);
        // decodeFile generally returns null rather than throwing for an unreadable file. The catch
        // therefore mainly handles OutOfMemoryError on large images, by retrying with a
        // downsampled decode.
        try {
            imageBitmap = BitmapFactory.decodeFile(imagePath);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            System.out.println("Alex " + e.getMessage());
            imageBitmap = decodeSampledBitmap(imagePath);
        }
        imageView.setImageBitmap(imageBitmap);
        imageView.setOnClickListener(this::onImageClick);
        // Above API 22 a FileProvider content URI is used, so the authority must match a provider
        // declared for this app; older versions share a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.acmeapps.background.changer.remover.autobackground.changer.provider", new File(imagePath));
        } else {
            imageUri = Uri.fromFile(new File(imagePath));
        }
        // Grants read and write access to the image URI to every activity that takes a shared image.
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/*"), PackageManager.MATCH_DEFAULT_ONLY)) {
            grantUriPermission(resolveInfo.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
