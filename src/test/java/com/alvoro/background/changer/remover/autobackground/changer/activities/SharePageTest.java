/*
 * Exercises the page that shows a saved picture and shares it. Each test writes a 30 by 20 red PNG
 * under the pictures folder of a per-run external storage root, then opens the page with that path
 * under "image_path". The tests check the shown image and native ad, the enlarged-image overlay,
 * the chooser-wrapped send intent with its content URI, the share buttons for particular apps, and
 * how Back first closes the overlay and then leaves after the review request fails.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.nativeads.TemplateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharePageTest {

    // External storage laid out as on a device, one folder per run: FileProvider keeps the roots it read first.
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "storage-" + ProcessHandle.current().pid());

    // A picture where the editors save theirs: Pictures/DKBackgroundChanger.
    private SharePage open() throws IOException {
        // External storage must point at the per-run folder before any provider lookup, so that
        // the shared URI's path falls under it.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        File file = new File(STORAGE, Environment.DIRECTORY_PICTURES + "/DKBackgroundChanger/saved.png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePage.class).putExtra("image_path", file.getAbsolutePath());
        SharePage page = Robolectric.buildActivity(SharePage.class, intent).setup().get();
        // Lets posted image loading and ad binding run before the tests read the views.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void showsSavedImageWithAdAndSharesItsProviderUri() throws IOException {
        SharePage page = open();
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        // A width of 30 and red at (5, 5) match the file that was written.
        assertEquals(30, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(5, 5));
        assertEquals("Ad", ((TemplateView) page.findViewById(R.id.my_template)).primaryView.getText().toString());

        page.findViewById(R.id.share_image).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.dialog).getVisibility());
        // The overlay shows the same bitmap object as the page, not a second decode.
        assertEquals(shown, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.dialogImage)).getDrawable()).getBitmap());
        page.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.dialog).getVisibility());

        page.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the real send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // No package is set, so any app may take the picture.
        assertNull(send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared through the app's FileProvider authority, and the URI path ends with
        // the file's place under external storage.
        assertEquals("com.acmeapps.background.changer.remover.autobackground.changer.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Pictures/DKBackgroundChanger/saved.png"));
    }

    @Test
    public void appButtonsShareToInstalledAppOrToastWhenMissing() throws IOException {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only this one package is marked installed, so the first two buttons tested find no app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        SharePage page = open();

        page.findViewById(R.id.facebook).performClick();
        assertEquals("FaceBook App Not Installed", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.twitter).performClick();
        assertEquals("Instagram App Not Installed", ShadowToast.getTextOfLatestToast());
        // Neither missing-app button starts anything; each one only shows a toast.
        assertNull(shadowOf(page).getNextStartedActivity());

        page.findViewById(R.id.whatsapp).performClick();
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For the installed app, the send intent is aimed at its package.
        assertEquals("com.whatsapp", send.getPackage());
    }

    @Test
    public void backClosesEnlargedImageFirstThenLeavesThroughReviewFlow() throws IOException {
        SharePage page = open();
        page.findViewById(R.id.share_image).performClick();
        // While the overlay is open, Back only closes it.
        page.onBackPressed();
        assertEquals(View.GONE, page.findViewById(R.id.dialog).getVisibility());
        assertFalse(page.isFinishing());

        // No Play Store here: the review request fails and Back goes on.
        page.onBackPressed();
        // The failed review request reports back through the main looper, so the looper is drained
        // before checking that the page finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
