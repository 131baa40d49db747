/*
 * Lists the image files saved in the app's BackgroundChanger/CropImages folder in a two-column
 * grid and lets the user pick or delete one. The "start" extra decides what a pick does. In start
 * mode it opens BackgroundChangerActivity with the chosen path and a 1:1 ratio. Otherwise it
 * returns the path to the caller as "crop_path". Deleting asks for confirmation first, then
 * removes the file and its grid entry, and shows the empty text again once no entries remain.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import app.ui.gallery.GalleryAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CropImagesActivity extends AppCompatActivity {

    /**
     * Empty-state label; it stays visible unless at least one image is found, and comes back when
     * the last one is deleted.
     */
    public TextView emptyText;
    /**
     * Read from the "start" extra; it is false when the extra is absent, so a pick then returns a
     * result instead of opening the editor.
     */
    public boolean startMode;
    /**
     * Gives the delete dialog an activity context, while the adapter and toasts use the
     * application context.
     */
    public WeakReference<Activity> activityRef;
    public GalleryAdapter imagesAdapter;

    /**
     * Matches by suffix only and is case-sensitive, so "photo.JPG" is skipped; the file argument
     * is not used.
     */
    public static boolean isImageFile(File file, String filename) {
        return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png");
    }

    private void closeActivity(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_images);
        findViewById(R.id.back_button).setOnClickListener(v -> closeActivity(v));
        startMode = getIntent().getBooleanExtra("start", false);
        activityRef = new WeakReference<>(this);

        emptyText = findViewById(R.id.textView);

        File folderPath = new File(getFilesDir() + "/BackgroundChanger/CropImages/");
        // listFiles gives null when the folder does not exist, which leaves the grid unset and the
        // empty text showing.
        File[] files = folderPath.listFiles((dir, filename) -> isImageFile(dir, filename));

        if (files != null) {
            // Newest crops first
            List<File> images = new ArrayList<>(Arrays.asList(files));
            // The names hold the save time, so sorting by name puts them oldest first.
            Collections.sort(images);
            // Files compare by path name as text, so after reversing, crop_9.png comes before
            // crop_10.png because '9' sorts above '1'.
            Collections.reverse(images);
            if (images.size() > 0) {
                emptyText.setVisibility(View.GONE);
                RecyclerView imagesRecycler = findViewById(R.id.imagesRecycler);

                // Listener positions index into this same images list, so the list order must
                // match what the grid shows.
                imagesAdapter = new GalleryAdapter(getApplicationContext(), images);
                imagesRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                imagesRecycler.setAdapter(imagesAdapter);

                imagesAdapter.setListener(new GalleryAdapter.GalleryListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Opened as a start screen: go to the editor; otherwise hand the path back to the caller
                        if (startMode) {
                            Intent intent = new Intent(getApplicationContext(), BackgroundChangerActivity.class);
                            // A fixed 1:1 ratio is sent to the editor for any picked crop.
                            intent.putExtra("image_path", images.get(position).getAbsolutePath());
                            intent.putExtra("imgX", 1);
                            intent.putExtra("imgY", 1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("crop_path", images.get(position).getAbsolutePath());
                            setResult(RESULT_OK, intent);

                        }
                        // Runs in both branches; in start mode this page closes behind the editor
                        // it just opened.
                        finish();
                    }

                    @Override
                    public void onItemDelete(final int position) {
                        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The file is looked up by position only when the user
                                    // confirms, not when delete is tapped.
                                    File file = images.get(position);
                                    // When the file is already gone, the list, grid and empty text
                                    // are left as they are and no toast appears.
                                    if (file.exists()) {
                                        boolean isDeleted = file.delete();
                                        System.out.println(isDeleted);
                                        images.remove(position);
                                        // Notifying just the removed position lets the grid drop
                                        // that one cell instead of rebuilding every item.
                                        imagesAdapter.notifyItemRemoved(position);
                                        Toast.makeText(getApplicationContext(), "Crop Image Deleted", Toast.LENGTH_SHORT).show();
                                        if (images.size() == 0) {
                                            emptyText.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyText.setVisibility(View.GONE);
                                        }
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Declining changes nothing on disk or in the list.
                                    Toast.makeText(getApplicationContext(), "Not Deleted", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
                        builder.setMessage("Are you sure to delete?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                });
            }
        }
    }

}
