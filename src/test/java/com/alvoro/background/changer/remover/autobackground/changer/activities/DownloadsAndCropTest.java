/*
 * Robolectric tests of two screens. The downloads screen lists pictures saved under
 * files/Downloads, and a tap returns the chosen one as a file URI under `cropBg`. The crop screen
 * takes a picture URI in "bg". Once a ratio is tapped and Done is pressed, it writes the largest
 * centred area of that ratio to files/CropBg/bg.jpg and returns the path with the ratio.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadsAndCropTest {

    /**
     * Writes a blank JPEG of the given size, creating parent folders. Even notes.txt gets JPEG
     * bytes, so its absence from the list shows files are chosen by name, not content.
     */
    static File write(String path, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void tap(RecyclerView list, int position) {
        // Moves the looper clock 100 ms forward, so posted and delayed layout work runs and the
        // view holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void downloadsListsPexelsThenPixabayThenUnsplashAndReturnsTheTappedFile() throws Exception {
        File unsplash = write("Downloads/unsplash/ab.jpg", 8, 8);
        File pixabay = write("Downloads/pixabay/2.jpg", 8, 8);
        File pexels = write("Downloads/pexels/3.png", 8, 8);
        write("Downloads/pixabay/notes.txt", 8, 8);
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        // The order is pexels, pixabay, unsplash, even though the files were written in a
        // different order.
        assertEquals(Arrays.asList(pexels, pixabay, unsplash), screen.files);

        // Position 1 is the pixabay file. Tapping it finishes the screen with that file's URI.
        tap(screen.findViewById(R.id.downloadRecycler), 1);
        assertTrue(screen.isFinishing());
        assertEquals(Uri.fromFile(pixabay).toString(), shadowOf(screen).getResultIntent().getStringExtra("cropBg"));
    }

    @Test
    public void cropWithRatioWritesTheCentredAreaOfTheTappedRatio() throws Exception {
        File picture = write("picture.jpg", 300, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropWithRatioActivity.class)
                .putExtra("bg", Uri.fromFile(picture).toString());
        CropWithRatioActivity screen = Robolectric.buildActivity(CropWithRatioActivity.class, intent).setup().get();
        // Position 2 of the ratio list is 4:5. In the 300x100 picture the height limits the crop,
        // giving a width of 100*4/5 = 80, centred at x 110 to 190.
        tap(screen.findViewById(R.id.cropRatioRecycler), 2); // IG 4:5

        screen.findViewById(R.id.done_crop).performClick();
        // Saving runs off the main thread. This waits up to 1000 rounds of 10 ms for the screen to
        // finish.
        for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The crop is always written to this one path in the files directory.
        File cropped = new File(screen.getFilesDir(), "CropBg/bg.jpg");
        assertEquals(cropped.getAbsolutePath(), result.getStringExtra("cropBg"));
        assertEquals(4, result.getIntExtra("imgX", 0));
        assertEquals(5, result.getIntExtra("imgY", 0));
        Bitmap written = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(80, written.getWidth());
        assertEquals(100, written.getHeight());
    }
}
