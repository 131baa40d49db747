/*
 * Follows the eraser screen from a loaded photo to a saved cut-out. A white photo with a blue
 * block is written to disk and opened, and the automatic cut must leave the white background
 * transparent. A brush stroke then edits the mask and is checked through undo and redo. Next must
 * save the cut-out under the app's files and pass its path and the source size on. The static
 * helpers poll for background work, send single touch events, and read mask alpha.
 */
package com.alvoro.background.changer.remover.autobackground.changer.eraserView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.activities.BackgroundChangerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {

    /**
     * Polls up to 500 times, draining the main looper and sleeping 10 ms each round, about five
     * seconds in all, then fails if the condition is still false.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void touch(DrawingView view, int action, float x, float y) {
        // Down time and event time are both 0 and no meta keys are held; each call sends one
        // event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static int maskAt(DrawingView view, int x, int y) {
        // Drawing the view into a throwaway canvas flushes pending strokes into strokesBitmap; the
        // returned alpha is 0 where the mask is untouched and 255 where it has been brushed.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return Color.alpha(view.strokesBitmap.getPixel(x, y));
    }

    /** A white photo with a blue "person" in its middle. */
    @Test
    public void cutsOutThePersonEditsTheMaskAndNextSavesTheCutOut() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(60, 40, 140, 200);
        // With the clip set, blue fills x 60 to 140 and y 40 down to the bottom edge; the rest
        // stays white.
        canvas.drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
                .putExtra("photo", Uri.fromFile(file).toString()).putExtra("startPage", true);
        EraserActivity screen = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        // Loading and cutting run in the background, so the test waits until the foreground bitmap
        // exists.
        await(() -> screen.foregroundBitmap != null);

        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.cropImage)).getDrawable()).getBitmap();
        // Corner (2, 2) was white background and is now transparent, while the bottom middle stays
        // blue.
        assertEquals(Color.TRANSPARENT, shown.getPixel(2, 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 2));

        screen.findViewById(R.id.action_brush).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DrawingView drawing = screen.drawingView;
        assertEquals(0, maskAt(drawing, 20, 20));
        // The stroke runs along y 20 from x 10 to 30, passing over (20, 20).
        touch(drawing, MotionEvent.ACTION_DOWN, 10, 20);
        touch(drawing, MotionEvent.ACTION_MOVE, 30, 20);
        touch(drawing, MotionEvent.ACTION_UP, 30, 20);
        assertEquals(255, maskAt(drawing, 20, 20));
        screen.findViewById(R.id.action_undo).performClick();
        assertEquals(0, maskAt(drawing, 20, 20));
        screen.findViewById(R.id.action_redo).performClick();
        assertEquals(255, maskAt(drawing, 20, 20));

        screen.findViewById(R.id.action_next).performClick();
        await(screen::isFinishing);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BackgroundChangerActivity.class.getName(), opened.getComponent().getClassName());
        // The next screen receives the source picture's width and height as imgX and imgY.
        assertEquals(MyApplication.sourceBitmap.getWidth(), opened.getIntExtra("imgX", 0));
        assertEquals(MyApplication.sourceBitmap.getHeight(), opened.getIntExtra("imgY", 0));
        File saved = new File(opened.getStringExtra("image_path"));
        assertEquals(new File(screen.getFilesDir(), "BackgroundChanger/CropImages"), saved.getParentFile());
        Bitmap cutOut = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.TRANSPARENT, cutOut.getPixel(cutOut.getWidth() - 2, 2));
        // (20, 20) lies left of the blue block, in the white area, yet it is opaque in the cut-out
        // because the brushed mask carries over; the top-right corner stays transparent.
        assertEquals(255, Color.alpha(cutOut.getPixel(20, 20)));
        assertEquals(Color.BLUE, cutOut.getPixel(cutOut.getWidth() / 2, cutOut.getHeight() / 2));
    }
}
