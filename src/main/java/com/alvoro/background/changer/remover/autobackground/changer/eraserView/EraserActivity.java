/*
 * Loads a picked photo and cuts out its foreground with the HMS ML Kit segmentation analyzer. It
 * lets the user refine the cut with brush and eraser strokes on a DrawingView, then saves the
 * result and hands it on. The first global layout of the measuring view decodes the photo to fit
 * that view and starts segmentation, guarded by imageLoaded. On success the activity publishes the
 * source and a red mask through the static MyApplication.sourceBitmap and maskBitmap fields, then
 * sizes the drawing view once layout settles. Preview and Next build the result either from the
 * raw foreground or from the drawn mask, as chosen by useForegroundMask. Next saves the result to
 * the cache off the main thread, shows an ad, then starts BackgroundChangerActivity or returns the
 * path to the caller.
 */
package com.alvoro.background.changer.remover.autobackground.changer.eraserView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.activities.BackgroundChangerActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

import androidx.appcompat.app.AppCompatActivity;

import app.styles.ImageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.AdManager;

public class EraserActivity extends AppCompatActivity {

    public Dialog loadingDialog;
    public DrawingView drawingView;
    public SeekBar strokeSeekBar;
    /**
     * foregroundBitmap is the segmentation output; resultBitmap is what Preview and Next last
     * built, and it is what finishEditing writes to the cache.
     */
    public Bitmap foregroundBitmap, resultBitmap;
    public ImageView mainImageView, cropImageView;
    /**
     * Size of the bitmap handed to segmentation, forwarded as imgX and imgY when the editor is
     * opened from the start page.
     */
    public int imageWidth, imageHeight;
    public TextView previewAction, brushAction, eraserAction, resetAction;
    public ImageView redoButton, undoButton;
    /**
     * The global layout listener fires on every layout pass, so this flag limits decoding and
     * segmentation to the first pass.
     */
    public boolean imageLoaded;
    /**
     * Chooses between starting BackgroundChangerActivity and returning the path to the caller with
     * setResult.
     */
    public boolean fromStartPage;
    /**
     * Written on the save executor thread and read in finishWithResult, which runs only after the
     * handler post from that same task; it stays null if both save attempts throw.
     */
    public String imagePath;
    /**
     * Stays true until Brush or Eraser is tapped, and only then do Preview and Next use the drawn
     * mask; resetDrawing does not set it back.
     */
    public boolean useForegroundMask = true;

    public FrameLayout adContainer;
    public AdView adView;
    /**
     * Set to null in onDestroy, and onPreviewReady checks for that before it shows an ad.
     */
    public AdManager adManager = MyApplication.getInstance().getAdManager();
    public WeakReference<Activity> activityRef = new WeakReference<>(EraserActivity.this);

