/*
 * Drives the picture editor screen under Robolectric with native graphics, so pixel checks measure
 * what the view tree really draws. Every test starts from a 40 by 40 picture of one colour held in
 * the shared static source field. Most tests read the middle pixel of the drawn picture or of the
 * saved file and compare each channel to the expected value. Others answer the text and sticker
 * screens with canned results, press Back with the effects panel open, and follow saving through
 * to the share page, including a screen torn down mid-save.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.stickers.StickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import sticker.DrawableSticker;
import sticker.TextSticker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    /**
     * Built fresh in setUp for every test; the tests read its package-visible views directly.
     */
    private EditActivity screen;

    @Before
    public void setUp() {
        // The source picture is static and set before the activity is built, so the screen starts
        // from it; each test replaces it, so no colour carries over from an earlier test.
        MyApplication.sourceBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        MyApplication.sourceBitmap.eraseColor(Color.rgb(200, 100, 50));
        screen = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Runs work the activity posted during setup, so views and adapters are ready before a
        // test touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The middle pixel of the picture as drawn on screen, filters included. */
    private int shown() {
        View picture = screen.touchLayout;
        // createBitmap rejects a width or height of zero, so the touch layout must already be
        // measured by the time this runs.
        Bitmap drawn = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(drawn));
        return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
    }

    private static void assertRgb(int r, int g, int b, int actual) {
        // Each channel may differ by up to 2, which absorbs rounding in the colour math.
        assertEquals(r, Color.red(actual), 2);
        assertEquals(g, Color.green(actual), 2);
        assertEquals(b, Color.blue(actual), 2);
    }

    /** A drag ending at progress. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone fires only the progress callback; calling the stored listener's
        // onStopTrackingTouch is what simulates the finger lifting at the end of a drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void slidersEachBuildOnTheLastDragResetShowsSourceAndFilterTintsIt() {
        drag(screen.brightSeekBar, 40);
        // Brightness 40 raises each channel of (200, 100, 50) by 21.
        assertRgb(221, 121, 71, shown());
        drag(screen.contrastSeekBar, 3);
        // Contrast works on the brightened result: red passes the top and clamps at 255, while
        // green falls from 121 to 115 and blue from 71 to 15.
        assertRgb(255, 115, 15, shown());
        drag(screen.saturationSeekBar, 0);
        // Saturation 0 turns the picture into an even grey of 138 in every channel.
        assertRgb(138, 138, 138, shown());
        // A still touch commits nothing, so the next drag still builds on the grey.
        drag(screen.brightSeekBar, 40);
        // Full saturation of a grey picture has no colour to bring back, so the pixel stays at
        // 138.
        drag(screen.saturationSeekBar, 256);
        assertRgb(138, 138, 138, shown());

        screen.findViewById(R.id.reset).performClick();
        // Reset puts the very same source bitmap object back into the result view.
        assertSame(MyApplication.sourceBitmap, ((BitmapDrawable) screen.resultImage.getDrawable()).getBitmap());
        assertRgb(200, 100, 50, shown());

        screen.findViewById(R.id.filters).performClick();
        // The filters recycler binds its items in posted layout work, so the looper is drained
        // before a view holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView filters = screen.findViewById(R.id.filtersRecycler);
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.effectView).performClick();
        // The filter at adapter position 1, applied to the reset picture, gives a grey of 118.
        assertRgb(118, 118, 118, shown());
    }

    @Test
    public void backClosesEffectsPanelBeforeLeaving() {
        screen.findViewById(R.id.effects).performClick();
        assertEquals(View.VISIBLE, screen.effectsLayout.getVisibility());
        // The first Back only hides the open panel; the second, with no panel open, finishes the
        // screen.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.effectsLayout.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void returnedTextAndStickerArePlacedOnThePicture() throws Exception {
        screen.findViewById(R.id.text).performClick();
        // The text button must start the text-adding screen; its intent is then answered with an
        // OK result carrying the extras that screen returns.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(TextAdding.class.getName(), request.getComponent().getClassName());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("textvalue", true).putExtra("text", "Hi").putExtra("color", Color.RED).putExtra("font", 1));

        // A real 10 by 10 PNG on disk, because the screen loads the sticker from the path it
        // receives under "name".
        File file = new File(screen.getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.stickers).performClick();
        request = shadowOf(screen).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("name", file.getPath()));

        // Stickers keep the order they were added in: the text first, then the image, whose width
        // of 10 matches the file's pixels.
        assertEquals(2, screen.stickerView.stickers.size());
        TextSticker text = (TextSticker) screen.stickerView.stickers.get(0);
        assertEquals("Hi", text.text);
        assertEquals(Color.RED, text.paint.getColor());
        assertEquals(10, ((DrawableSticker) screen.stickerView.stickers.get(1)).getWidth());
    }

    @Test
    public void saveWritesShownPictureAndOpensSharePageWithItsPath() throws Exception {
        drag(screen.brightSeekBar, 40);
        screen.findViewById(R.id.save).performClick();
        // Saving finishes asynchronously, so the test polls until the screen closes before it
        // reads the intent that was started.
        ColorFilterActivityTest.waitFor(screen::isFinishing);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharePage.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_path"));
        // The saved file keeps the 40-pixel source width and has the brightened colour (221, 121,
        // 71) at its middle, so the slider edit is written into the output.
        assertEquals(40, saved.getWidth());
        assertRgb(221, 121, 71, saved.getPixel(20, 20));
    }

    @Test
    public void screenClosedWhileSavingOpensNothing() throws Exception {
        // A separate screen is built here instead of using the one from setUp, so it can be driven
        // through pause, stop and destroy.
        ActivityController<EditActivity> closing = Robolectric.buildActivity(EditActivity.class).setup();
        closing.get().findViewById(R.id.save).performClick();
        // The progress dialog that appears once saving starts.
        Dialog saving = ShadowDialog.getLatestDialog();
        closing.pause().stop().destroy();
        // When the screen is torn down during a save, the dialog must end up dismissed and no
        // share page may be started.
        ColorFilterActivityTest.waitFor(() -> !saving.isShowing());
        assertFalse(saving.isShowing());
        assertNull(shadowOf(closing.get()).getNextStartedActivity());
    }
}
