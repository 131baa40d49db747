package app.styles;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Checks the network before remote images load, and writes finished pictures to storage.
 */
public class ImageUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, and that counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Writes a finished picture to Pictures/DKBackgroundChanger, the folder CreationsActivity
     * lists, and returns its path.
     */
    public static String saveToPictures(Context context, Bitmap bitmap) {
        return savePng(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DKBackgroundChanger"), bitmap);
    }

    /**
     * Writes a cut-out to the app's CropImages folder, the one CropImagesActivity lists, and returns
     * its path.
     */
    public static String saveToCache(Context context, Bitmap bitmap) {
        return savePng(new File(context.getFilesDir(), "BackgroundChanger/CropImages"), bitmap);
    }

    /**
     * PNG keeps the transparent parts transparent. The name is the time of the save, so a later
     * save never replaces an earlier one and names sort by age. Returns null when writing fails.
     */
    public static String savePng(File folder, Bitmap bitmap) {
        // The result of mkdirs is not checked. If the folder is missing, opening the stream throws
        // and null is returned.
        folder.mkdirs();
        // Gives names like IMG_<milliseconds>.png.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // try-with-resources closes the stream on both the return and the failure path.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
