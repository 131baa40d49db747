/*
 * Runs the Pixabay, Pexels and Unsplash search screens against a local TestServer, with real
 * network threads. Helpers advance the Robolectric main looper while background requests finish,
 * tap list items, and page through results by scrolling to the last item. They then check the
 * downloaded file each screen returns under "cropBg". Other tests cover lower-casing of typed
 * queries, an empty result, a cached file used with no network, a failed request retried from its
 * snackbar, and the Volley thread count.
 */
package com.alvoro.background.changer.remover.autobackground.changer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.pexels.PexelsActivity;
import com.alvoro.background.changer.remover.autobackground.changer.pixabay.PixabayActivity;
import com.alvoro.background.changer.remover.autobackground.changer.unsplash.USPActivity;
import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Before
    public void startServer() throws Exception {
        // The server is started before each test builds its screen.
        TestServer.start();
    }

    /**
     * Polls up to 1000 times. Each pass advances the main looper 20 ms so posted callbacks and
     * delays run, then sleeps 10 ms of real time so network threads make progress. That is about
     * 10 s of real sleep before the final assert fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs 100 ms of posted work, such as layout and adapter updates, without waiting for any
     * condition.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for items not laid out, so callers settle
        // or scroll first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Taps the first category, scrolls to the end of each page until the last page allowed, taps the
     * last hit and returns the file the screen hands back under "cropBg".
     */
    static File searchScrollAndPick(Activity screen, RecyclerView categories, RecyclerView results, View progress,
                                    int perPage, int pages) throws InterruptedException {
        // Settling first lets the category list lay out its first item before it is tapped.
        settle();
        tap(categories, 0);
        for (int page = 1; page <= pages; page++) {
            // Page n counts as loaded when the adapter holds n times perPage items, for example
            // 120 after page 2 with 60 per page. Scrolling to the last item is what asks for the
            // next page.
            int count = page * perPage;
            waitFor(() -> results.getAdapter().getItemCount() == count);
            results.scrollToPosition(count - 1);
            settle();
        }
        // A hidden progress view after the last page shows that no further page was requested.
        assertEquals("no page after the last one is asked for", View.GONE, progress.getVisibility());
        assertEquals(pages * perPage, results.getAdapter().getItemCount());
        // The last item is at index pages * perPage - 1, for example 179 for 3 pages of 60.
        tap(results, pages * perPage - 1);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The extra holds a file URI string; its path is the local file the screen saved.
        File file = new File(Uri.parse(shadowOf(screen).getResultIntent().getStringExtra("cropBg")).getPath());
        assertTrue(file.length() > 0);
        return file;
    }

    /**
     * Reads a whole response so a download can be compared byte for byte with what the server
     * sends for the same URL.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void pixabayCategorySearchPagesToThreeAndTapDownloadsLargeImage() throws Exception {
        PixabayActivity screen = Robolectric.buildActivity(PixabayActivity.class).setup().get();
        // Pixabay: 60 hits per page over 3 pages.
        File file = searchScrollAndPick(screen, screen.categoryRecycler, screen.imagesRecycler, screen.progressLayout, 60, 3);
        assertEquals(View.GONE, screen.categoryRecycler.getVisibility());
        assertTrue("the category is sent as written", screen.images.get(0).getPreviewURL().contains("/Bokeh-"));
        api.PixabayImage hit = screen.images.get(179);
        // The download is saved in the app's files folder as Downloads/pixabay/<id>.jpg and
        // matches the large image byte for byte.
        assertEquals(new File(screen.getFilesDir(), "Downloads/pixabay/" + hit.getId() + ".jpg"), file);
        assertArrayEquals(fetch(hit.getLargeImageURL()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void pixabayTypedSearchIsLowerCasedAndLetterlessQueryShowsNoResults() throws Exception {
        PixabayActivity screen = Robolectric.buildActivity(PixabayActivity.class).setup().get();
        screen.searchEditText.setText("Bokeh");
        screen.findViewById(R.id.search).performClick();
        waitFor(() -> screen.images.size() == 60);
        // The typed "Bokeh" is expected in lower case in the URLs, unlike the category tap.
        assertTrue(screen.images.get(0).getPreviewURL().contains("/bokeh-"));

        int[] inserted = {0};
        // Counts inserted items from here on, so the letterless search must not notify any
        // insertion.
        screen.imageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        // "2024" has no letters.
        screen.searchEditText.setText("2024");
        screen.findViewById(R.id.search).performClick();
        waitFor(() -> screen.noResultsView.getVisibility() == View.VISIBLE);
        assertEquals(0, screen.imageAdapter.getItemCount());
        assertEquals("the grid is told of no items", 0, inserted[0]);
    }

    @Test
    public void pixabayCachedHitReturnsWithoutNetworkAndUncachedOneShowsDialog() throws Exception {
        PixabayActivity screen = Robolectric.buildActivity(PixabayActivity.class).setup().get();
        settle();
        tap(screen.categoryRecycler, 1);
        waitFor(() -> screen.images.size() == 60);
        settle();
        // Writes a file where item 0's download would go, with content that is not an image, and
        // then removes the active network.
        File cached = new File(screen.getFilesDir(), "Downloads/pixabay/" + screen.images.get(0).getId() + ".jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "cached".getBytes());
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        // Item 1 has no cached file, so with no network a dialog appears and the screen stays
        // open.
        tap(screen.imagesRecycler, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet Connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());

        // Item 0's cached file is returned at once: the screen finishes, no loading dialog is
        // made, the result is the file's URI and the content is unchanged.
        tap(screen.imagesRecycler, 0);
        assertTrue(screen.isFinishing());
        assertNull("no download started", screen.loadingDialog);
        assertEquals(Uri.fromFile(cached).toString(), shadowOf(screen).getResultIntent().getStringExtra("cropBg"));
        assertEquals("cached", new String(Files.readAllBytes(cached.toPath())));
    }

    @Test
    public void pixabayFailedRequestShowsSnackbarWhoseRetryLoadsAgain() throws Exception {
        PixabayActivity screen = Robolectric.buildActivity(PixabayActivity.class).setup().get();
        String server = MyApplication.baseUrl;
        // Port 0 picks a free port. Closing the socket at the end of the try block leaves nothing
        // listening there, so requests to that base URL fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            MyApplication.baseUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        settle();
        tap(screen.categoryRecycler, 0);
        waitFor(() -> screen.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView message = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(screen.getString(R.string.error), message.getText().toString());

        // Restoring the URL before pressing the snackbar's action lets the retried request reach
        // the server.
        MyApplication.baseUrl = server;
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> screen.images.size() == 60);
    }

    static long volleyDispatchers() {
        // Counts the live Volley network dispatcher threads in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void pexelsPagesToTwoFromItsJsonAndDownloadsIntoItsFolder() throws Exception {
        long dispatchers = volleyDispatchers();
        PexelsActivity screen = Robolectric.buildActivity(PexelsActivity.class).setup().get();
        // Pexels: 80 per page over 2 pages, so the last index is 159.
        File file = searchScrollAndPick(screen, screen.categoryRecyclerView, screen.imagesRecyclerView, screen.progressLayout, 80, 2);
        // A Volley RequestQueue starts four network dispatchers by default, so at most four new
        // ones means a single queue served both pages.
        assertTrue("one request queue serves both pages", volleyDispatchers() - dispatchers <= 4);
        assertEquals(new File(screen.getFilesDir(), "Downloads/pexels/" + screen.images.get(159).getId() + ".jpg"), file);
    }

    @Test
    public void unsplashPagesToThreeFromItsJsonAndDownloadsIntoItsFolder() throws Exception {
        USPActivity screen = Robolectric.buildActivity(USPActivity.class).setup().get();
        // Unsplash: 27 per page over 3 pages, so the last index is 80, and the file is saved under
        // Downloads/unsplash.
        File file = searchScrollAndPick(screen, screen.categoryRecycler, screen.imageRecycler, screen.progressLayout, 27, 3);
        assertEquals(new File(screen.getFilesDir(), "Downloads/unsplash/" + screen.images.get(80).getId() + ".jpg"), file);
    }
}
