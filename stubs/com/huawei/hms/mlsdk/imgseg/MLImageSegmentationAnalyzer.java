package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

/**
 * Stand-in for Huawei ML Kit's image segmentation analyser. Instead of a model it takes the four
 * corners' colours for the background: every pixel near one of them becomes transparent, the rest
 * is the foreground. The result reaches the listeners from the main looper, as the SDK's does.
 */
public class MLImageSegmentationAnalyzer {
    /** The largest summed red, green and blue difference at which a pixel counts as a corner's colour. */
    public static final int TOLERANCE = 60;

    public MLImageSegmentationSetting setting;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
        this.setting = setting;
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        // The cut-out runs before this returns and blocks the calling thread, while ML Kit's
        // asyncAnalyseFrame analyses in the background.
        return new Task<>(() -> new MLImageSegmentation(cutOut(frame.bitmap)));
    }

    private static Bitmap cutOut(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] corners = {pixels[0], pixels[width - 1], pixels[pixels.length - width], pixels[pixels.length - 1]};
        for (int i = 0; i < pixels.length; i++) {
            for (int corner : corners) {
                if (Math.abs(Color.red(pixels[i]) - Color.red(corner)) + Math.abs(Color.green(pixels[i]) - Color.green(corner))
                        + Math.abs(Color.blue(pixels[i]) - Color.blue(corner)) <= TOLERANCE) {
                    pixels[i] = Color.TRANSPARENT;
                    break;
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
