/*
 * Shows the shared source bitmap with a sticker layer and a touch overlay on top, and lets the
 * user adjust brightness, saturation and contrast, pick a colour filter from a horizontal list,
 * and add text or picture stickers chosen in other activities. Each slider redraws a new bitmap
 * through a ColorMatrix, starting from baseBitmap (or the source while it is null), and commits
 * its result to baseBitmap on release. Opening the text editor, the sticker picker and the share
 * page all go through adManager.showAd with a callback. Saving captures the overlay on the main
 * thread, writes it on a worker thread and posts back to open the share page, while onDestroy
 * nulls adManager, which that post checks.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.stickerView.StickerView;
import com.alvoro.background.changer.remover.autobackground.changer.stickers.StickerActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.styles.ActivityResultHelper;
import app.styles.ImageUtils;
import app.ui.gallery.ColorFilterAdapter;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.AdManager;

import sticker.DrawableSticker;
import sticker.TextSticker;

public class EditActivity extends AppCompatActivity {
    public ConstraintLayout mainLayout;
    /**
     * Launches the text editor and the sticker picker and routes their results to onTextResult and
     * onStickerResult.
     */
    public ActivityResultHelper<Intent, ActivityResult> activityLauncher = ActivityResultHelper.createDefault(this);
    public ImageView resultImage;
    /**
     * Set by measureTopLayout after the first layout pass and 0 until then, so an effects
     * animation started before that moves nothing.
     */
    public int topLayoutHeight;
    public StickerView stickerView;
    public FrameLayout topLayout;
    public LinearLayout effectsLayout;
    public TextView effectsText;
    public FrameLayout touchLayout;
    /**
     * Last committed slider result that every slider starts from; null means start from
     * MyApplication.sourceBitmap, and reset sets it back to null.
     */
    public Bitmap baseBitmap;
    /**
     * Preview of the drag in progress for each slider; each is null between drags, which is how
     * onStopTrackingTouch tells a real drag from a plain tap.
     */
    public Bitmap brightBitmap;
    public Bitmap saturatedBitmap;
    public Bitmap contrastBitmap;
    public SeekBar brightSeekBar,saturationSeekBar,contrastSeekBar;
    /**
     * Last filter picked in the list; the saturation and contrast listeners set it on the image
     * again after each redraw.
     */
    public ColorMatrixColorFilter currentFilter;
    public WeakReference<Activity> activityRef = new WeakReference<>(this);
    /**
     * Shared from the application; onDestroy releases it and sets it to null, and
     * finishSaveAndShare relies on that null.
     */
    public AdManager adManager = MyApplication.getInstance().getAdManager();

    public FrameLayout container;
    public AdView adView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);

        container = findViewById(R.id.frameLayout);

        // The banner is only built when a network is available; otherwise its container is hidden.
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

            // Adaptive banners take a width in dp, so pixels are divided by density, e.g. 1080 px
            // at density 2.75 gives 392.7, truncated to 392.
            int adWidth = (int) (adWidthPixels / density);

            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);

            adView.setAdSize(adSize);

            adView.loadAd(adRequest);
        } else {
            container.setVisibility(View.GONE);
        }

        topLayout = findViewById(R.id.topLayout);
        mainLayout = findViewById(R.id.mainLayout);
        // Posted so the height is read after layout; reading it here directly would give 0.
        topLayout.post(this::measureTopLayout);

        resultImage = findViewById(R.id.resultIV);

        stickerView = findViewById(R.id.stickerView);

        effectsLayout = findViewById(R.id.effectsLayout);
        effectsText = findViewById(R.id.effectsText);
        brightSeekBar = findViewById(R.id.brightSeekbar);
        saturationSeekBar = findViewById(R.id.saturationSeekbar);
        contrastSeekBar = findViewById(R.id.contrastSeekbar);

        touchLayout = findViewById(R.id.frameLayout2);
        touchLayout.setOnTouchListener(this::onTouchBlocked);

        resultImage.setImageBitmap(MyApplication.sourceBitmap);

        RecyclerView filtersRecycler = findViewById(R.id.filtersRecycler);
        ColorFilterAdapter adapter = new ColorFilterAdapter(getApplicationContext(), MyApplication.sourceBitmap);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        filtersRecycler.setLayoutManager(layoutManager);
        filtersRecycler.setAdapter(adapter);

        adapter.setListener(this::applyColorFilter);

        ViewTreeObserver vto = resultImage.getViewTreeObserver();
        // This runs before the listener below is added, so it only notifies listeners already
        // registered and does not call adjustOverlayLayout.
        vto.dispatchOnGlobalLayout();
        // Runs on every layout pass of the image, keeping the overlay the same size as the image.
        vto.addOnGlobalLayoutListener(this::adjustOverlayLayout);

        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Always starts from the committed base rather than the last preview, so moving
                // the thumb back and forth does not stack changes; e.g. progress 10 gives value 5
                // and an offset of 6 on each colour channel.
                brightBitmap = applyBrightness(baseBitmap == null ? MyApplication.sourceBitmap : baseBitmap, progress / 2f);
                resultImage.setImageBitmap(brightBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Committing on release lets the next slider build on this result. Only a bitmap
                // made since the last commit is committed, so a release without a drag keeps the
                // base as it is.
                if (brightBitmap != null) baseBitmap = brightBitmap;
                brightBitmap = null;
            }
        });

        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 256 gives level 1.0, which leaves colours unchanged, and progress 0
                // gives 0, which is greyscale.
                saturatedBitmap = applySaturation((baseBitmap == null ? MyApplication.sourceBitmap : baseBitmap), progress / 256f);
                resultImage.setImageBitmap(saturatedBitmap);

                if (currentFilter != null) {
                    resultImage.setColorFilter(currentFilter);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (saturatedBitmap != null) baseBitmap = saturatedBitmap;
                saturatedBitmap = null;
            }
        });

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives level 0 and leaves the image unchanged; progress 3 gives level
                // 1, so applyContrast doubles each channel about the midpoint.
                contrastBitmap = applyContrast(baseBitmap == null ? MyApplication.sourceBitmap : baseBitmap, progress / 3f);
                resultImage.setImageBitmap(contrastBitmap);

                if (currentFilter != null) {
                    resultImage.setColorFilter(currentFilter);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (contrastBitmap != null) baseBitmap = contrastBitmap;
                contrastBitmap = null;
            }
        });

        findViewById(R.id.filters).setOnClickListener(v -> onFiltersClicked(filtersRecycler, v));
        findViewById(R.id.text).setOnClickListener(v -> onTextClicked(filtersRecycler, v));
        findViewById(R.id.stickers).setOnClickListener(v -> onStickersClicked(filtersRecycler, v));
        findViewById(R.id.reset).setOnClickListener(this::onResetClicked);
        findViewById(R.id.effects).setOnClickListener(v -> onEffectsClicked(filtersRecycler, v));
        findViewById(R.id.cancel_effects).setOnClickListener(this::onCancelEffectsClicked);
        findViewById(R.id.done_effects).setOnClickListener(this::onDoneEffectsClicked);
        findViewById(R.id.save).setOnClickListener(v -> onSaveClicked(filtersRecycler, v));

        adManager.loadInterstitial();
    }

    /**
     * Only the view's colour filter changes; the bitmaps and baseBitmap stay as they are, so later
     * slider redraws still start from unfiltered pixels.
     */
    private void applyColorFilter(ColorMatrixColorFilter colorFilter) {
        this.currentFilter = colorFilter;
        this.resultImage.setColorFilter(colorFilter);
    }

    // Sizes the touch overlay to the image and constrains it to the parent; once it fits, it is left
    // alone, as new layout params would start another layout pass and so this listener again.
    private void adjustOverlayLayout() {
        int width = resultImage.getWidth(), height = resultImage.getHeight();
        if (touchLayout.getWidth() == width && touchLayout.getHeight() == height) return;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);

        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        touchLayout.setLayoutParams(layoutParams);
    }

    /**
     * Toggles the filter list; the other tool buttons only hide it.
     */
    private void onFiltersClicked(RecyclerView filtersRecycler, View view) {
        stickerView.deselect();
        stickerView.invalidate();
        if (filtersRecycler.getVisibility() == View.GONE) {
            filtersRecycler.setVisibility(View.VISIBLE);
        } else {
            filtersRecycler.setVisibility(View.GONE);
        }
    }

    private void onTextClicked(RecyclerView filtersRecycler, View view) {
        filtersRecycler.setVisibility(View.GONE);
        stickerView.deselect();
        stickerView.invalidate();
        // openTextEditor is handed to showAd as the callback instead of being called here.
        adManager.showAd(activityRef.get(), this::openTextEditor);
    }

    private void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextAdding.class);
        activityLauncher.launch(intent, this::onTextResult);
    }

    /**
     * A sticker is only added when the result carries "textvalue" set to true; the "font" extra
     * indexes MyApplication.fontPaths, and an index outside that array throws.
     */
    private void onTextResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null && data.getBooleanExtra("textvalue", false)) {
            String text = data.getStringExtra("text");
            int textColor = data.getIntExtra("color", R.color.colorPrimary);
            int font = data.getIntExtra("font", 0);

            TextSticker sticker = new TextSticker(getApplicationContext());
            sticker.setText(text);
            sticker.setTextColor(textColor);
            sticker.setTypeface(Typeface.createFromAsset(getAssets(), MyApplication.fontPaths[font]));
            sticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
            sticker.resizeText();

            stickerView.addSticker(sticker);
        }
    }

    private void onStickersClicked(RecyclerView filtersRecycler, View view) {
        filtersRecycler.setVisibility(View.GONE);
        stickerView.deselect();
        stickerView.invalidate();
        adManager.showAd(activityRef.get(), this::openStickerPicker);
    }

    private void openStickerPicker() {
        Intent intent = new Intent(getApplicationContext(), StickerActivity.class);
        activityLauncher.launch(intent, this::onStickerResult);
    }

    /**
     * The "name" extra is read as a file path and decoded into a bitmap for a new sticker.
     */
    private void onStickerResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            String path = data.getStringExtra("name");
            // decodeFile returns null for a missing or undecodable path. That null is passed into
            // DrawableSticker as it is.
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            DrawableSticker sticker = new DrawableSticker(bitmap);
            stickerView.addSticker(sticker);
        }
    }

    /**
     * Clears the committed base so the next slider starts from the source again; the current
     * colour filter and the slider positions are left as they are.
     */
    private void onResetClicked(View view) {
        baseBitmap = null;
        resultImage.setImageBitmap(MyApplication.sourceBitmap);
    }

    private void onEffectsClicked(RecyclerView filtersRecycler, View view) {
        // Slides the top bar and main layout up by the measured bar height over 300 ms; fillAfter
        // keeps them there until cancel, done or back plays the reverse animation.
        Animation anim = new TranslateAnimation(0, 0, 0, -topLayoutHeight);
        anim.setDuration(300);
        anim.setFillAfter(true);
        topLayout.startAnimation(anim);
        mainLayout.startAnimation(anim);

        filtersRecycler.setVisibility(View.GONE);
        stickerView.deselect();
        stickerView.invalidate();
        effectsLayout.setVisibility(View.VISIBLE);
    }

    private void onCancelEffectsClicked(View view) {
        Animation anim = new TranslateAnimation(0, 0, -topLayoutHeight, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        topLayout.startAnimation(anim);
        mainLayout.startAnimation(anim);

        effectsLayout.setVisibility(View.GONE);
    }

    /**
     * Does the same as cancel: slider results were already committed to baseBitmap on release, so
     * neither button restores or commits anything.
     */
    private void onDoneEffectsClicked(View view) {
        Animation anim = new TranslateAnimation(0, 0, -topLayoutHeight, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        topLayout.startAnimation(anim);
        mainLayout.startAnimation(anim);

        effectsLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a modal loading dialog that cannot be cancelled; it stays up until finishSaveAndShare
     * dismisses it.
     */
    private void onSaveClicked(RecyclerView filtersRecycler, View view) {
        Dialog dialog = new Dialog(activityRef.get(), R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialogText)).setText(getString(R.string.loading));
        dialog.show();

        filtersRecycler.setVisibility(View.GONE);
        // Clears the sticker selection before the overlay is captured below.
        refreshStickerView();

        // A new executor is created on every save and shut down once the save is queued.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // The drawing cache is enabled and read on the main thread, and only the resulting bitmap
        // is handed to the worker.
        touchLayout.setDrawingCacheEnabled(true);

        Bitmap bitmap = touchLayout.getDrawingCache();

        executor.execute(() -> saveEditedImage(handler, dialog, bitmap));
        executor.shutdown();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the effects panel with the same reverse slide used by cancel; only
        // when the panel is hidden does it leave the activity.
        if (effectsLayout.getVisibility() == View.VISIBLE) {
            Animation anim = new TranslateAnimation(0, 0, -topLayoutHeight, 0);
            anim.setDuration(300);
            anim.setFillAfter(true);
            topLayout.startAnimation(anim);
            mainLayout.startAnimation(anim);

            effectsLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    private void onBackClicked(View view) {
        finish();
    }

    /**
     * topLayoutHeight is the distance the effects animations slide the layouts by.
     */
    private void measureTopLayout() {
        topLayoutHeight = topLayout.getHeight();
    }

    /**
     * Adds value + 1 to the red, green and blue offsets while leaving alpha as it is, drawing into
     * a new bitmap with the source's config; with a null source it finishes the activity and
     * returns null, which the caller then shows.
     */
    public Bitmap applyBrightness(Bitmap src, float value) {
        if (src != null) {
            float totalBrightness = value + 1;

            ColorMatrix cmBright = new ColorMatrix(new float[]{
                    1, 0, 0, 0, totalBrightness,
                    0, 1, 0, 0, totalBrightness,
                    0, 0, 1, 0, totalBrightness,
                    0, 0, 0, 1, 0});

            Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

            Canvas canvasDraw = new Canvas(result);
            Paint paintAttrs = new Paint();
            paintAttrs.setColorFilter(new ColorMatrixColorFilter(cmBright));
            canvasDraw.drawBitmap(src, 0, 0, paintAttrs);
            return result;
        } else {
            finish();
            return null;
        }
    }

    /**
     * contrastLevel scales each channel and translation keeps the midpoint fixed: 127.5 × c + (0.5
     * − 0.5c) × 255 = 127.5 for any c, e.g. c = 2 gives translation −127.5, so 200 maps to 272.5
     * before clamping.
     */
    public Bitmap applyContrast(Bitmap src, float level) {
        if (src != null) {
            float contrastLevel = level + 1;

            float translation = (-0.5f * contrastLevel + 0.5f) * 255.0f;
            ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                    contrastLevel, 0, 0, 0, translation,
                    0, contrastLevel, 0, 0, translation,
                    0, 0, contrastLevel, 0, translation,
                    0, 0, 0, 1, 0});

            Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

            Canvas canvasDraw = new Canvas(result);
            Paint paintAttrs = new Paint();
            paintAttrs.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));
            canvasDraw.drawBitmap(src, 0, 0, paintAttrs);
            return result;
        } else {
            finish();
            return null;
        }
    }

    /**
     * Always draws into ARGB_8888 whatever the source config is; unlike the other two adjustments,
     * a null source returns null without finishing the activity.
     */
    public final Bitmap applySaturation(Bitmap src, float level) {
        if (src != null) {
            int width = src.getWidth();
            int height = src.getHeight();
            Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(res);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(level);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            c.drawBitmap(src, 0, 0, paint);
            return res;
        } else {
            return null;
        }
    }

    // Touches on the overlay only clear the sticker selection
    private boolean onTouchBlocked(View v, MotionEvent event) {
        refreshStickerView();
        return true;
    }

    /**
     * Also called from the touch overlay and before saving.
     */
    public final void refreshStickerView() {
        stickerView.deselect();
        stickerView.invalidate();
    }

    /**
     * Runs on the executor thread with the capture taken on the main thread, and the UI work is
     * posted back to the main thread through the handler.
     */
    private void saveEditedImage(Handler handler, Dialog dialog, Bitmap bitmap) {
        String uriString = ImageUtils.saveToPictures(getApplicationContext(), bitmap);

        handler.post(() -> finishSaveAndShare(dialog, uriString));
    }

    /**
     * Runs on the main thread through the handler; the dialog is dismissed even when the activity
     * was destroyed meanwhile.
     */
    private void finishSaveAndShare(Dialog dialog, String uriString) {
        dialog.dismiss();
        if (adManager == null) return; // destroyed while saving
        adManager.showAd(activityRef.get(), () -> openSharePage(uriString));
    }

    /**
     * The activity finishes after opening the share page, so back from there does not return to
     * the editor.
     */
    private void openSharePage(String uriString) {
        Intent intent = new Intent(getApplicationContext(), SharePage.class);
        intent.putExtra("image_path", uriString);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad manager is released and nulled so a save still in flight skips the ad and the
        // share page.
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
        if (adView != null) {
            adView.destroy();
            container.removeAllViews();
        }
    }
}