    //-------------------- Utility methods --------------------

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight, width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            return Math.max(Math.round((float) height / reqHeight), Math.round((float) width / reqWidth));
        }
        return 1;
    }

    public Bitmap rotateByExif(String path, Bitmap bitmap) {
        // Only the three pure rotations are handled; any other orientation tag, or a failure to
        // read the EXIF data, leaves the angle at 0.
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180: rotate = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_90: rotate = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_270: rotate = 270; break;
            }
        } catch (IOException e) {
            Log.e("TAG", "Failed to get rotation: " + e.getMessage());
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Running out of memory while rotating gives back the unrotated bitmap rather than failing
        // the load.
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return rotated == null ? bitmap : rotated;
        } catch (OutOfMemoryError e) {
            Log.e("TAG", "Failed to rotate bitmap: " + e.getMessage());
            return bitmap;
        }
    }

    /**
     * SRC_IN keeps each pixel's alpha and replaces its colour with the given one. A transparent
     * background stays transparent, and the foreground becomes a solid tint with its soft edges
     * kept.
     */
    public Bitmap applyColorFilter(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, 0f, 0f, paint);
        return result;
    }

    /**
     * The source is stretched to the mask's size without filtering and drawn first. DST_IN then
     * keeps each source pixel scaled by the mask's alpha at that point, so only the mask's
     * coverage matters and its colour is ignored.
     */
    public Bitmap composeMaskedBitmap(Bitmap sourceImage, Bitmap maskOnly) {
        Bitmap result = Bitmap.createBitmap(maskOnly.getWidth(), maskOnly.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap scaledSource = Bitmap.createScaledBitmap(sourceImage, maskOnly.getWidth(), maskOnly.getHeight(), false);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(scaledSource, 0f, 0f, null);
        canvas.drawBitmap(maskOnly, 0f, 0f, paint);
        paint.setXfermode(null);
        return result;
    }

    //-------------------- Activity lifecycle --------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);

        adContainer = findViewById(R.id.frameLayout);
        // The banner is only requested when a network is available; otherwise its container is
        // removed from the layout.
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // The adaptive banner takes its width in dp, for example 1080 px at density 2.75 gives
            // 392.
            int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // This dialog cannot be cancelled and stays up until segmentation succeeds or fails.
        loadingDialog = new Dialog(activityRef.get(), R.style.Dialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (loadingDialog.getWindow() != null) loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);
        TextView dialogText = loadingDialog.findViewById(R.id.dialogText);
        dialogText.setText(getString(R.string.removing));
        loadingDialog.show();

        // The photo URI arrives as a string extra and is decoded in loadImageIntoLayout once the
        // container has been measured.
        Uri photoUri = Uri.parse(getIntent().getStringExtra("photo"));
        fromStartPage = getIntent().getBooleanExtra("startPage", false);

        findViewById(R.id.back_button).setOnClickListener(this::onBackButtonClick);

        drawingView = findViewById(R.id.drawing_view);
        strokeSeekBar = findViewById(R.id.strokeSeek);
        mainImageView = findViewById(R.id.mainImage);
        cropImageView = findViewById(R.id.cropImage);
        RelativeLayout eraseLayout = findViewById(R.id.eraseLayout);
        LinearLayout undoRedoLayout = findViewById(R.id.undoRedoLayout);
        // The preview image and its tray are handed to DrawingView through public fields before
        // any drawing happens.
        drawingView.resultView = findViewById(R.id.preview);
        drawingView.overlayLayout = findViewById(R.id.previewTray);
        RelativeLayout measureView = findViewById(R.id.measureView);
        ViewTreeObserver vto = measureView.getViewTreeObserver();
        // dispatchOnGlobalLayout runs before the listener below is registered, so it does not
        // start loading; loading waits for a real layout pass, when measureView has a size.
        vto.dispatchOnGlobalLayout();
        vto.addOnGlobalLayoutListener(() -> loadImageIntoLayout(measureView, photoUri));

        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { drawingView.setDrawingStroke(progress); }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Set after the listener is registered, so that a change of progress reaches
        // DrawingView.setDrawingStroke as the starting stroke width.
        strokeSeekBar.setProgress(50);

        previewAction = findViewById(R.id.action_preview);
        brushAction = findViewById(R.id.action_brush);
        eraserAction = findViewById(R.id.action_eraser);
        undoButton = findViewById(R.id.action_undo);
        redoButton = findViewById(R.id.action_redo);
        resetAction = findViewById(R.id.action_reset);

        previewAction.setOnClickListener(v -> showPreviewMode(undoRedoLayout, eraseLayout, v));
        brushAction.setOnClickListener(v -> switchToBrushMode(eraseLayout, undoRedoLayout, v));
        eraserAction.setOnClickListener(v -> switchToEraserMode(eraseLayout, undoRedoLayout, v));
        undoButton.setOnClickListener(this::undoStroke);
        redoButton.setOnClickListener(this::redoStroke);
        resetAction.setOnClickListener(v -> resetDrawing(undoRedoLayout, eraseLayout, v));
        findViewById(R.id.action_next).setOnClickListener(v -> finishEditing(undoRedoLayout, eraseLayout, v));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling adManager is the signal onPreviewReady checks when a save finishes after the
        // activity has been destroyed.
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
        if (adView != null) {
            adView.destroy();
            adContainer.removeAllViews();
        }
    }

    //-------------------- Button handlers --------------------

    private void onBackButtonClick(View view) {
        finish();
    }

    private void undoStroke(View view) {
        drawingView.undo();
    }

    private void redoStroke(View view) {
        drawingView.redo();
    }

    //-------------------- Image loading and segmentation --------------------

    public final String getPathFromUri(Uri uri) {
        // Only works for providers that expose the DATA column; a null cursor or a missing column
        // throws, and loadImageIntoLayout catches that and falls back to Glide.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null)) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        }
    }

    /**
     * Two decoding passes. The first reads only the bounds to pick a sample size, and the second
     * decodes at that reduced size. The bitmap is then scaled to fit the request exactly, and the
     * EXIF rotation is applied last, after fitting.
     */
    public Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String imagePath = getPathFromUri(uri);
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return rotateByExif(imagePath, scaleBitmapToFit(BitmapFactory.decodeFile(imagePath, options), reqWidth, reqHeight));
    }

    /**
     * Records the decoded size and publishes the bitmap as MyApplication.sourceBitmap, which
     * preview composition later masks. The analysis runs asynchronously, and its result arrives in
     * onSegmentationSuccess or onSegmentationError.
     */
    public final void segmentForeground(Bitmap bitmap) {
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        MyApplication.sourceBitmap = bitmap;

        MLImageSegmentationSetting settings = new MLImageSegmentationSetting.Factory()
                .setAnalyzerType(0)
                .setScene(2)
                .setExact(true)
                .create();

        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(settings);
        MLFrame mlFrame = new MLFrame.Creator().setBitmap(bitmap).create();

        analyzer.asyncAnalyseFrame(mlFrame)
                .addOnSuccessListener(this::onSegmentationSuccess)
                .addOnFailureListener(this::onSegmentationError);
    }

    /**
     * The larger of the two ratios makes the bitmap fit inside the box while keeping its aspect
     * ratio, and smaller images are scaled up. Example: 2000x1000 into 1080x1920 gives factor 1.85
     * and 1080x540; 500x400 into 1000x1000 gives factor 0.5 and 1000x800.
     */
    public final Bitmap scaleBitmapToFit(Bitmap bitmap, int reqWidth, int reqHeight) {
        float factor = Math.max((float) bitmap.getWidth() / reqWidth, (float) bitmap.getHeight() / reqHeight);
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / factor), (int) (bitmap.getHeight() / factor), true);
    }

    /**
     * A null result and a failure are handled the same way: a toast, then the loading dialog is
     * closed.
     */
    private void onSegmentationSuccess(MLImageSegmentation result) {
        if (result != null) {
            foregroundBitmap = result.getForeground();
            mainImageView.setImageBitmap(MyApplication.sourceBitmap);
            cropImageView.setImageBitmap(foregroundBitmap);
            // The red mask is stored for the drawing view, and resizing is posted so it runs once
            // the image view has laid out the new bitmap.
            MyApplication.maskBitmap = applyColorFilter(foregroundBitmap, Color.RED);
            mainImageView.post(EraserActivity.this::resizeAfterLayout);
            loadingDialog.dismiss();
        } else {
            Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    private void onSegmentationError(Exception e) {
        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
        loadingDialog.dismiss();
    }

    //-------------------- Drawing view layout --------------------

    private void resizeDrawingView() {
        // The image view's own size is used, not the bounds of the image drawn inside it. The mask
        // and the drawing view both take that size, so strokes line up with the view.
        int imgWidth = mainImageView.getWidth();
        int imgHeight = mainImageView.getHeight();
        MyApplication.maskBitmap = Bitmap.createScaledBitmap(MyApplication.maskBitmap, imgWidth, imgHeight, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        drawingView.setLayoutParams(params);
        // Called directly with the new size and zero as the old size, after the layout parameters
        // have been applied.
        drawingView.onSizeChanged(imgWidth, imgHeight, 0, 0);
    }

    private void resizeAfterLayout() {
        // dispatchOnGlobalLayout runs before the one-shot listener below is added, so resizing
        // waits for the next layout pass.
        ViewTreeObserver vto = mainImageView.getViewTreeObserver();
        vto.dispatchOnGlobalLayout();
        // Once only: resizeDrawingView sets new layout params, which lay the window out again.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                resizeDrawingView();
            }
        });
    }

    // -------------------- Mode Switches --------------------

    private void switchToBrushMode(RelativeLayout eraseLayout, LinearLayout undoRedoLayout, View v) {
        // Highlights Brush and resets the other two buttons. Clearing useForegroundMask makes
        // later previews use the drawn mask instead of the raw segmentation.
        previewAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_preview1, 0, 0);
        previewAction.setTextColor(getResources().getColor(R.color.black));
        brushAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_edit2, 0, 0);
        brushAction.setTextColor(getResources().getColor(R.color.buttonSelect));
        eraserAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_eraser1, 0, 0);
        eraserAction.setTextColor(getResources().getColor(R.color.black));
        useForegroundMask = false;
        eraseLayout.setVisibility(View.VISIBLE);
        cropImageView.setVisibility(View.GONE);
        undoRedoLayout.setVisibility(View.VISIBLE);
        drawingView.usePaintMode();
    }

    private void switchToEraserMode(RelativeLayout eraseLayout, LinearLayout undoRedoLayout, View v) {
        // Same as the brush switch except for the highlighted button and the erase mode set on
        // DrawingView.
        previewAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_preview1, 0, 0);
        previewAction.setTextColor(getResources().getColor(R.color.black));
        brushAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_edit1, 0, 0);
        brushAction.setTextColor(getResources().getColor(R.color.black));
        eraserAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_eraser2, 0, 0);
        eraserAction.setTextColor(getResources().getColor(R.color.buttonSelect));
        useForegroundMask = false;
        eraseLayout.setVisibility(View.VISIBLE);
        cropImageView.setVisibility(View.GONE);
        undoRedoLayout.setVisibility(View.VISIBLE);
        drawingView.useEraseMode();
    }

    private void resetDrawing(LinearLayout undoRedoLayout, RelativeLayout eraseLayout, View pv) {
        // Clears every stroke and returns to paint mode while highlighting the Preview button.
        // useForegroundMask is left as it was, so if Brush or Eraser was used before, later
        // previews still read the cleared drawing.
        previewAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_preview2, 0, 0);
        previewAction.setTextColor(getResources().getColor(R.color.buttonSelect));
        brushAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_edit1, 0, 0);
        brushAction.setTextColor(getResources().getColor(R.color.black));
        eraserAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_eraser1, 0, 0);
        eraserAction.setTextColor(getResources().getColor(R.color.black));
        drawingView.usePaintMode();
        undoRedoLayout.setVisibility(View.VISIBLE);
        drawingView.clear();
        eraseLayout.setVisibility(View.VISIBLE);
        cropImageView.setVisibility(View.GONE);
    }

    private void showPreviewMode(LinearLayout undoRedoLayout, RelativeLayout eraseLayout, View v) {
        previewAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_preview2, 0, 0);
        previewAction.setTextColor(getResources().getColor(R.color.buttonSelect));
        brushAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_edit1, 0, 0);
        brushAction.setTextColor(getResources().getColor(R.color.black));
        eraserAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_eraser1, 0, 0);
        eraserAction.setTextColor(getResources().getColor(R.color.black));
        undoRedoLayout.setVisibility(View.GONE);
        // Touch is turned off and opacity raised to 255 while the cache is captured, so the mask
        // is taken at full strength. Both are restored to 100 and touchable at the end.
        drawingView.setTouching(false);
        drawingView.setOpacity(255);
        drawingView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        drawingView.setDrawingCacheEnabled(true);
        drawingView.buildDrawingCache();

        if (useForegroundMask) {
            resultBitmap = foregroundBitmap;
        } else {
            // The cache is copied before it is turned off, so the mask no longer depends on the
            // view's cache. Its size is the drawing view's, which composeMaskedBitmap uses as the
            // output size.
            Bitmap mask = drawingView.getDrawingCache();
            Bitmap maskBitmap = mask.copy(mask.getConfig(), false);
            drawingView.setDrawingCacheEnabled(false);
            drawingView.invalidate();
            resultBitmap = composeMaskedBitmap(MyApplication.sourceBitmap, maskBitmap);
        }

        cropImageView.setImageBitmap(resultBitmap);
        eraseLayout.setVisibility(View.GONE);
        cropImageView.setVisibility(View.VISIBLE);
        drawingView.setOpacity(100);
        drawingView.setTouching(true);
    }

    //-------------------- Result handling and image loading --------------------

    private void finishEditing(LinearLayout undoRedoLayout, RelativeLayout eraseLayout, View v) {
        // Builds the result exactly as showPreviewMode does, then saves it. The two must stay in
        // step, or Next would save something other than what Preview shows.
        previewAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_preview2, 0, 0);
        previewAction.setTextColor(getResources().getColor(R.color.buttonSelect));
        brushAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_edit1, 0, 0);
        brushAction.setTextColor(getResources().getColor(R.color.black));
        eraserAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_eraser1, 0, 0);
        eraserAction.setTextColor(getResources().getColor(R.color.black));
        undoRedoLayout.setVisibility(View.GONE);
        drawingView.setTouching(false);
        drawingView.setOpacity(255);
        drawingView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        drawingView.setDrawingCacheEnabled(true);
        drawingView.buildDrawingCache();

        if (useForegroundMask) {
            resultBitmap = foregroundBitmap;
        } else {
            Bitmap mask = drawingView.getDrawingCache();
            Bitmap maskBitmap = mask.copy(mask.getConfig(), false);
            drawingView.setDrawingCacheEnabled(false);
            drawingView.invalidate();
            resultBitmap = composeMaskedBitmap(MyApplication.sourceBitmap, maskBitmap);
        }

        cropImageView.setImageBitmap(resultBitmap);
        eraseLayout.setVisibility(View.GONE);
        cropImageView.setVisibility(View.VISIBLE);
        drawingView.setOpacity(100);
        drawingView.setTouching(true);

        // A second non-cancellable dialog covers the screen while the file is written, and
        // onPreviewReady closes it.
        Dialog saveDialog = new Dialog(activityRef.get(), R.style.Dialog);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (saveDialog.getWindow() != null) saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        saveDialog.setContentView(R.layout.dialog_loading);
        saveDialog.setCancelable(false);
        TextView dialogText = saveDialog.findViewById(R.id.dialogText);
        dialogText.setText(getString(R.string.loading));
        saveDialog.show();

        // Save the result off the main thread, then continue on the main thread
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // One retry follows a failed save. If both attempts throw, imagePath keeps its old value
        // and the flow still continues.
        executor.execute(() -> {
            try {
                imagePath = ImageUtils.saveToCache(getApplicationContext(), resultBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    imagePath = ImageUtils.saveToCache(getApplicationContext(), resultBitmap);
                } catch (Exception retryError) {
                    retryError.printStackTrace();
                }
            }
            handler.post(() -> onPreviewReady(eraseLayout, saveDialog));
        });
        // shutdown lets the single task already submitted finish, after which the worker thread
        // ends.
        executor.shutdown();
    }

    private void onPreviewReady(RelativeLayout eraseLayout, Dialog saveDialog) {
        // Runs on the main thread after the save and repeats the preview state before moving on.
        cropImageView.setImageBitmap(resultBitmap);
        eraseLayout.setVisibility(View.GONE);
        cropImageView.setVisibility(View.VISIBLE);
        drawingView.setOpacity(100);
        drawingView.setTouching(true);
        saveDialog.dismiss();
        if (adManager == null) return; // destroyed while saving
        // finishWithResult runs from the ad manager's callback, so the activity leaves only once
        // the ad step completes.
        adManager.showAd(activityRef.get(), () -> finishWithResult());
    }

    private void finishWithResult() {
        // From the start page the result goes to a new BackgroundChangerActivity as image_path
        // with the image size. Otherwise the path goes back to the caller as image_path_1 with
        // RESULT_OK.
        Intent intent = new Intent(getApplicationContext(), BackgroundChangerActivity.class);
        if (fromStartPage) {
            intent.putExtra("image_path", imagePath);
            intent.putExtra("imgX", imageWidth);
            intent.putExtra("imgY", imageHeight);
            startActivity(intent);
        } else {
            intent.putExtra("image_path_1", imagePath);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    private void loadImageIntoLayout(RelativeLayout measureView, Uri photoUri) {
        // The measured container size is both the decode request and the Glide override, so the
        // image fits the editing area.
        int width = measureView.getWidth();
        int height = measureView.getHeight();
        if (!imageLoaded) {
            imageLoaded = true;
            // Any exception on the path-based route falls back to Glide. Glide loads the URI
            // itself at the same size and skips the memory cache, then segments the bitmap it
            // delivers.
            try {
                Bitmap resizedBitmap = decodeSampledBitmap(photoUri, width, height);
                segmentForeground(resizedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                Glide.with(getApplicationContext()).asBitmap().load(photoUri).skipMemoryCache(true)
                        .apply(new RequestOptions().override(width, height))
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                segmentForeground(resource);
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {}
                        });
            }
        }
    }
}
