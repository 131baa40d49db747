/*
 * Gathers the image files saved in the Downloads/pexels, Downloads/pixabay and Downloads/unsplash
 * folders into one three-column grid and returns the tapped file. Files are grouped by folder in
 * that order; within a folder they follow listFiles, which promises no order. The chosen file goes
 * back as a file URI string in the "cropBg" extra.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import app.ui.gallery.PixabayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DownloadsActivity extends AppCompatActivity {

    /**
     * Combined list for all three folders, filled once in onCreate and handed to the adapter.
     */
    public ArrayList<File> files = new ArrayList<>();

    /**
     * These three filters make the same case-sensitive suffix check, so "a.PNG" is left out of
     * every folder.
     */
    public static boolean isPixabayImage(File file, String filename) {
        return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png");
    }

    public static boolean isPexelsImage(File file, String filename) {
        return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png");
    }

    public static boolean isUnsplashImage(File file, String filename) {
        return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png");
    }

    private void closeActivity(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        findViewById(R.id.back_button).setOnClickListener(v -> closeActivity(v));
        File pixabay, pexels, unsplash;
        RecyclerView downloadRecycler = findViewById(R.id.downloadRecycler);

        pixabay = new File(getFilesDir() + "/Downloads/pixabay/");
        pexels = new File(getFilesDir() + "/Downloads/pexels/");
        unsplash = new File(getFilesDir() + "/Downloads/unsplash/");
        File[] pixabayFiles = pixabay.listFiles((dir, filename) -> isPixabayImage(dir, filename));
        File[] pexelsFiles = pexels.listFiles((dir, filename) -> isPexelsImage(dir, filename));
        File[] unsplashFiles = unsplash.listFiles((dir, filename) -> isUnsplashImage(dir, filename));
        // A missing folder gives null and is skipped; when all three are missing the grid is
        // simply empty.
        if (pexelsFiles != null) {
            files.addAll(Arrays.asList(pexelsFiles));
        }
        if (pixabayFiles != null) {
            files.addAll(Arrays.asList(pixabayFiles));
        }
        if (unsplashFiles != null) {
            files.addAll(Arrays.asList(unsplashFiles));
        }

        PixabayAdapter imagesAdapter = new PixabayAdapter(getApplicationContext(), files);
        downloadRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        downloadRecycler.setAdapter(imagesAdapter);

        imagesAdapter.setListener(file -> {
            returnFileResult(file);
        });

    }

    private void returnFileResult(File file) {
        Intent intent = new Intent();
        intent.putExtra("cropBg", Uri.fromFile(file).toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
