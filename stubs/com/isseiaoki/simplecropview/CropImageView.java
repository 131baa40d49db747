package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

/**
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, served by no registry
 * here): loads a picture from a URI and shows it; its crop frame is the largest centred area of the
 * custom ratio, or the whole picture in FREE mode (no frame dragging).
 */
public class CropImageView extends ImageView {

    public enum CropMode { FREE, CUSTOM }

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int ratioX;
    private int ratioY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(LoadCallback callback) {
            // This stub decodes on the calling thread and calls back before returning, whereas
            // SimpleCropView loads in the background and calls back later.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                Bitmap loaded = BitmapFactory.decodeStream(in);
                if (loaded == null) {
                    throw new IllegalArgumentException("not a picture: " + uri);
                }
                bitmap = loaded;
                setImageBitmap(loaded);
                callback.onSuccess();
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        cropMode = CropMode.CUSTOM;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    /** The picture inside the crop frame; a ratio with a zero part keeps the whole picture. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (cropMode == CropMode.CUSTOM && ratioX > 0 && ratioY > 0) {
            if ((long) width * ratioY > (long) height * ratioX) {
                width = Math.max(1, Math.round((float) height * ratioX / ratioY));
            } else {
                height = Math.max(1, Math.round((float) width * ratioY / ratioX));
            }
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }
}
