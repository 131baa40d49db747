/*
 * Shows a centred area, sized by fitArea to the imageX:imageY ratio, holding a background view
 * under a cut-out that can be dragged. Backgrounds come from the colour, gradient and source rows,
 * from the dual packs and their full list in TabbedFragment, and from screens launched through the
 * one resultHelper. Results either set the background or replace the cut-out. A result that
 * changes the ratio refits the area before its background loads, so the picture is cropped to the
 * new size.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.eraserView.EraserActivity;
import com.alvoro.background.changer.remover.autobackground.changer.pexels.PexelsActivity;
import com.alvoro.background.changer.remover.autobackground.changer.pixabay.PixabayActivity;
import com.alvoro.background.changer.remover.autobackground.changer.unsplash.USPActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.backgrounds.ui.TabbedFragment;
import app.styles.ActivityResultHelper;
import app.ui.gallery.CategoryAdapter;
import app.ui.gallery.DualCategoryAdapter;

import listeners.TouchMoveListener;

/**
 * Puts the cut-out ("image_path") over a background in an area of the picture's proportions
 * ("imgX", "imgY"). The rows below pick the background; Next hands the composed picture to
 * EditActivity through MyApplication.sourceBitmap.
 */
public class BackgroundChangerActivity extends AppCompatActivity {

