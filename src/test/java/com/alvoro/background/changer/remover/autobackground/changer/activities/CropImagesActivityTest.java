/*
 * Robolectric tests of the saved-crops screen. It lists files in
 * files/BackgroundChanger/CropImages newest first by the time in their names, and shows
 * `emptyText` only when there are none. A delete asks first and removes the file only on the
 * positive button. When opened with "start" set to true, tapping a crop opens
 * `BackgroundChangerActivity` on it at a 1:1 ratio and finishes the screen.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CropImagesActivityTest {

    /**
     * `start` chooses whether a tap opens the background changer with the crop. The test below
     * uses true for that.
     */
    static CropImagesActivity open(boolean start) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImagesActivity.class).putExtra("start", start);
        CropImagesActivity screen = Robolectric.buildActivity(CropImagesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Taps the delete icon of the row at `position`, then the given button of the confirmation
     * dialog, and idles so the list updates.
     */
    static void delete(CropImagesActivity screen, int position, int button) {
        RecyclerView list = screen.findViewById(R.id.imagesRecycler);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstDeletesOnlyOnYesAndOpensAPickAtOneToOne() throws Exception {
        // Opened before any crop exists, so the empty text must show.
        assertEquals(View.VISIBLE, open(false).emptyText.getVisibility());
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "BackgroundChanger/CropImages");
        folder.mkdirs();
        File[] crops = new File[3];
        for (int i = 0; i < 3; i++) {
            // The names carry times ...0000, ...2000 and ...1000 for i = 0, 1 and 2. Newest first
            // therefore gives crops[1], crops[2], crops[0].
            crops[i] = new File(folder, "IMG_170000000" + (i == 1 ? 2 : i == 2 ? 1 : 0) + "000.png");
            assertTrue(crops[i].createNewFile());
        }
        CropImagesActivity screen = open(false);
        assertEquals(View.GONE, screen.emptyText.getVisibility());
        assertEquals(Arrays.asList(crops[1], crops[2], crops[0]), screen.imagesAdapter.files);

        // Row 0 is crops[1]. The negative button must leave it on disk; the positive one then
        // deletes it and drops it from the list.
        delete(screen, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(crops[1].exists());
        delete(screen, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(crops[1].exists());
        assertEquals(Arrays.asList(crops[2], crops[0]), screen.imagesAdapter.files);

        screen = open(true);
        RecyclerView list = screen.findViewById(R.id.imagesRecycler);
        // After the delete the list is crops[2] then crops[0], so position 1 is crops[0].
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.galleryItem).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BackgroundChangerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(crops[0].getAbsolutePath(), opened.getStringExtra("image_path"));
        assertEquals(1, opened.getIntExtra("imgX", 0));
        assertEquals(1, opened.getIntExtra("imgY", 0));
        // The screen closes itself after handing the crop on.
        assertTrue(screen.isFinishing());
    }
}
