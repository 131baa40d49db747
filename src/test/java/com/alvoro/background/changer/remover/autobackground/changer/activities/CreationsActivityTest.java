/*
 * Robolectric tests of the saved-creations gallery. It lists the files in the public
 * Pictures/DKBackgroundChanger folder, keeping the IMG_ PNG files and ordering them newest first
 * by the time in their names. Tapping a tile opens `SharePage` with that file's absolute path.
 * With nothing saved, it shows "No Saved Images".
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreationsActivityTest {

    private static CreationsActivity open() {
        // Builds and resumes the screen, then idles the main looper so posted list work completes
        // before the checks.
        CreationsActivity screen = Robolectric.buildActivity(CreationsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void listsSavedPicturesNewestFirstAndTapOpensSharePageWithIt() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DKBackgroundChanger");
        // Under Robolectric this public directory is a sandbox folder, so `mkdirs` is needed
        // before files can be created in it.
        folder.mkdirs();
        // Written in another order than saved: the names carry the time of each save.
        for (String name : new String[]{"IMG_1700000002000.png", "IMG_1700000003000.png", "notes.txt", "IMG_1700000001000.png"}) {
            // Empty files are enough, because only names, order and paths are checked.
            new File(folder, name).createNewFile();
        }
        CreationsActivity screen = open();

        List<String> shown = new ArrayList<>();
        for (File file : screen.imageList) shown.add(file.getName());
        // notes.txt is left out, and the times run 3000, 2000, 1000, newest first.
        assertEquals(List.of("IMG_1700000003000.png", "IMG_1700000002000.png", "IMG_1700000001000.png"), shown);

        RecyclerView grid = screen.findViewById(R.id.galleryview);
        // Position 1 is the middle file, IMG_1700000002000.png.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharePage.class.getName(), share.getComponent().getClassName());
        assertEquals(new File(folder, "IMG_1700000002000.png").getAbsolutePath(), share.getStringExtra("image_path"));
    }

    @Test
    public void saysSoWhenNothingIsSaved() {
        // This test writes no files, so the folder holds nothing to list.
        CreationsActivity screen = open();
        assertEquals("No Saved Images", ((TextView) screen.findViewById(R.id.no_images)).getText().toString());
    }
}
