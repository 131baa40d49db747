package com.alvoro.background.changer.remover.autobackground.changer.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    private static StickerActivity openAndTapFirst() {
        StickerActivity screen = Robolectric.buildActivity(StickerActivity.class).setup().get();
        // setup brings the activity to resumed; idling the main looper then lets the grid bind its
        // rows, so the holder at position 0 exists for the click.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = screen.findViewById(R.id.stickerRecycler);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.background).performClick();
        return screen;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms, about 10 seconds, and each round runs what background work
        // has posted to the main thread. A timeout ends silently, leaving the next assertion to
        // fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void packsAreTabsAndTapReturnsServerPictureDownloadedOnce() throws Exception {
        // The server is started on the port of server_url; a server already running on that port
        // is kept.
        TestServer.start();
        StickerActivity screen = openAndTapFirst();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(MyApplication.entryList.size(), tabs.getTabCount());
        assertEquals("love", tabs.getTabAt(1).getText().toString());

        // The first tap has to fetch the picture, so this polls until the screen finishes.
        waitFor(screen::isFinishing);
        String path = shadowOf(screen).getResultIntent().getStringExtra("name");
        assertEquals(new File(screen.getFilesDir(), "stickers/emoji/1.png").getAbsolutePath(), path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(StandInServer.colorOf("/stickers/emoji/1.png").getRGB(), saved.getPixel(128, 128));

        // The cached file returns at once, without a download.
        StickerActivity again = openAndTapFirst();
        // No polling here: the click alone must finish the screen, since the first tap left the
        // file in place.
        assertTrue(again.isFinishing());
        assertEquals(path, shadowOf(again).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void stickerThatCannotBeWrittenIsNotReturned() throws Exception {
        TestServer.start();
        // A file where the pack's folder goes makes the write fail.
        File blocker = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/emoji");
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        StickerActivity screen = openAndTapFirst();

        // A failed write leaves the screen open, so this waits for a toast instead of for
        // finishing.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download Error", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void failedDownloadWithoutNetworkShowsNoInternetDialog() throws Exception {
        // Nothing is expected to listen on port 1 of localhost, so the download fails.
        MyApplication.stickersUrl = "http://localhost:1/stickers/";
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the failure must be reported with the no-internet dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StickerActivity screen = openAndTapFirst();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
    }
}
