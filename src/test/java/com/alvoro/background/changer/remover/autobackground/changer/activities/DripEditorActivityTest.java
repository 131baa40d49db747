/*
 * Robolectric test of the drip editor. It loads the red-box photo from a file URI, checks that the
 * shown person is cut out of its blue background, and checks that a shape tap and a palette tap
 * change the layers. It then adds a text and a sticker through answered results and saves. The
 * saved picture, opened through `SharePage`, must contain the text colour and show the sticker's
 * own colour at its corner. It reuses `photo` and `waitFor` from `ColorFilterActivityTest`.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static com.alvoro.background.changer.remover.autobackground.changer.activities.ColorFilterActivityTest.photo;
import static com.alvoro.background.changer.remover.autobackground.changer.activities.ColorFilterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sticker.Sticker;

/**
 * Native graphics give the real pixels that the cut-out, layer and saved-picture checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DripEditorActivityTest {

    private static Bitmap shownBy(ImageView view) {
        // Throws ClassCastException if the view's drawable is not a `BitmapDrawable`.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean holds(Bitmap bitmap, int color) {
        // Scans every pixel for an exact match and returns at the first hit, so it costs up to
        // width times height reads.
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == color) return true;
        return false;
    }

    @Test
    public void cutOutOverShapesShapeAndPaletteTapsChangeLayersAndSaveOpensSharePage() throws Exception {
        // A file URI has no media-store row, so the photo comes through Glide.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DripEditorActivity.class)
                .putExtra("photo", Uri.fromFile(photo()).toString());
        DripEditorActivity screen = Robolectric.buildActivity(DripEditorActivity.class, intent).setup().get();
        // Waits up to about five seconds for the asynchronous load to set the drawable.
        waitFor(() -> screen.photoImageView.getDrawable() != null);
        Bitmap person = shownBy(screen.photoImageView);
        // The blue background is gone at the corner, while the red person in the middle remains.
        assertEquals(Color.TRANSPARENT, person.getPixel(0, 0));
        assertEquals(Color.RED, person.getPixel(person.getWidth() / 2, person.getHeight() / 2));

        // The current layer bitmaps are kept so that `sameAs`, which compares pixels, can show
        // that the shape tap changed both layers.
        Bitmap front = shownBy(screen.frontImageView), back = shownBy(screen.backImageView);
        // Idled first so the shape list is laid out and position 2 has a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        screen.dripRecycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(front.sameAs(shownBy(screen.frontImageView)));
        assertFalse(back.sameAs(shownBy(screen.backImageView)));

        screen.findViewById(R.id.color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) screen.findViewById(R.id.colorRecyclerView)).findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.colorView1).performClick();
        // Palette item 2 sets the background from index 2 of `color_arr_2` and the drip colour
        // from index 2 of `color_arr_1`.
        int[] fg = screen.getResources().getIntArray(R.array.color_arr_1);
        int[] bg = screen.getResources().getIntArray(R.array.color_arr_2);
        assertEquals(bg[2], ((ColorDrawable) screen.mainRelativeLayout.getBackground()).getColor());
        // Below the mask and beside the shape, the front layer shows the drip colour.
        ImageView layer = screen.frontImageView;
        Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(drawn));
        // Pixel (1, height - 2) lies near the bottom-left corner of the front layer.
        assertEquals(fg[2], drawn.getPixel(1, drawn.getHeight() - 2));

        // A text, then a sticker: both reach the saved picture, without the selection border.
        int textColor = 0xFF123456, stickerColor = 0xFF654321;
        screen.findViewById(R.id.text).performClick();
        // Answers the text screen with text "WWW", the text colour and font 1.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("textvalue", true).putExtra("text", "WWW").putExtra("color", textColor).putExtra("font", 1));
        // An 8x8 sticker of one colour, so any of its pixels, corner included, must show that
        // colour.
        Bitmap sticker = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(stickerColor);
        File file = new File(screen.getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.sticker).performClick();
        // The sticker screen answers with the PNG's path under "name".
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("name", file.getPath()));

        screen.findViewById(R.id.save).performClick();
        // Saving finishes the screen off the main thread, hence the wait.
        waitFor(screen::isFinishing);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharePage.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_path"));
        assertTrue(holds(saved, textColor));
        // The sticker's corner, where a selection border would be drawn.
        Sticker last = screen.stickerView.stickers.get(1);
        assertEquals(stickerColor, saved.getPixel((int) last.x, (int) last.y));
    }
}
