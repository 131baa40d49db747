/*
 * Robolectric test of the colour-filter screen. A content provider stands in for the media store
 * at the authority "media" and answers with the path of a blue photo that has a red box in its
 * middle. The test draws the whole layered layout into a bitmap to read what is shown. At first
 * the middle is grey and the corner blue. The effect button swaps them, so the middle is red and
 * the corner grey. Save finishes the screen and opens `SharePage` with a picture the size of the
 * background view.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give real pixels for the layered drawing and colour filters checked here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorFilterActivityTest {

    /** The media store's answer for a picture: its file in the DATA column. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; it must be set before any query.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and order, and returns one row holding just `path`. `columns`
         * must therefore name exactly one column, or `addRow` throws because the row length
         * differs.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] args) { return 0; }
    }

    /** A blue photo with a red person in the middle, 100x60. */
    static File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The red box covers x 30 to 69 and y 20 to 39, the centred 40x20 area. Pixel (2,2) stays
        // blue.
        for (int x = 30; x < 70; x++) for (int y = 20; y < 40; y++) bitmap.setPixel(x, y, Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The middle and a corner of the photo as the screen draws it, both layers and filters. */
    private static int[] shownMiddleAndCorner(ColorFilterActivity screen) {
        View layers = screen.mainLayout;
        // Drawing the whole layout with its children combines both layers and their filters the
        // way the screen shows them.
        Bitmap drawn = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
        layers.draw(new Canvas(drawn));
        // The middle is taken from half the background view's size in the layout's coordinates;
        // (2,2) lies in the blue border around the red box.
        return new int[]{drawn.getPixel(screen.backgroundView.getWidth() / 2, screen.backgroundView.getHeight() / 2), drawn.getPixel(2, 2)};
    }

    private static void assertGrey(int expected, int actual) {
        // Each channel must be within 2 of `expected`, so the pixel must be a near-equal grey.
        assertEquals(expected, Color.red(actual), 2);
        assertEquals(expected, Color.green(actual), 2);
        assertEquals(expected, Color.blue(actual), 2);
    }

    /** Lets the save thread finish and its result reach the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 50 rounds of 100 ms, about five seconds. It returns without failing, so a
        // condition that never holds is caught by the asserts that follow.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void personShownGreyEffectSwapsGreyToBackgroundAndSaveOpensSharePage() throws Exception {
        MediaStoreStandIn.path = photo().getPath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorFilterActivity.class)
                .putExtra("photo", "content://media/external/images/media/7");
        ColorFilterActivity screen = Robolectric.buildActivity(ColorFilterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Read through the media store's path and fitted to the screen's width.
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, screen.originalBitmap.getWidth());
        // The height keeps the photo's 100:60 ratio at the new width; for example, a width of 320
        // gives 192.
        assertEquals(screen.originalBitmap.getWidth() * 60 / 100, screen.originalBitmap.getHeight());
        int[] shown = shownMiddleAndCorner(screen);
        // Before the effect, the person in the middle is shown grey while the background keeps its
        // blue.
        assertGrey(54, shown[0]);
        assertEquals(Color.BLUE, shown[1]);

        screen.findViewById(R.id.effect).performClick();
        shown = shownMiddleAndCorner(screen);
        assertEquals(Color.RED, shown[0]);
        assertGrey(18, shown[1]);

        screen.findViewById(R.id.save).performClick();
        // Saving runs off the main thread, so the test waits for the screen to finish.
        waitFor(screen::isFinishing);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharePage.class.getName(), share.getComponent().getClassName());
        // The saved area is the shown photo's.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_path"));
        assertEquals(screen.backgroundView.getWidth(), saved.getWidth());
        assertEquals(screen.backgroundView.getHeight(), saved.getHeight());
    }
}
