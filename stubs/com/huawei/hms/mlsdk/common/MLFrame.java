package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

/** Stand-in for Huawei ML Kit's input frame: a bitmap. */
public class MLFrame {
    public Bitmap bitmap;

    public static class Creator {
        private final MLFrame frame = new MLFrame();

        public Creator setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public MLFrame create() {
            return frame;
        }
    }
}
