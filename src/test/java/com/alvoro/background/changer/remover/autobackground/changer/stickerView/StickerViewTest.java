/*
 * Drives StickerView with synthetic touch events and checks TextSticker's sizing, both under
 * Robolectric so views, bitmaps and text layout run off a device.
 */
package com.alvoro.background.changer.remover.autobackground.changer.stickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.text.Layout;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sticker.DrawableSticker;
import sticker.TextSticker;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    /**
     * Sends one event with zero down and event times at view coordinates, and returns whether the
     * view consumed it.
     */
    private static boolean touch(StickerView view, int action, float x, float y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapSelectsTopStickerAndBringsItUpDragMovesItEmptyTapDeselects() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication(), null);
        // Gives the unattached view a 200 by 200 frame, so the tap at 100,100 below is its centre.
        view.layout(0, 0, 200, 200);
        DrawableSticker under = new DrawableSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        DrawableSticker top = new DrawableSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        view.addSticker(under);
        view.addSticker(top);
        // Starts the first tap with nothing selected, so the selection must come from the hit
        // test.
        view.deselect();

        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 100, 100));
        assertSame(top, view.selected);
        touch(view, MotionEvent.ACTION_MOVE, 130, 110);
        touch(view, MotionEvent.ACTION_UP, 130, 110);
        // A drag of 30,10 must land the corner at 120,100, so the test expects each 20 by 20
        // sticker to start centred at 90,90.
        assertEquals(120f, top.x, 0);
        assertEquals(100f, top.y, 0);

        // The one left under the middle is now hit, and comes to the top.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        assertSame(under, view.selected);
        // Index 1 is the end of the two-item list, where the selected sticker is expected to move.
        assertSame(under, view.stickers.get(1));

        // No sticker covers 5,5, so the tap must go unconsumed and clear the selection.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 5, 5));
        assertNull(view.selected);
    }

    @Test
    public void resizedTextStickerTakesItsTextsSize() {
        TextSticker sticker = new TextSticker(RuntimeEnvironment.getApplication());
        sticker.setText("ab\nlonger line");
        sticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();

        // Width is the widest line's measured width rounded up, and height is the bottom of the
        // second layout line.
        assertEquals((int) Math.ceil(sticker.paint.measureText("longer line")), sticker.getWidth());
        assertEquals(2, sticker.layout.getLineCount());
        assertEquals(sticker.layout.getLineBottom(1), sticker.getHeight());
    }
}
