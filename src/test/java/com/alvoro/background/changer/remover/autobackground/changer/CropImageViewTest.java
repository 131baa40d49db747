/*
 * Drives CropImageView with synthetic touch events and checks its state. setUp fits a 200x100
 * image into a 400x400 view, so a view point (x, y) maps to image point (x / 2, (y - 100) / 2).
 * The tests cover the free-hand lasso, the circle stroke drawn into a mask, and the pinch zoom
 * limits. Native graphics mode makes paths, bitmaps and canvases behave as on a device.
 */
package com.alvoro.background.changer.remover.autobackground.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    private CropImageView view;
    private long time;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        view = new CropImageView(app);
        // The preview and indicator views are set directly so the tests can read the visibility
        // the view gives them during strokes.
        view.previewContainer = new RelativeLayout(app);
        view.previewView = new ImageView(app);
        view.indicatorView = new ImageView(app);
        // A 200x100 image fitted into a 400x400 view: scale 2, shifted 100 down.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }

    /**
     * Sends one event 10 ms after the last, with one pointer per x,y pair and ids 0, 1 and so on.
     * For example, touch(ACTION_MOVE, 0, 200, 400, 200) moves two fingers.
     */
    private void touch(int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 10;
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A move whose first points arrive as batched history; the last one is the current point. */
    private void moveThrough(float... xy) {
        MotionEvent event = MotionEvent.obtain(0, time += 10, MotionEvent.ACTION_MOVE, xy[0], xy[1], 0);
        for (int i = 2; i < xy.length; i += 2) {
            // Each call pushes the previous point into the event's history, 10 ms apart, and makes
            // this pair current.
            event.addBatch(time += 10, xy[i], xy[i + 1], 1, 1, 0);
        }
        view.dispatchTouchEvent(event);
    }

    @Test
    public void oneFingerLassoTracesOutlineAndImageBounds() {
        view.strokeEnabled = true;
        touch(MotionEvent.ACTION_DOWN, 40, 140);
        moveThrough(100, 180, 240, 260, 300, 200);
        // A slow drag's move carries no history: its own point still counts.
        touch(MotionEvent.ACTION_MOVE, 20, 120);
        touch(MotionEvent.ACTION_UP, 20, 120);
        // A later tap joins the outline with a straight line.
        touch(MotionEvent.ACTION_DOWN, 360, 280);

        RectF outline = new RectF();
        view.freePath.computeBounds(outline, true);
        // The extremes come from the slow move's point (20,120) and the later tap (360,280); in
        // image space they are (10,10) and (180,90), which the min and max fields match as well.
        assertEquals(new RectF(20, 120, 360, 280), outline);
        view.mappedPath.computeBounds(outline, true);
        assertEquals(new RectF(10, 10, 180, 90), outline);
        assertEquals(new RectF(10, 10, 180, 90), new RectF(view.minX, view.minY, view.maxX, view.maxY));
        assertEquals(View.VISIBLE, view.previewContainer.getVisibility());
    }

    @Test
    public void circleStrokeErasesWhileMovingAndIsCommittedOnLift() {
        Bitmap mask = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.RED);
        view.strokeCanvas = new Canvas(mask);
        view.circleMode = true;
        // Down at view (40,140) maps to image (20,20), and the moves end at (150,180), image
        // (75,40); these bound the stroke. (100,180) maps to image (50,40), so that mask pixel is
        // erased while the finger is still moving.
        touch(MotionEvent.ACTION_DOWN, 40, 140);
        moveThrough(100, 180, 140, 180, 150, 180);
        assertEquals(0, Color.alpha(mask.getPixel(50, 40)));
        touch(MotionEvent.ACTION_UP, 150, 180);

        RectF stroke = new RectF();
        view.currentStroke.path.computeBounds(stroke, true);
        assertEquals(new RectF(20, 20, 75, 40), stroke);
        assertTrue(view.selectionPath.isEmpty());
        assertEquals(View.GONE, view.indicatorView.getVisibility());
        assertEquals(View.GONE, view.previewContainer.getVisibility());
        // Pixel (150,90) lies far from the stroke, so the mask stays red there; lifting also
        // clears the selection and hides the indicator and preview.
        assertEquals(Color.RED, mask.getPixel(150, 90));
    }

    @Test
    public void pinchKeepsZoomBetweenOneAndThree() {
        view.gesturesEnabled = true;
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // The second finger goes down as pointer index 1, encoded into the action with the pointer
        // index shift.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200);
        // The finger spread grows from 200 to 400, 800 and 2000. The zoom stops at 3, so the
        // matrix scale is the fitted 2 times 3, that is 6.
        touch(MotionEvent.ACTION_MOVE, 0, 200, 400, 200);
        touch(MotionEvent.ACTION_MOVE, -200, 200, 600, 200);
        touch(MotionEvent.ACTION_MOVE, -800, 200, 1200, 200);
        assertEquals(3, view.zoom, 1e-4);
        assertEquals(6, view.matrixValues[0], 1e-3);

        // The spread falls to 600, 0.3 of the last. The zoom is expected back at its floor of 1,
        // with scale 2 and a y translation of 100, the fitted layout from setUp.
        touch(MotionEvent.ACTION_MOVE, -100, 200, 500, 200);
        assertEquals(1, view.zoom, 1e-4);
        assertEquals(2, view.matrixValues[0], 1e-3);
        assertEquals(100, view.matrixValues[5], 1e-2);
    }
}