    public FrameLayout workspace;
    public FrameLayout mainLayout;
    public ImageView backgroundView;
    public ImageView foregroundView;
    /**
     * The area's ratio, which crop results and dual packs can change later.
     */
    public int imageX;
    public int imageY;
    /**
     * The packs list currently added, kept so its own listener can remove it.
     */
    public TabbedFragment tabbedFragment;
    /**
     * One helper serves every launch; each launch replaces its callback, so only the most recent
     * launch gets the result.
     */
    public ActivityResultHelper<Intent, ActivityResult> resultHelper = ActivityResultHelper.createDefault(this);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_changer);
        // A default of 1 gives a square area when no ratio is passed and keeps fitArea from
        // dividing by zero.
        imageX = getIntent().getIntExtra("imgX", 1);
        imageY = getIntent().getIntExtra("imgY", 1);

        workspace = findViewById(R.id.workspace);
        mainLayout = findViewById(R.id.mainLayout);
        backgroundView = findViewById(R.id.background);
        foregroundView = findViewById(R.id.foreground);
        foregroundView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image_path")));
        foregroundView.setOnTouchListener(new TouchMoveListener(foregroundView));
        // The workspace has no size before the first layout, so the area is sized after it.
        workspace.post(this::fitArea);

        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        findViewById(R.id.next).setOnClickListener(this::onNextClick);
        // The crop list returns its pick under "crop_path", while the eraser returns under
        // "image_path_1", so onCutOutResult is given the key.
        findViewById(R.id.crops).setOnClickListener(v -> resultHelper.launch(new Intent(this, CropImagesActivity.class),
                result -> onCutOutResult(result, "crop_path")));
        findViewById(R.id.photo).setOnClickListener(v -> pickImage(this::onPhotoPicked));

        CategoryAdapter categoryAdapter = new CategoryAdapter(this, MyApplication.itemList);
        categoryAdapter.setListener(new CategoryAdapter.CategoryListener() {
            @Override
            public void onItemSelected(int color) {
                // A plain colour fills the whole background view.
                backgroundView.setImageDrawable(new ColorDrawable(color));
            }

            @Override
            public void onSourceClicked(int position) {
                onSourceSelected(position);
            }

            @Override
            public void onGradientSelected(int position, String catName, String path) {
                loadBackground(path);
            }
        });
        RecyclerView categoryRecycler = findViewById(R.id.categoryRecycler);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        categoryRecycler.setAdapter(categoryAdapter);

        // The dual-background packs come from the shared MyApplication.packList, the same list the
        // full packs screen is given.
        DualCategoryAdapter dualAdapter = new DualCategoryAdapter(MyApplication.packList);
        dualAdapter.setListener(new DualCategoryAdapter.DualCategoryListener() {
            @Override
            public void onPackSelected(String packName, String aspect, int index) {
                setDualBackground(packName, aspect, index);
            }

            @Override
            public void onSeeAllClicked(int packIndex) {
                openPacks(packIndex);
            }
        });
        RecyclerView dualRecycler = findViewById(R.id.dualRecycler);
        dualRecycler.setLayoutManager(new LinearLayoutManager(this));
        dualRecycler.setAdapter(dualAdapter);

        // A packs list restored with the screen, e.g. after rotation, gets its listener again.
        tabbedFragment = (TabbedFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Same action as in openPacks: the chosen pack sets the ratio and background, then the
        // list is removed.
        if (tabbedFragment != null) tabbedFragment.setListener((position, pack) -> {
            setDualBackground(pack.getName(), pack.getAspectRatio(), position);
            getSupportFragmentManager().beginTransaction().remove(tabbedFragment).commit();
        });
    }

    /**
     * Sizes the area to the largest one of imageX:imageY that fits the workspace.
     */
    private void fitArea() {
        int width = workspace.getWidth();
        int height = workspace.getHeight();
        // Compares the two aspect ratios without division. With a 1000x800 workspace and 16:9,
        // 9000 is not above 12800, so height becomes 1000*9/16 = 562 and the area is 1000x562;
        // with 1:1 the width shrinks to 800 instead.
        if (width * imageY > height * imageX) {
            width = height * imageX / imageY;
        } else {
            height = width * imageY / imageX;
        }
        // New params each time, so the area is centred again after every ratio change.
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    // Source row: 0 "No BG", 1 "Gallery", then Pixabay, Pexels, Unsplash and Downloads.
    private void onSourceSelected(int position) {
        switch (position) {
            case 0:
                backgroundView.setImageDrawable(null);
                break;
            case 1:
                pickImage(this::onGalleryPicked);
                break;
            case 2:
                // Every picker screen answers through onBackgroundResult, so it must return
                // "cropBg" and may return "imgX" and "imgY".
                resultHelper.launch(new Intent(this, PixabayActivity.class), this::onBackgroundResult);
                break;
            case 3:
                resultHelper.launch(new Intent(this, PexelsActivity.class), this::onBackgroundResult);
                break;
            case 4:
                resultHelper.launch(new Intent(this, USPActivity.class), this::onBackgroundResult);
                break;
            // Position 5 and any higher position open the downloads screen.
            default:
                resultHelper.launch(new Intent(this, DownloadsActivity.class), this::onBackgroundResult);
                break;
        }
    }

    private void pickImage(ActivityResultCallback<ActivityResult> callback) {
        // ACTION_GET_CONTENT with an image type; the picked picture comes back as the result
        // intent's data URI.
        resultHelper.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), callback);
    }

    // A gallery picture is cropped at the area's proportions first ("Original" selected).
    private void onGalleryPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Intent intent = new Intent(this, CropWithRatioActivity.class);
            // The picked URI travels to the crop screen as a string, together with the area's
            // current ratio.
            intent.putExtra("bg", result.getData().getData().toString());
            intent.putExtra("imgX", imageX);
            intent.putExtra("imgY", imageY);
            intent.putExtra("aspectPos", 0);
            resultHelper.launch(intent, this::onBackgroundResult);
        }
    }

    // The crop screen also returns the ratio it cut; 0:0 is a free crop and keeps the area.
    private void onBackgroundResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            // Both values must be positive: a returned 4:5 refits the area to 4:5, while 0:0, a
            // missing value or a single zero keep the current area and only change the background.
            if (data.getIntExtra("imgX", 0) > 0 && data.getIntExtra("imgY", 0) > 0) {
                imageX = data.getIntExtra("imgX", 0);
                imageY = data.getIntExtra("imgY", 0);
                fitArea();
            }
            loadBackground(data.getStringExtra("cropBg"));
        }
    }

    // The crop screen writes every crop to the same file, so nothing is taken from Glide's caches.
    // The whole picture reaches the view, which crops it to the area's size once that is laid out.
    private void loadBackground(String path) {
        Glide.with(this).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform().into(backgroundView);
    }

    private void setDualBackground(String packName, String aspect, int index) {
        // A pack ratio such as "9:16" gives imageX 9 and imageY 16; text without a colon or with
        // non-digits throws here.
        String[] ratio = aspect.split(":");
        imageX = Integer.parseInt(ratio[0]);
        imageY = Integer.parseInt(ratio[1]);
        fitArea();
        // The image address is built from the server setting, so pack "city" at index 3 loads
        // baseUrl + "dual/city/3.jpg".
        loadBackground(MyApplication.baseUrl + "dual/" + packName + "/" + index + ".jpg");
    }

    private void openPacks(int packIndex) {
        tabbedFragment = TabbedFragment.newInstance(MyApplication.packList, packIndex, false);
        tabbedFragment.setListener((position, pack) -> {
            setDualBackground(pack.getName(), pack.getAspectRatio(), position);
            getSupportFragmentManager().beginTransaction().remove(tabbedFragment).commit();
        });
        // Added over the screen into fragmentContainer; if the screen is recreated, onCreate finds
        // it there and gives it its listener again.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, tabbedFragment).commit();
    }

    private void onPhotoPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Intent intent = new Intent(this, EraserActivity.class);
            // The picked photo goes to the eraser, and the cut-out it returns replaces the
            // foreground.
            intent.putExtra("photo", result.getData().getData().toString());
            resultHelper.launch(intent, cutOut -> onCutOutResult(cutOut, "image_path_1"));
        }
    }

    private void onCutOutResult(ActivityResult result, String key) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            foregroundView.setImageBitmap(BitmapFactory.decodeFile(result.getData().getStringExtra(key)));
        }
    }

    private void onNextClick(View view) {
        // The bitmap has the area's laid-out pixel size, so drawing the layout captures the
        // background and cut-out exactly as shown. Before the first layout the size is zero and
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
        mainLayout.draw(new Canvas(bitmap));
        MyApplication.sourceBitmap = bitmap;
        startActivity(new Intent(getApplicationContext(), EditActivity.class));
    }
}
