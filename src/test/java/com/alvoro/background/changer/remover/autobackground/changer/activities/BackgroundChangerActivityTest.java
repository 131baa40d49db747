/*
 * Robolectric tests that drive the background-changer screen through its nested lists and the
 * screens it starts, then check the picture its Next button hands on. Before each test, `open`
 * starts `TestServer` and opens the screen on a 90-pixel transparent cut-out whose black middle
 * marks where the cut-out sits. Taps and answered results change the background. `awaitBackground`
 * then polls `MyApplication.sourceBitmap`, which `composed` refreshes through Next, until its
 * corner pixel takes the expected colour. Colours loaded over the network are compared against
 * `StandInServer.colorOf` for the same path.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.eraserView.EraserActivity;
import com.alvoro.background.changer.remover.autobackground.changer.pixabay.PixabayActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.backgrounds.ui.StickerListFragment;
import server.StandInServer;
import server.TestServer;

/**
 * Native graphics make Bitmap and Canvas hold real pixels, which the pixel checks need. The 800dp
 * height lets more rows of the lists be laid out, since `findViewHolderForAdapterPosition` returns
 * null for rows that are not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class BackgroundChangerActivityTest {
    /**
     * Kept so `pickFromPacksTab` can recreate the activity; `screen` must then be re-read from it.
     */
    ActivityController<BackgroundChangerActivity> controller;
    BackgroundChangerActivity screen;

    /** A square picture of one colour, with a black middle. */
    static File picture(String name, int size, int color) throws Exception {
        return picture(name, size, size, color);
    }

    /**
     * Fills the bitmap with `color` and paints the middle third black with a default Paint. For
     * 160x90 that is the rectangle from (53.3, 30) to (106.7, 60). The result is written as a PNG
     * to the app's files directory and the file is returned.
     */
    static File picture(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        new Canvas(bitmap).drawRect(width / 3f, height / 3f, width * 2 / 3f, height * 2 / 3f, new Paint());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the alpha channel, so a transparent fill stays transparent when read back;
            // the quality value has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void open() throws Exception {
        // The server is started before the activity is built, so it is already up for the screen's
        // first loads.
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundChangerActivity.class)
                .putExtra("image_path", picture("cutout.png", 90, Color.TRANSPARENT).getPath()).putExtra("imgX", 1).putExtra("imgY", 1);
        // `setup()` takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(BackgroundChangerActivity.class, intent).setup();
        screen = controller.get();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, so posted layout and click work
        // happens before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps `view` of item `item` in row `row` of the list `list`, whose rows hold the lists `rowList`. */
    void tap(int list, int row, int rowList, int item, int view) {
        // Idling first lets the outer and inner RecyclerViews lay out; otherwise a view holder
        // lookup gives null and the chained call throws NullPointerException.
        idle();
        RecyclerView rows = screen.findViewById(list);
        RecyclerView items = rows.findViewHolderForAdapterPosition(row).itemView.findViewById(rowList);
        items.findViewHolderForAdapterPosition(item).itemView.findViewById(view).performClick();
        idle();
    }

    void tapSource(int item) {
        // Row 0 of the category list holds the sources. In these tests item 0 removes the
        // background, item 1 opens a gallery pick and item 2 opens `PixabayActivity`.
        tap(R.id.categoryRecycler, 0, R.id.categoryRecyclerView, item, R.id.select);
    }

    /** Next: the composed picture it hands on. */
    Bitmap composed() {
        // Each call clicks Next again, so every call also starts another activity and rewrites the
        // static bitmap read here.
        screen.findViewById(R.id.next).performClick();
        return MyApplication.sourceBitmap;
    }

    static boolean near(int a, int b) {
        // Alpha must match exactly, and the summed red, green and blue differences must stay under
        // 12. For example, 0xFFFF0000 against 0xFFF80300 differs by 7+3+0 = 10, so the two count
        // as near.
        return Color.alpha(a) == Color.alpha(b) && Math.abs(Color.red(a) - Color.red(b))
                + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    /** Waits for the composed picture's corner, the background, to take the colour. */
    void awaitBackground(int color) throws InterruptedException {
        // Tries up to 500 times with a 10 ms sleep, about five seconds. Pixel (1,1) lies outside
        // the black middle third, so it shows the background through the transparent cut-out.
        for (int i = 0; i < 500 && !near(composed().getPixel(1, 1), color); i++) {
            idle();
            Thread.sleep(10);
        }
        int corner = composed().getPixel(1, 1);
        // The hex colour of the corner is the failure message, so a wrong background shows its
        // actual value.
        assertTrue(Integer.toHexString(corner), near(corner, color));
    }

    static int served(String path) {
        return StandInServer.colorOf(path).getRGB();
    }

    /** Answers the screen opened last with `result`, and gives its request. */
    Intent answer(Intent result) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        // Delivers RESULT_OK for that request, then idles so the screen's result handling finishes
        // before the test goes on.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        return request;
    }

    static void assertRatio(Bitmap picture, int x, int y) {
        // Cross-multiplies to compare width:height with x:y, allowing max(x, y) for rounding. For
        // 16:9 at 1600x901, 1600*9 = 14400 and 901*16 = 14416; the difference of 16 is within the
        // allowed 16.
        assertTrue(picture.getWidth() + "x" + picture.getHeight(), Math.abs(picture.getWidth() * y - picture.getHeight() * x) <= Math.max(x, y));
    }

    @Test
    public void colourCategoryAndNoBgChangeTheBackgroundAndNextOpensEdit() throws Exception {
        // Row 1 holds colours, and item 5 is red. Row 2 holds picture backgrounds, and item 0 is
        // served from /backgrounds/nature/1.jpg.
        tap(R.id.categoryRecycler, 1, R.id.categoryRecyclerView, 5, R.id.bgView);
        awaitBackground(Color.RED);
        tap(R.id.categoryRecycler, 2, R.id.categoryRecyclerView, 0, R.id.background);
        awaitBackground(served("/backgrounds/nature/1.jpg"));
        tapSource(0);
        // With no background, the corner stays fully transparent.
        awaitBackground(Color.TRANSPARENT);

        Bitmap picture = composed();
        assertRatio(picture, 1, 1);
        // The black centre shows the cut-out is still drawn over the background.
        assertEquals(Color.BLACK, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void croppedGalleryPictureAndASourceScreensPickBecomeTheBackground() throws Exception {
        // Source 1 first starts a GET_CONTENT pick. Answering it with the photo makes the screen
        // start `CropWithRatioActivity` with that photo's URI and the cut-out's own 1:1 ratio.
        tapSource(1);
        Uri photo = Uri.fromFile(picture("photo.png", 50, Color.GREEN));
        assertEquals(Intent.ACTION_GET_CONTENT, answer(new Intent().setData(photo)).getAction());
        // The crop's answer carries a 160x90 green file and a 16:9 ratio, which the composed
        // picture must then keep.
        Intent crop = answer(new Intent().putExtra("cropBg", picture("bg.png", 160, 90, Color.GREEN).getPath()).putExtra("imgX", 16).putExtra("imgY", 9));
        assertEquals(CropWithRatioActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.toString(), crop.getStringExtra("bg"));
        assertEquals(1, crop.getIntExtra("imgX", 0));
        assertEquals(1, crop.getIntExtra("imgY", 0));
        assertEquals(0, crop.getIntExtra("aspectPos", -1));
        awaitBackground(Color.GREEN);
        Bitmap picture = composed();
        assertRatio(picture, 16, 9);
        // The whole crop shows: its black middle spans the middle third only.
        assertEquals(Color.GREEN, picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 2));

        tapSource(2);
        // Pixabay's answer gives `cropBg` as a file URI string, not as a plain path as the crop
        // screen does.
        Intent pixabay = answer(new Intent().putExtra("cropBg", Uri.fromFile(picture("hit.png", 50, Color.YELLOW)).toString()));
        assertEquals(PixabayActivity.class.getName(), pixabay.getComponent().getClassName());
        awaitBackground(Color.YELLOW);
    }

    @Test
    public void dualPickAndAPickFromThePacksTabsSetTheirImage() throws Exception {
        // In the dual list, each row's inner list reuses the id `dualRecycler`. Item 2 of row 0 is
        // served from /dual/square/3.jpg.
        tap(R.id.dualRecycler, 0, R.id.dualRecycler, 2, R.id.background);
        awaitBackground(served("/dual/square/3.jpg"));

        pickFromPacksTab(false, 0);
        // Picking an image closes the tabbed fragment.
        assertFalse(screen.tabbedFragment.isAdded());
        awaitBackground(served("/dual/story/1.jpg"));
        assertRatio(composed(), 9, 16);

        // The same after the screen is recreated, e.g. on rotation, with the tabs open.
        pickFromPacksTab(true, 1);
        assertFalse(screen.tabbedFragment.isAdded());
        awaitBackground(served("/dual/story/2.jpg"));
    }

    void pickFromPacksTab(boolean recreate, int item) {
        // Clicks "see all" on pack row 1, which opens the tabbed packs fragment in
        // `fragmentContainer`.
        RecyclerView packs = screen.findViewById(R.id.dualRecycler);
        packs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seeAll).performClick();
        idle();
        if (recreate) {
            // `recreate()` destroys the old activity and builds a new one, so `screen` must point
            // at the new instance for the remaining lookups.
            screen = controller.recreate().get();
            idle();
        }
        StickerListFragment page = null;
        Fragment tabs = screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            // Of the tab fragments, the resumed one is taken as the shown page. If none is
            // resumed, `page` stays null and the next line throws.
            if (fragment instanceof StickerListFragment && fragment.isResumed()) page = (StickerListFragment) fragment;
        }
        assertEquals("story", page.background.getName());
        RecyclerView images = page.getView().findViewById(R.id.stickerRecycler);
        // Item 0 of the story pack is /dual/story/1.jpg and item 1 is /dual/story/2.jpg, as the
        // callers' waits show.
        images.findViewHolderForAdapterPosition(item).itemView.performClick();
        idle();
    }

    @Test
    public void cropsAndAnErasedPhotoReplaceTheCutOut() throws Exception {
        // The crops button starts `CropImagesActivity`. Its `crop_path` result, a 40-pixel image,
        // becomes the foreground.
        screen.findViewById(R.id.crops).performClick();
        Intent crops = answer(new Intent().putExtra("crop_path", picture("crop.png", 40, Color.RED).getPath()));
        assertEquals(CropImagesActivity.class.getName(), crops.getComponent().getClassName());
        assertEquals(40, ((BitmapDrawable) screen.foregroundView.getDrawable()).getBitmap().getWidth());

        screen.findViewById(R.id.photo).performClick();
        Uri photo = Uri.fromFile(picture("photo.png", 50, Color.GREEN));
        // The photo button first starts a pick. The picked URI is then passed to `EraserActivity`
        // as "photo", without a "startPage" extra.
        answer(new Intent().setData(photo));
        Intent eraser = answer(new Intent().putExtra("image_path_1", picture("erased.png", 30, Color.RED).getPath()));
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(photo.toString(), eraser.getStringExtra("photo"));
        assertFalse(eraser.hasExtra("startPage"));
        // The eraser's 30-pixel result under `image_path_1` replaces the foreground.
        assertEquals(30, ((BitmapDrawable) screen.foregroundView.getDrawable()).getBitmap().getWidth());
    }
}
