/*
 * Shows a photo as a background layer, cuts out its foreground with on-device image segmentation
 * into a second layer on top, and lets the user toggle which of the two layers is grayscale, add
 * text and image stickers, and save the composite. onCreate loads a screen-sized bitmap (directly
 * from the media store path, or through Glide if that throws), sizes the capture layout to the
 * measured image view, then starts segmentation, whose callback fills foregroundBitmap. Saving
 * captures mainLayout on the main thread, writes it on a worker thread, then returns to the main
 * thread to show an ad and open the share page.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import app.styles.ActivityResultHelper;
import app.styles.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.stickerView.StickerView;
import com.alvoro.background.changer.remover.autobackground.changer.stickers.StickerActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.AdManager;

import sticker.DrawableSticker;
import sticker.TextSticker;

public class ColorFilterActivity extends AppCompatActivity {

    public FrameLayout adContainer;
    public AdView adView;
    /**
     * Screen-fitted, rotation-corrected copy of the picked photo; it feeds both the background
     * view and the segmentation frame.
     */
    public android.graphics.Bitmap originalBitmap;
    /**
     * Cut-out from the segmentation result; it stays null until showSegmentation succeeds, so a
     * toggle before then sets an empty foreground image.
     */
    public android.graphics.Bitmap foregroundBitmap;
    /**
     * Starts false, matching the state showSegmentation leaves: foreground grayscale, background
     * in colour.
     */
    public boolean filterApplied;
    public ImageView foregroundView;
    public ImageView backgroundView;
    public StickerView stickerView;
    public RelativeLayout mainLayout;
    public AdManager adManager = MyApplication.getInstance().getAdManager();

    /**
     * Held weakly so the ad and dialog callbacks, which can outlive the screen, do not keep the
     * activity alive.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(this);
    public ActivityResultHelper<Intent, ActivityResult> activityLauncher = ActivityResultHelper.createDefault(this);


    public String fontPaths[] = new String[]{"fonts/font1.ttf",
            "fonts/font2.ttf", "fonts/font3.ttf", "fonts/font4.ttf", "fonts/font5.ttf", "fonts/font6.ttf", "fonts/font7.ttf",
            "fonts/font8.ttf", "fonts/font9.ttf", "fonts/font10.ttf", "fonts/font11.ttf", "fonts/font12.ttf", "fonts/font13.ttf",
            "fonts/font14.ttf", "fonts/font15.ttf",
            "fonts/font16.ttf", "fonts/font18.ttf", "fonts/font19.ttf"};
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_filter);

        adContainer = findViewById(R.id.frameLayout);
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // The adaptive banner size is asked for in dp, so pixels are divided by density, for
            // example 1080 px / 2.75 = 392 dp.
            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        backgroundView = findViewById(R.id.background);
        foregroundView = findViewById(R.id.foreground);
        stickerView = findViewById(R.id.stickerView);

        mainLayout = findViewById(R.id.mainRelative);

        // The caller passes the image as a URI string under "photo"; it is resolved again to a
        // file path in loadScaledBitmap.
        Uri imageUri = Uri.parse(getIntent().getStringExtra("photo"));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;


        // Any exception from the path lookup, decoding or scaling drops to the Glide path below,
        // which loads the same URI at the same screen-size cap.
        try {
            // Try to load the bitmap and resize it to fit the screen size
            originalBitmap = loadScaledBitmap(imageUri, screenWidth, screenHeight);
            backgroundView.setImageBitmap(originalBitmap);
            backgroundView.post(new Runnable() {
                @Override
                public void run() {
                    // The listener removes itself on first call so the layout size is set once,
                    // from the measured size of the image view.
                    backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            backgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int width = backgroundView.getMeasuredWidth();
                            int height = backgroundView.getMeasuredHeight();

                            // Size the main layout to the measured image view
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                            layoutParams.gravity = Gravity.CENTER;

                            // mainLayout is what saveImage captures, so matching it to the image
                            // view keeps the saved picture to the photo's area.
                            mainLayout.setLayoutParams(layoutParams);
                        }
                    });
                    // The first layout has already run, so another is asked for.
                    backgroundView.requestLayout();
                }
            });
            // Now segment the foreground
            segmentForeground(originalBitmap);

        } catch (Exception e) {
            // skipMemoryCache makes Glide decode a fresh bitmap rather than share a cached one,
            // since this bitmap is kept and handed to segmentation.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(imageUri)
                    .apply(new RequestOptions().override(screenWidth, screenHeight))
                    .skipMemoryCache(true)
                    .into(new CustomTarget<android.graphics.Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // ignore or handle placeholder
                        }

                        @Override
                        public void onResourceReady(android.graphics.Bitmap resource, Transition<? super android.graphics.Bitmap> transition) {
                            originalBitmap = resource;
                            backgroundView.setImageBitmap(originalBitmap);
                            backgroundView.post(new Runnable() {
                                @Override
                                public void run() {
                                    backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            backgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            int width = backgroundView.getMeasuredWidth();
                                            int height = backgroundView.getMeasuredHeight();

                                            // Size the main layout to the measured image view
                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                                            layoutParams.gravity = Gravity.CENTER;

                                            mainLayout.setLayoutParams(layoutParams);
                                        }
                                    });
                                }
                            });
                            // Now segment the foreground
                            segmentForeground(originalBitmap);
                        }
                    });
        }

        findViewById(R.id.effect).setOnClickListener(this::toggleColorFilter);

        findViewById(R.id.text).setOnClickListener(this::onTextButtonClick);
        findViewById(R.id.sticker).setOnClickListener(this::onStickerButtonClick);
        findViewById(R.id.save).setOnClickListener(this::saveImage);

    }

    /**
     * Swaps which layer is grayscale. Starting from false, the first tap clears the foreground
     * filter, grays the background and sets foregroundBitmap again; the next tap clears the
     * background filter, resets the original bitmap and grays the foreground.
     */
    private void toggleColorFilter(View view) {

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);  // 0 - grayscale
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        if (filterApplied) {
            filterApplied = false;
            backgroundView.setColorFilter(null);
            backgroundView.setImageBitmap(originalBitmap);

            foregroundView.setColorFilter(filter);
        } else {
            filterApplied = true;
            foregroundView.setColorFilter(null);

            backgroundView.setColorFilter(filter);
            foregroundView.setImageBitmap(foregroundBitmap);
        }

    }

    private void onTextButtonClick(View view) {
        // Deselecting first stops a sticker staying selected while another screen is open.
        resetStickerView();
        adManager.showAd(activityRef.get(), () -> {
            Intent i = new Intent(getApplicationContext(), TextAdding.class);
            activityLauncher.launch(i, result -> {
                Intent data = result.getData();
                // Only a result that carries "textvalue" true adds a sticker; a back press or an
                // empty result leaves the canvas unchanged.
                if (data != null && data.getBooleanExtra("textvalue", false)) {
                    String text = data.getStringExtra("text");
                    int color = data.getIntExtra("color", R.color.colorPrimary);
                    // The font extra is an index into MyApplication.fontPaths, not into this
                    // class's fontPaths array.
                    int font = data.getIntExtra("font", 0);
                    TextSticker textSticker = new TextSticker(getApplicationContext());
                    textSticker.setText(text);
                    textSticker.setTextColor(color);
                    textSticker.setTypeface(Typeface.createFromAsset(getAssets(),
                            MyApplication.fontPaths[font]));
                    textSticker.setAlignment(android.text.Layout.Alignment.ALIGN_CENTER);
                    // resizeText runs after text, colour, typeface and alignment are set so the
                    // sticker is sized from the final styling.
                    textSticker.resizeText();
                    stickerView.addSticker(textSticker);
                }

            });
        });

    }

    private void onStickerButtonClick(View view) {
        resetStickerView();
        adManager.showAd(activityRef.get(), () -> {
            Intent i = new Intent(getApplicationContext(), StickerActivity.class);
            activityLauncher.launch(i, result -> {
                Intent data = result.getData();
                if (data != null) {
                    // The sticker page returns a file path under "name", which is decoded in full
                    // on the main thread.
                    Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("name"));
                    DrawableSticker sticker = new DrawableSticker(bitmap);
                    stickerView.addSticker(sticker);

                }
            });
        });

    }

    private void saveImage(View view) {
        // Clears the selection frame so it does not appear in the drawing-cache capture.
        resetStickerView();

        Dialog dialog = new Dialog(activityRef.get(), R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_loading);
        // The dialog cannot be cancelled; it closes only in saveCompositeBitmap, after the file
        // write.
        dialog.setCancelable(false);

        TextView textView = dialog.findViewById(R.id.dialogText);
        textView.setText(getString(R.string.loading));
        dialog.show();

        // A new single-thread executor per save keeps the file write off the main thread; the
        // capture stays on the main thread, which draws the views.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        mainLayout.setDrawingCacheEnabled(true);
        // Captures the current pixels of mainLayout, the image layers plus stickers, before the
        // worker starts.
        Bitmap bitmap = mainLayout.getDrawingCache();
        executor.execute(() -> saveCompositeBitmap(handler, dialog, bitmap));
        // shutdown lets the one queued task finish, then ends the thread.
        executor.shutdown();
    }

    private void saveCompositeBitmap(
            Handler handler,
            Dialog dialog,
            Bitmap bitmap
    ) {
        // Runs on the worker thread; only the file write happens here, and the dialog and ad work
        // is posted back to the main looper.
        String sharePath = ImageUtils.saveToPictures(getApplicationContext(), bitmap);
        handler.post(
                () -> {
                    dialog.dismiss();
                    // onDestroy sets adManager to null, so a save that completes after the screen
                    // is gone only dismisses the dialog.
                    if (adManager == null) return; // destroyed while saving
                    adManager.showAd(activityRef.get(), () -> {
                        openSharePage(sharePath);
                    });
                }
        );
    }

    private void openSharePage(String sharePath) {
        Intent i = new Intent(getApplicationContext(), SharePage.class);
        i.putExtra("image_path", sharePath);
        startActivity(i);
        // finish removes this editor, so going back from the share page skips it.
        finish();
    }

    /**
     * Decodes in two passes: bounds only, then a sampled decode, then an exact scale to fit the
     * target size, then an EXIF rotation. The path comes from getImagePath, so a URI without a
     * media store file path fails here and sends onCreate to Glide.
     */
    public android.graphics.Bitmap loadScaledBitmap(Uri imageUri, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;  // Get image dimensions only

        // Decode the image bounds
        String path = getImagePath(imageUri);
        BitmapFactory.decodeFile(path, options);

        // Calculate sample size from the rounded size ratio
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);

        options.inJustDecodeBounds = false;  // Now decode with the calculated sample size

        android.graphics.Bitmap scaledBitmap = BitmapFactory.decodeFile(path, options);

        // Scale the Bitmap to fit within the target dimensions, keeping its aspect ratio
        scaledBitmap = scaleToFit(scaledBitmap, targetWidth, targetHeight);

        return fixRotation(path, scaledBitmap);
    }

    /**
     * Rounds each dimension ratio and takes the larger. For a 4000x3000 image and a 1080x2220
     * target, height gives round(1.35) = 1 and width round(3.70) = 4, so 4 is used and the decode
     * is about 1000x750. An image within both limits keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only scale down if necessary
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * Shows a loading dialog and runs the segmentation analyzer asynchronously; both the success
     * and failure listeners dismiss the dialog, so every outcome closes it.
     */
    public void segmentForeground(android.graphics.Bitmap original) {

        Dialog dialog = new Dialog(activityRef.get(), R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);

        TextView textView = dialog.findViewById(R.id.dialogText);
        textView.setText(getString(R.string.loading));
        dialog.show();
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setAnalyzerType(0)
                .setScene(200)
                .setExact(true)
                .create();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
        MLFrame mlFrame = new MLFrame.Creator().setBitmap(original).create();

        analyzer.asyncAnalyseFrame(mlFrame)
                .addOnSuccessListener(mlImageSegmentation -> showSegmentation(dialog, mlImageSegmentation)).addOnFailureListener(e -> onSegmentationError(dialog, e));

    }

    /**
     * A null result shows a short "Fail" message and leaves the foreground empty.
     */
    private void showSegmentation(Dialog dialog, MLImageSegmentation segmentation) {
        if (segmentation != null) {
            foregroundBitmap = segmentation.getForeground();
            foregroundView.setImageBitmap(foregroundBitmap);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);  // 0 - grayscale
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            // Gray foreground with a colour background is the starting look, which filterApplied
            // false stands for.
            foregroundView.setColorFilter(filter);
        } else {
            android.widget.Toast.makeText(getApplicationContext(), "Fail", android.widget.Toast.LENGTH_SHORT).show();
        }

        dialog.dismiss();
    }

    private void onSegmentationError(Dialog dialog, Exception e) {
        android.widget.Toast.makeText(getApplicationContext(), "Fail", android.widget.Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Reads the EXIF orientation of the file at imagePath and rotates to match. Only the 90, 180
     * and 270 tags rotate; normal, mirrored or unreadable orientation uses 0. If rotating runs out
     * of memory, the input bitmap is returned unrotated.
     */
    public android.graphics.Bitmap fixRotation(String imagePath, android.graphics.Bitmap bitmap) {
        int rotation = 0;
        try {
            // Get the orientation of the image
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Map orientation to rotation angle
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotation = 0;
            }
        } catch (IOException e) {
            Log.e("TAG", "Failed to get rotation: " + e.getMessage());
        }

        // Create a matrix to rotate the bitmap if needed
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        android.graphics.Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Log.e("TAG", "Failed to rotate bitmap: " + e.getMessage());
        }

        return (rotatedBitmap != null) ? rotatedBitmap : bitmap;  // Return original if rotated bitmap is null
    }

    /**
     * Scales by the larger of the two ratios so both sides fit the target and the aspect ratio
     * holds; this also enlarges small images. A 1000x750 bitmap for 1080x2220 has ratios 0.926 and
     * 0.338, so 0.926 is used and the result is 1080x810.
     */
    public final android.graphics.Bitmap scaleToFit(
            android.graphics.Bitmap bitmap, int reqWidth, int reqHeight) {
        float widthRatio = (float) bitmap.getWidth() / (float) reqWidth;
        float heightRatio = (float) bitmap.getHeight() / (float) reqHeight;
        float bestRatio = Math.max(widthRatio, heightRatio);
        int newWidth = (int) (bitmap.getWidth() / bestRatio);
        int newHeight = (int) (bitmap.getHeight() / bestRatio);
        return android.graphics.Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Called before the text or sticker page opens and before a save, so no selection outline is
     * drawn in the capture.
     */
    public void resetStickerView() {
        stickerView.deselect();
        stickerView.invalidate();
    }

    /**
     * Takes the DATA column of the first row of the query; try-with-resources closes the cursor on
     * both return and exception.
     */
    public final String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling adManager is the signal that saveCompositeBitmap checks before it shows an ad.
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
        if (adView != null) {
            adView.destroy();
            adContainer.removeAllViews();
        }

    }

}
