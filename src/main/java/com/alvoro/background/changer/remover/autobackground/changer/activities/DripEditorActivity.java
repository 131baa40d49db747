/*
 * Loads a photo given as a content URI string, cuts out its foreground with an image segmentation
 * analyzer and shows the cutout over a tinted drip frame inside a square layout. The frame is two
 * bitmaps made from one asset shape: a masked front image and an inverted back image. The palette,
 * the seek bars and the shape list retint or rebuild them in place. The text and sticker buttons
 * show an ad, then open pickers whose results become stickers. Saving captures the square layout
 * on the main thread, writes it on a background thread, and then shows an ad before opening the
 * share screen.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.annotation.SuppressLint;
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
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.styles.ActivityResultHelper;
import app.styles.ImageUtils;
import app.ui.gallery.ColorPaletteAdapter;
import app.ui.gallery.ShapeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.divyanshu.colorseekbar.ColorSeekBar;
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
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.TouchMoveListener;

import ads.AdManager;

import sticker.DrawableSticker;
import sticker.TextSticker;

public class DripEditorActivity extends AppCompatActivity {
    public ImageView frontImageView;
    public ImageView backImageView;
    public ImageView photoImageView;

    public LinearLayout colorLayout;
    public RecyclerView dripRecycler;
    public RecyclerView colorRecycler;
    public StickerView stickerView;
    public RelativeLayout mainRelativeLayout;

    public FrameLayout topLayout;
    public FrameLayout mainLayout;
    public FrameLayout adContainer;
    public AdView adView;
    /**
     * Used as the Context for dialogs and ads; it is filled in during field initialisation, so it
     * already points at this activity when onCreate runs.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(this);

    /**
     * Records the last tint and background applied by the palette or seek bars; both stay 0 until
     * the user picks one, even though onCreate applies index 0 of each array.
     */
    public int foregroundColor;
    public int backgroundColor;
    /**
     * Zero until measureTopLayout runs after the first layout pass, so the panel slide only moves
     * by the real height once that has happened.
     */
    public int topLayoutHeight;

    /**
     * Set to null in onDestroy, which shareAfterAd checks before showing an ad.
     */
    public AdManager adManager = MyApplication.getInstance().getAdManager();


    public String[] fontPaths = {"fonts/font1.ttf", "fonts/font2.ttf", "fonts/font3.ttf", "fonts/font4.ttf", "fonts/font5.ttf", "fonts/font6.ttf", "fonts/font7.ttf", "fonts/font8.ttf", "fonts/font9.ttf", "fonts/font10.ttf", "fonts/font11.ttf", "fonts/font12.ttf", "fonts/font13.ttf", "fonts/font14.ttf", "fonts/font15.ttf", "fonts/font16.ttf", "fonts/font18.ttf", "fonts/font19.ttf"};
    /**
     * Built together with the activity so that each launch below delivers its ActivityResult to
     * the callback passed to launch.
     */
    public ActivityResultHelper<Intent, ActivityResult> resultHelper = ActivityResultHelper.createDefault(this);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drip_editor);

        findViewById(R.id.backImage).setOnClickListener(this::onBackClick);

        colorLayout = findViewById(R.id.colorLinear);

        adContainer = findViewById(R.id.frameLayout);
        // The banner is only created when a network is available; otherwise the container is
        // hidden and adView stays null, which onDestroy relies on.
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // The adaptive banner wants its width in dp, so pixels are divided by density: 1080 px
            // at density 2.75 gives 392 dp.
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
            adView.setAdSize(adSize);

            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }


        topLayout = findViewById(R.id.topLayout);
        mainLayout = findViewById(R.id.mainLayout);
        frontImageView = findViewById(R.id.front);
        backImageView = findViewById(R.id.back);
        photoImageView = findViewById(R.id.photo);
        stickerView = findViewById(R.id.stickerView);


        // Posting defers the read until after layout, when getHeight returns the measured height
        // instead of 0.
        topLayout.post(this::measureTopLayout);

        // The launching intent must carry a "photo" string, because parsing happens outside the
        // try below.
        Uri contentURI = Uri.parse(getIntent().getStringExtra("photo"));

        // Bounds for the decoded photo: loadScaledBitmap fits the image inside an 800 by 800 box,
        // keeping its aspect ratio.
        int reqWidth = 800;
        int reqHeight = 800;

        // Any exception from the path lookup, decode, scale or rotate steps lands in the catch.
        // Both branches end in removeBackground, so the dialog and segmentation run the same way
        // either way.
        try {
            Bitmap bitmap = loadScaledBitmap(contentURI, reqWidth, reqHeight);
            removeBackground(bitmap);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Fall back to loading the photo through Glide when the file path cannot be read
            Glide.with(getApplicationContext()).asBitmap().load(contentURI).skipMemoryCache(true).apply(new RequestOptions().override(800, 800)).into(new CustomTarget<Bitmap>() {
                @Override

                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                    removeBackground(bitmap);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {


                }
            });
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The square is as wide as the screen on both sides, for example 1080 by 1080, and this
        // square is exactly the region that onSaveClick captures.
        int screenWidth = displayMetrics.widthPixels;

        mainRelativeLayout = findViewById(R.id.mainRelative);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        layoutParams.gravity = Gravity.CENTER;
        mainRelativeLayout.setLayoutParams(layoutParams);

        photoImageView.setOnTouchListener(new TouchMoveListener(mainRelativeLayout));


        // Starts with shape/1.png, the same file applyShape loads for list position 0. The mask is
        // decoded once and captured by the shape listener, so every later shape reuses it.
        Bitmap shape = loadAssetBitmap("shape/1.png");
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_top);

        Bitmap frontBitmap = applyMask(shape, mask);
        frontImageView.setImageBitmap(frontBitmap);
        Bitmap backBitmap = createInvertedMask(shape);
        backImageView.setImageBitmap(backBitmap);

        dripRecycler = findViewById(R.id.dripRecyclerView);
        colorRecycler = findViewById(R.id.colorRecyclerView);

        // The two arrays are read at the same palette position, so they must be at least as long
        // as the palette list.
        int[] fg = getApplicationContext().getResources().getIntArray(R.array.color_arr_1);
        int[] bg = getApplicationContext().getResources().getIntArray(R.array.color_arr_2);

        ColorPaletteAdapter colorPaletteAdapter = new ColorPaletteAdapter(getApplicationContext(), fg, bg);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorRecycler.setAdapter(colorPaletteAdapter);
        colorPaletteAdapter.setListener(position -> applyColorSet(fg, bg, position));

        ShapeAdapter shapeAdapter = new ShapeAdapter(getApplicationContext(), "icon_", 30);
        LinearLayoutManager dripLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        dripRecycler.setLayoutManager(dripLayoutManager);
        dripRecycler.setAdapter(shapeAdapter);
        // Each tap rebuilds both frame bitmaps from the chosen shape and the shared mask.
        shapeAdapter.setListener(position -> applyShape(mask, position));


        ColorSeekBar backgroundColorSeekBar = findViewById(R.id.bgColorSeek);
        ColorSeekBar foregroundColorSeekBar = findViewById(R.id.fgColorSeek);

        // The bgColorSeek bar tints the front and back images, while the fgColorSeek bar sets the
        // square's background colour.
        backgroundColorSeekBar.setOnColorChangeListener(this::setForegroundColor);

        foregroundColorSeekBar.setOnColorChangeListener(this::setBackgroundColor);

        findViewById(R.id.drip).setOnClickListener(this::showDripPanel);
        findViewById(R.id.color).setOnClickListener(this::showColorPanel);
        findViewById(R.id.text).setOnClickListener(this::onTextClick);
        findViewById(R.id.sticker).setOnClickListener(this::onStickerClick);
        findViewById(R.id.save).setOnClickListener(this::onSaveClick);

        // The initial look is entry 0 of each array, the same values that tapping the first
        // palette entry applies.
        frontImageView.setColorFilter(fg[0]);
        backImageView.setColorFilter(fg[0]);
        mainRelativeLayout.setBackgroundColor(bg[0]);
    }

    /**
     * Fills a white canvas and then draws the shape with DST_OUT, which scales each destination
     * pixel's alpha by one minus the source alpha. An opaque shape pixel becomes transparent, a
     * transparent one stays white, and alpha 128 leaves about 127. The result is a white
     * silhouette of everything outside the shape, which the colour filter later tints.
     */
    public Bitmap createInvertedMask(Bitmap src) {
        Bitmap inverted = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(inverted);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, paint);
        paint.setXfermode(null);
        return inverted;
    }

    /**
     * Punches both the scaled mask and the shape out of white, so the final alpha is 255 × (1 −
     * mask alpha) × (1 − shape alpha). Because the product does not depend on order, white
     * survives only where both inputs are transparent. The shape must be non-null, because its
     * size is read first.
     */
    public Bitmap applyMask(Bitmap shape, Bitmap mask) {
        // The mask is stretched without filtering to the shape's exact size, so pixels line up one
        // to one in the DST_OUT passes.
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, shape.getWidth(), shape.getHeight(), false);
        Bitmap masked = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(masked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(scaledMask, 0, 0, paint);
        canvas.drawBitmap(shape, 0, 0, paint);
        paint.setXfermode(null);
        return masked;
    }




    /**
     * Try-with-resources closes the asset stream on both paths. The method returns null when the
     * asset cannot be opened, and decodeStream can also return null for data it cannot decode.
     */
    public Bitmap loadAssetBitmap(String assetPath) {
        try (InputStream inputStream = getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One position picks a matched pair: fg for both frame images and bg for the square.
     * Invalidating mainLayout then asks for a redraw of the composed view.
     */
    private void applyColorSet(int[] fg, int[] bg, int position) {
        foregroundColor = fg[position];
        backgroundColor = bg[position];
        frontImageView.setColorFilter(fg[position]);
        backImageView.setColorFilter(fg[position]);
        mainRelativeLayout.setBackgroundColor(bg[position]);
        mainLayout.invalidate();
    }

    /**
     * Position p loads shape/(p + 1).png, so position 4 reads shape/5.png; an asset must exist for
     * every position the list can report.
     */
    private void applyShape(Bitmap mask, int position) {
        Bitmap shape = loadAssetBitmap("shape/" + (position + 1) + ".png");
        Bitmap newFrontBitmap = applyMask(shape, mask);
        frontImageView.setImageBitmap(newFrontBitmap);
        Bitmap newBackBitmap = createInvertedMask(shape);
        backImageView.setImageBitmap(newBackBitmap);
    }

    /**
     * Same colour filter on both frame images, so front and back always stay one colour.
     */
    private void setForegroundColor(final int color) {
        foregroundColor = color;
        backImageView.setColorFilter(color);
        frontImageView.setColorFilter(color);
        mainLayout.invalidate();
    }

    private void setBackgroundColor(final int color) {
        backgroundColor = color;
        mainRelativeLayout.setBackgroundColor(color);
        mainLayout.invalidate();
    }

    @Override
    public void onBackPressed() {
        // While the colour panel is open, back first closes it and plays the reverse of
        // showColorPanel's slide. With setFillAfter, both layouts come to rest at offset 0. Only
        // when the panel is closed does back leave the screen.
        if (colorLayout.getVisibility() == View.VISIBLE) {
            colorLayout.setVisibility(View.GONE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -topLayoutHeight, 0);
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            topLayout.startAnimation(translateAnimation);
            mainLayout.startAnimation(translateAnimation);
        } else {
            finish();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void showDripPanel(View view) {
        colorLayout.setVisibility(View.GONE);
        dripRecycler.setVisibility(View.VISIBLE);
    }

    private void showColorPanel(View view) {
        dripRecycler.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);

        // Slides both layouts up by the measured top height over 300 ms. setFillAfter keeps them
        // drawn there until onBackPressed plays the reverse; as a view animation it moves only
        // what is drawn, not the layout bounds.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -topLayoutHeight);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);

        topLayout.startAnimation(translateAnimation);
        mainLayout.startAnimation(translateAnimation);
    }

    private void measureTopLayout() {
        topLayoutHeight = topLayout.getHeight();
    }

    public void removeBackground(Bitmap bitmap) {
        // The dialog cannot be cancelled, so it stays up until one of the two segmentation
        // callbacks dismisses it.
        Dialog waitingDialog = new Dialog(activityRef.get(), R.style.Dialog);
        waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (waitingDialog.getWindow() != null)
            waitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitingDialog.setContentView(R.layout.dialog_loading);
        waitingDialog.setCancelable(false);

        TextView dialogText = waitingDialog.findViewById(R.id.dialogText);
        dialogText.setText(getString(R.string.loading));
        waitingDialog.show();

        // Segment the photo and keep only the foreground
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory().setAnalyzerType(0).setScene(200).setExact(true).create();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
        MLFrame frame = new MLFrame.Creator().setBitmap(bitmap).create();
        // The analysis runs asynchronously. Exactly one of the success or failure listeners fires,
        // and each one dismisses the same dialog.
        analyzer.asyncAnalyseFrame(frame).addOnSuccessListener(mlImageSegmentation -> onSegmentationSuccess(waitingDialog, mlImageSegmentation)).addOnFailureListener(e -> onSegmentationFailure(waitingDialog, e));
    }

    /**
     * A null result is treated as failure. Otherwise the extracted foreground replaces the photo
     * view's bitmap, and the dialog is closed in both cases.
     */
    private void onSegmentationSuccess(Dialog waitingDialog, MLImageSegmentation mlImageSegmentation) {
        if (mlImageSegmentation != null) {
            Bitmap foregroundBitmap = mlImageSegmentation.getForeground();
            photoImageView.setImageBitmap(foregroundBitmap);
        } else {
            Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
        }
        waitingDialog.dismiss();
    }

    private void onSegmentationFailure(Dialog dialog, Exception e) {
        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }


    /**
     * Decodes in two passes. The first pass with inJustDecodeBounds only fills outWidth and
     * outHeight; the second pass decodes pixels at the chosen sample size. For a 4000 × 3000
     * photo, calculateInSampleSize gives 5, which BitmapFactory rounds down to the power of two 4,
     * so it decodes 1000 × 750. scaleBitmap then makes that 800 × 600, and a 90 degree EXIF
     * rotation turns it into 600 × 800.
     */
    public Bitmap loadScaledBitmap(Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        String filePath = getRealPathFromUri(uri);
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        bitmap = scaleBitmap(bitmap, reqWidth, reqHeight);

        bitmap = rotateBitmapByExif(filePath, bitmap);

        return bitmap;
    }

    /**
     * Looks up the file path in the DATA column. A null cursor, a missing column or an empty
     * result all throw here, and onCreate's catch turns that into the Glide load.
     */
    public final String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null)) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The return value of moveToFirst is not checked, so an empty cursor fails at
            // getString instead.
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        }
    }

    /**
     * Divides both sides by the larger of the two ratios, so the image fits inside the box with
     * its aspect kept, and the int casts truncate. This also enlarges small images: 400 × 300
     * gives ratios 0.5 and 0.375, so both sides are divided by 0.5, giving 800 × 600.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        float ratioX = (float) bitmap.getWidth() / (float) reqWidth;
        float ratioY = (float) bitmap.getHeight() / (float) reqHeight;
        float middleRatio = Math.max(ratioX, ratioY);

        int newWidth = (int) (bitmap.getWidth() / middleRatio);
        int newHeight = (int) (bitmap.getHeight() / middleRatio);

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Orientation values other than the three rotations, and any EXIF read failure, leave rotate
     * at 0. If creating the rotated copy runs out of memory, the unrotated input is returned.
     */
    public Bitmap rotateBitmapByExif(String filePath, Bitmap bitmap) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // EXIF orientation values: 6 = 90°, 3 = 180°, 8 = 270°
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException ex) {
            Log.e("TAG", "Failed to get rotation: " + ex.getMessage());
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Log.e("TAG", "Failed to rotate bitmap: " + e.getMessage());
        }

        return rotatedBitmap != null ? rotatedBitmap : bitmap;
    }

    /**
     * Returns 1 when the image already fits on both sides. Otherwise it returns the larger rounded
     * ratio: 4000 × 3000 against 800 gives round(5.0) = 5 for width and round(3.75) = 4 for
     * height, so the result is 5.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    private void onTextClick(View view) {
        // The current sticker is deselected before a new one is requested.
        resetStickerView();
        // The text editor only opens from the ad manager's completion callback.
        adManager.showAd(activityRef.get(), this::openTextEditor);
    }

    private void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextAdding.class);
        resultHelper.launch(intent, this::onTextResult);
    }

    private void onTextResult(ActivityResult result) {
        Intent data = result.getData();
        // The result is used only when "textvalue" is true, whatever the result code. The "font"
        // value indexes MyApplication.fontPaths, not this activity's fontPaths array.
        if (data != null && data.getBooleanExtra("textvalue", false)) {
            String text = data.getStringExtra("text");
            int textColor = data.getIntExtra("color", R.color.colorPrimary);
            int fontPosition = data.getIntExtra("font", 0);
            TextSticker textSticker = new TextSticker(getApplicationContext());
            textSticker.setText(text);
            textSticker.setTextColor(textColor);
            Typeface textFont = Typeface.createFromAsset(getAssets(), MyApplication.fontPaths[fontPosition]);
            textSticker.setTypeface(textFont);
            // Alignment is set before resizeText so the sticker is sized with the final layout
            // settings.
            textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
            textSticker.resizeText();
            stickerView.addSticker(textSticker);
        }
    }

    private void onStickerClick(View view) {
        resetStickerView();
        adManager.showAd(activityRef.get(), this::openStickerPicker);
    }

    private void openStickerPicker() {
        Intent stickerRequest = new Intent(getApplicationContext(), StickerActivity.class);
        resultHelper.launch(stickerRequest, this::onStickerResult);
    }

    /**
     * Any result that has data is used, with its "name" extra read as a file path. decodeFile
     * returns null if that path cannot be decoded.
     */
    private void onStickerResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            String stickerPath = data.getStringExtra("name");
            Bitmap bitmap = BitmapFactory.decodeFile(stickerPath);
            DrawableSticker drawable = new DrawableSticker(bitmap);
            stickerView.addSticker(drawable);
        }
    }

    /**
     * Deselecting and then invalidating makes the next draw happen without the selection border.
     * Both picker flows and the save capture call this first.
     */
    public void resetStickerView() {
        stickerView.deselect();
        stickerView.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the manager after release is what lets shareAfterAd notice that a background
        // save finished after the activity was destroyed.
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }

        if (adView != null) {
            adView.destroy();
            adContainer.removeAllViews();
        }
    }

    private void onSaveClick(View view) {
        // The selection border is removed before the layout is captured.
        resetStickerView();

        Dialog waitingDialog = new Dialog(activityRef.get(), R.style.Dialog);
        waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (waitingDialog.getWindow() != null)
            waitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitingDialog.setContentView(R.layout.dialog_loading);
        waitingDialog.setCancelable(false);

        TextView dialogText = waitingDialog.findViewById(R.id.dialogText);
        dialogText.setText(getString(R.string.loading));
        waitingDialog.show();

        // The capture runs on the main thread and the save on one background thread. The path is
        // then posted to the main looper because dismissing the dialog, showing the ad and starting
        // the next activity all touch the UI.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        // The drawing cache is a snapshot of everything inside the square: background, frame
        // images, cutout and stickers. It is taken on the main thread and then handed to the
        // worker.
        mainRelativeLayout.setDrawingCacheEnabled(true);

        Bitmap bitmap = mainRelativeLayout.getDrawingCache();

        executor.execute(() -> {
            String path = ImageUtils.saveToPictures(getApplicationContext(), bitmap);

            handler.post(() -> shareAfterAd(waitingDialog, path));
        });
        // shutdown lets the one queued save finish and then ends the thread; each save creates its
        // own executor.
        executor.shutdown();
    }

    private void shareAfterAd(Dialog waitingDialog, String path) {
        // The dialog is dismissed before the null check so it closes even when no ad can be shown.
        waitingDialog.dismiss();
        if (adManager == null) return; // destroyed while saving
        adManager.showAd(activityRef.get(), () -> openSharePage(path));
    }

    /**
     * Hands the saved path to the share screen as "image_path" and finishes, so going back from
     * there does not return to this editor.
     */
    private void openSharePage(String path) {
        Intent shareIntent = new Intent(getApplicationContext(), SharePage.class);
        shareIntent.putExtra("image_path", path);
        startActivity(shareIntent);
        finish();
    }
}
