/*
 * Shows the image from the "bg" URI in a crop view, lets the user pick an aspect ratio from a
 * horizontal list, and returns the cropped result. The starting ratio and highlighted entry come
 * from the imgX, imgY and aspectPos extras. Each ratio pick updates imageX, imageY and the crop
 * mode. Pressing done shows a loading dialog, crops and writes the bitmap on a worker thread, then
 * returns the file path and current ratio on the main thread. Each save overwrites the same
 * CropBg/bg.jpg file.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.isseiaoki.simplecropview.CropImageView;

import app.ui.gallery.AspectRatioAdapter;
import app.ui.gallery.AspectSelectionListener;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropWithRatioActivity extends AppCompatActivity {
    public int aspectPosition;
    /**
     * Current ratio width and height: seeded from the extras (0 when absent), replaced by each
     * list pick, and returned with the crop.
     */
    public int imageX;
    public int imageY;

    private void closeActivity(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_ratio);
        findViewById(R.id.back_button).setOnClickListener(v -> closeActivity(v));
        // The caller must supply "bg" as a URI string for the image to crop.
        Uri uri = Uri.parse(getIntent().getStringExtra("bg"));
        imageX=getIntent().getIntExtra("imgX",0);
        imageY=getIntent().getIntExtra("imgY",0);
        aspectPosition=getIntent().getIntExtra("aspectPos",0);
        CropImageView cropImageView = findViewById(R.id.cropImageView);
        RecyclerView ratioRecycler = findViewById(R.id.cropRatioRecycler);
        // Loading runs asynchronously; on failure only a toast appears and the page stays open.
        cropImageView.load(uri).execute(new LoadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getApplicationContext(), "Image Loading Failed", Toast.LENGTH_SHORT).show();
            }
        });
        // Applies the ratio passed in by the caller before the user picks one from the list.
        cropImageView.setCustomRatio(imageX, imageY);
        AspectRatioAdapter aspectRatioAdapter = new AspectRatioAdapter(aspectPosition, new AspectSelectionListener() {
            @Override
            public void onRatioChanged(float w, float h, int pos) {
                // Float ratios are cut to ints, so a pick of 1.5f by 1f is kept as 1 by 1 for both
                // the crop view and the returned extras.
                imageX=(int)w;
                imageY=(int)h;
                // A 0:0 ratio stands for free cropping
                if (w == 0 && h == 0) {
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                } else {
                    cropImageView.setCustomRatio(imageX, imageY);
                }
            }

            @Override
            public void onLabelChanged(String text) {

            }
        });
        // Horizontal single-row list of ratio choices.
        ratioRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioRecycler.setAdapter(aspectRatioAdapter);

        findViewById(R.id.done_crop).setOnClickListener(v -> {
            startCrop(cropImageView, v);
        });
    }

    private void startCrop(CropImageView mCropView, View view) {
        // Each done press gets its own worker thread; shutting down after queuing lets that one
        // task finish and then frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Posting through a main-looper handler keeps dialog, intent and finish calls on the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Dialog loading = new Dialog(this, R.style.Dialog);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (loading.getWindow() != null) {
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loading.setContentView(R.layout.dialog_loading);
        // Cannot be dismissed by the user, so the page stays put until the save finishes and the
        // handler closes it.
        loading.setCancelable(false);
        TextView textView = loading.findViewById(R.id.dialogText);
        textView.setText(getString(R.string.loading));
        loading.show();
        // Save the crop in the background, then return the result on the main thread
        executor.execute(() -> {
            // The cropped bitmap is produced and written off the main thread. If writing fails,
            // no path is returned and the result is cancelled.
            String path = saveBitmapToFile(mCropView.getCroppedBitmap());
            handler.post(() -> {
                loading.dismiss();
                Intent intent = new Intent();
                intent.putExtra("cropBg", path);
                intent.putExtra("imgX", imageX);
                intent.putExtra("imgY", imageY);
                // The extras are attached even on failure, with "cropBg" then null.
                setResult(path != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
            });

        });
        executor.shutdown();

    }

    public String saveBitmapToFile(Bitmap bitmap) {
        File path = new File(getFilesDir() + "/CropBg/");
        // mkdirs returns false both when the folder already exists and when it cannot be made, so
        // failure only shows up when the file is written.
        boolean crop = path.mkdirs();
        String name = "" + crop;
        // A fixed name, so each crop replaces the previous one and callers reading the old path
        // get the new image.
        File cropFile = new File(path, "bg.jpg");
        if (cropFile.exists()) {
            boolean isDeleted = cropFile.delete();
            System.out.println(isDeleted);
        }
        try (FileOutputStream outStream = new FileOutputStream(cropFile)) {
            // JPEG at quality 100; JPEG has no alpha channel, so transparent areas of the crop are
            // not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The media scan runs asynchronously; the path is returned without waiting for it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{cropFile.toString()}, null, (scannedPath, uri) -> {
            logScanResult(scannedPath, uri);
        });
        return cropFile.getAbsolutePath();
    }

    // The messages are built but not logged anywhere
    public static void logScanResult(String path, Uri uri) {
        String msg = "Scanned " + path + ":";
        msg = "-> uri=" + uri;
    }


}
