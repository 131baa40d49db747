/*
 * Lets the user pick a category or type a query, pages through Pixabay search results in a
 * three-column grid, and returns a chosen image to the caller. A category tap or the search button
 * clears the shared images list and loads page 1. The scroll listener then requests later pages,
 * and each page is appended to the same list that ImageAdapter displays. Tapping an image either
 * returns a file already saved or downloads it on a background thread into Downloads/pixabay under
 * the app's files directory, named by image id. The result goes back through setResult as a file
 * URI string in the cropBg extra, and then the activity finishes.
 */
package com.alvoro.background.changer.remover.autobackground.changer.pixabay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.styles.ImageUtils;

import api.EndlessScrollListener;
import api.PixabayApi;
import api.PixabayImage;
import api.PixabayResponse;

public  class PixabayActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * categories and categoryIcons are parallel arrays. Each label names a category and is also
     * the search query sent when that card is tapped.
     */
    public String[] categories = new String[]{"Bokeh", "Walls", "Colors", "Pattern", "Illustration", "Aesthetic", "Backgrounds", "Backdrops",
            "Canvas", "Abstract", "Nature", "Textures", "Graffiti", "Galaxy", "Streets", "Places", "Vintage", "Historic"};
    /**
     * Must keep the same length and order as categories, because CategoryAdapter counts its items
     * from this array.
     */
    public int[] categoryIcons = new int[]{R.drawable.bokeh, R.drawable.walls, R.drawable.color, R.drawable.pattern, R.drawable.illustration, R.drawable.aesthetic, R.drawable.backgrounds, R.drawable.backdrops, R.drawable.canvas, R.drawable.aabstract, R.drawable.nature, R.drawable.textures
            , R.drawable.graffiti, R.drawable.galaxy, R.drawable.streets, R.drawable.places, R.drawable.vintage, R.drawable.historic};

   /**
    * This is ImageAdapter's backing list, so every change here needs a matching adapter notify
    * call.
    */
   public List<PixabayImage> images = new ArrayList();
   public RecyclerView imagesRecycler;
    public LinearLayout progressLayout, firstLoading;
    public TextView noResultsView;
    /**
     * The number sent as the per_page size.
     */
    public int pageSize = 60;
    public ImageAdapter imageAdapter;
    public EndlessScrollListener endlessScrollListener;
    public String searchQuery;
    /**
     * Used as the Context for the dialogs this activity builds, and set in onCreate before any
     * dialog can appear.
     */
    public WeakReference<Activity> activityRef;
    public EditText searchEditText;
    public Dialog loadingDialog;
    public RecyclerView categoryRecycler;
    /**
     * Written by downloadImage on the download thread and read in onDownloadFinished after the
     * result is posted to the main thread.
     */
    public boolean downloadSuccess;

    /**
     * Reset at the start of each download; written on the download thread and read on the main one.
     */
    public volatile long bytesDownloaded = 0;
    /**
     * Converts the byte count into a percentage of max. For example, 50,000 of 200,000 bytes gives
     * 5,000,000 / 200,000 = 25. The value is only printed.
     */
    private void updateProgress(int max) {
        int progress = (int) ((bytesDownloaded * 100) / max);
        System.out.println("Progress " + progress);

    }

    /**
     * Runs on the main thread after a download ends. The file is returned only when it exists and
     * downloadSuccess is true. Otherwise a leftover file is deleted, so that openImage will not
     * later treat it as already saved.
     */
    private void onDownloadFinished(int id) {
        loadingDialog.dismiss();
        // Builds the same path that downloadImage writes to.
        File file = new File(getFilesDir().getAbsolutePath() + "/Downloads/pixabay/" + id + ".jpg");
        if (file.exists() && downloadSuccess) {
            Intent intent = new Intent();
            intent.putExtra("cropBg", Uri.fromFile(file).toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // a failed download leaves a partial file behind
            if (file.exists()) {
                boolean deleted = file.delete();
                System.out.println("Delete " + deleted);
            }
        }
    }

    /**
     * Runs on the executor thread. It opens a connection only to read the content length, then
     * streams the URL again in 1 KB chunks into <id>.jpg and adds each chunk's size to
     * bytesDownloaded. Any exception marks the download as failed. In either case
     * onDownloadFinished is posted to the main thread.
     */
    private void downloadImage(String url, int id, Handler mainHandler) {
        try {
            URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            conn.connect();

            File fileDirectory = new File(getFilesDir(), "/Downloads/pixabay/");

            // mkdirs returns false when the directory already exists, so a printed false does not
            // by itself mean an error.
            boolean created = fileDirectory.mkdirs();
            System.out.println(created);


            int lengthOfFile = conn.getContentLength();
            // Reset before streaming so that progress for this download starts from zero.
            bytesDownloaded = 0;
            try (InputStream input = new BufferedInputStream(imageUrl.openStream(), 8192);
                 OutputStream output = new FileOutputStream(fileDirectory.getAbsolutePath() + "/" + id + ".jpg")) {
                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    bytesDownloaded += count;
                    // Posts a progress update to the UI thread for every chunk read.
                    this.runOnUiThread(() -> this.updateProgress(lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
            }
            // Reached only when both streams close without an exception.
            this.downloadSuccess = true;
        } catch (Exception e) {
            downloadSuccess = false;
            Log.e("Error", String.valueOf(e.getMessage()));
        }

        // The result is handled on the main looper because it dismisses the dialog and may finish
        // the activity.
        mainHandler.post(() -> {
            onDownloadFinished(id);
        });

    }

    /**
     * A file saved earlier under the same id is returned at once without network access. Otherwise
     * a download starts if ImageUtils.isNetworkAvailable reports a connection, and the
     * no-connection dialog appears if it does not.
     */
    private void openImage(String url, int id) {
        File file = new File(getFilesDir(), "/Downloads/pixabay/"  +id+".jpg");
        if (file.exists()) {
            Intent intent = new Intent();
            intent.putExtra("cropBg", Uri.fromFile(file).toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
                this.startDownload(url, id);
            }
            else {
                showNoInternetDialog();
            }
        }
    }

    /**
     * Page 1 shows the full-screen loader, and later pages show the footer loader. On failure both
     * are hidden and the error snackbar is shown.
     */
    public final void loadPage(final int page, String query) {
        if (page == 1) {
            firstLoading.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else {
            firstLoading.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        // The request runs asynchronously, and the callback uses the same page value to choose
        // which loader to hide.
        PixabayApi.getInstance()
                .search("YOUR_PIXABAY_API_KEY", query, page, pageSize)
                .enqueue(new Callback<PixabayResponse>() {

                    @Override
                    public void onResponse(Call<PixabayResponse> call, Response<PixabayResponse> response) {
                        // An unsuccessful response or one with no body shows the error.
                        if (!response.isSuccessful() || response.body() == null) {
                            showErrorSnackbar(R.string.error);
                        } else {
                            // Only the loader shown for this page is hidden before the hits are
                            // appended; for example, page 2 hides the footer loader.
                            LinearLayout layoutToHide = (page == 1) ? firstLoading : progressLayout;
                            layoutToHide.setVisibility(View.GONE);
                            addResults(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<PixabayResponse> call, Throwable t) {
                        showErrorSnackbar(R.string.error);
                    }
                });
    }

    public final void showNoInternetDialog() {
        // Builds the dialog on the activity held by activityRef. Its Ok button only dismisses the
        // dialog.
        new AlertDialog.Builder(activityRef.get()).setMessage("No Internet Connection").setNegativeButton("Ok", PixabayActivity::dismissDialog).show();
    }

    /**
     * Empties the list and calls reset on the scroll listener before a new query's page 1 loads.
     * The adapter is then told that the whole data set changed.
     */
    public final void resetResults() {
        images.clear();
        endlessScrollListener.reset();
        imageAdapter.notifyDataSetChanged();
    }

    public final void addResults(PixabayResponse resp) {
        int curSize = images.size();
        images.addAll(resp.getHits());
        // The notified range covers the hits that came back; with 60 already loaded and 20 new
        // ones, it is 20 items from 60.
        imageAdapter.notifyItemRangeInserted(curSize, images.size() - curSize);

        // An empty list after appending, such as a first page with no hits, shows the no-results
        // view.
        noResultsView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call makes a new single-thread executor, shut down once the download is queued. The
     * non-cancelable dialog blocks taps until onDownloadFinished dismisses it.
     */
    public void startDownload(String url, int id) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        loadingDialog = new Dialog(activityRef.get(), R.style.Dialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);

        // getWindow may return null, so the transparent background is set only when a window
        // exists.
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView textView = loadingDialog.findViewById(R.id.dialogText);
        textView.setText(getString(R.string.downloading));
        loadingDialog.show();
        executorService.execute(() -> this.downloadImage(url, id, mainHandler));
        // shutdown lets the queued download run to completion and then ends the thread. It does
        // not cancel the task.
        executorService.shutdown();

    }

    /**
     * Matches DialogInterface.OnClickListener, so it can be passed as a method reference for
     * dialog buttons.
     */
    public static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pixabay_activity);
        activityRef = new WeakReference<>(this);

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        imagesRecycler = findViewById(R.id.imagesRecycler);
        progressLayout = findViewById(R.id.progressLayout);
        firstLoading = findViewById(R.id.firstLoading);
        noResultsView = findViewById(R.id.noResults);
        searchEditText = findViewById(R.id.edit_text);
        // Runs after imagesRecycler is looked up, because the grid setup attaches the adapter and
        // scroll listener to it.
        setupImageGrid();
        categoryRecycler = findViewById(R.id.categoryRecycler);
        // The category list uses two columns, and each card tap goes to onCategorySelected with
        // the card's index.
        CategoryAdapter adapter = new CategoryAdapter(getApplicationContext(), categoryIcons, categories);
        categoryRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        categoryRecycler.setAdapter(adapter);
        adapter.setOnCategoryClickListener(this::onCategorySelected);

        findViewById(R.id.search).setOnClickListener(this::onSearchClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // While results are showing, back clears the search text and returns to the category grid
        // instead of leaving. The images list itself is kept until the next search.
        if (imagesRecycler.getVisibility() == View.VISIBLE) {
            searchEditText.setText("");
            imagesRecycler.setVisibility(View.GONE);
            categoryRecycler.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);

        } else {
            finish();
        }
    }

    /**
     * position indexes categories, so tapping the third card searches for Colors. The category
     * name is sent with its capital letter.
     */
    private void onCategorySelected(int position) {
        if(ImageUtils.isNetworkAvailable(getApplicationContext())) {
            resetResults();
            imagesRecycler.setVisibility(View.VISIBLE);
            categoryRecycler.setVisibility(View.GONE);
            images.clear();
            searchQuery = categories[position];
            searchEditText.setText(searchQuery);
            loadPage(1, searchQuery);
        }
        else {
            showNoInternetDialog();
        }
    }

    private void onSearchClicked(View view) {
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            resetResults();
            // The two lists are switched only when the categories are still showing. A search made
            // from the results view just replaces the results.
            if (categoryRecycler.getVisibility() == View.VISIBLE) {
                imagesRecycler.setVisibility(View.VISIBLE);
                categoryRecycler.setVisibility(View.GONE);
            }
            images.clear();
            // The typed text is lowercased before it is sent, so Nature and nature produce the
            // same query.
            searchQuery = searchEditText.getText().toString().toLowerCase();
            loadPage(1, searchQuery);
        }
        else {
            showNoInternetDialog();
        }
    }

    public final void setupImageGrid() {
        imagesRecycler.setHasFixedSize(true);
        // Three columns. GridLayoutManager extends LinearLayoutManager, so it can be passed to
        // setupScrollListener.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        imagesRecycler.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter(getApplicationContext(), images);
        imagesRecycler.setAdapter(imageAdapter);
        setupScrollListener(layoutManager);
        // Image taps go to openImage with the resolved URL and the image id.
        imageAdapter.setOnImageClickListener(this::openImage);
    }

    public final void setupScrollListener(LinearLayoutManager layoutManager) {
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // no more than three pages are loaded
                if (page <= 3) {
                    // With 60 results per page and page 3 as the limit, one query loads at most
                    // 180 images.
                    progressLayout.setVisibility(View.VISIBLE);
                    loadPage(page, searchQuery);
                }
            }
        };
        imagesRecycler.addOnScrollListener(endlessScrollListener);
    }

    /**
     * Retry clears the results and reloads page 1 of the current searchQuery. Without a connection
     * it shows the snackbar again with the no-internet message.
     */
    private void onRetryClicked(View v) {
        if (ImageUtils.isNetworkAvailable(v.getContext())) {
            resetResults();
            progressLayout.setVisibility(View.VISIBLE);
            loadPage(1, searchQuery);
        } else {
            showErrorSnackbar(R.string.no_internet);
        }
    }
    /**
     * Hides both loaders first. LENGTH_INDEFINITE keeps the snackbar on screen until its retry
     * action is tapped or it is dismissed.
     */
    public final void showErrorSnackbar(int messageResId) {
        firstLoading.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        Snackbar.make(imagesRecycler, messageResId, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, this::onRetryClicked)
                .show();
    }

}
