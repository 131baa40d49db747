/*
 * Lets the user pick a background image from the Pexels search API and returns it to the caller as
 * a local file URI. A two-column category grid and a search box both clear the results and request
 * page 1 through fetchPage. The Volley response is parsed into the shared images list, which
 * PexelsAdapter shows in a three-column grid, and scrolling asks for one more page. Tapping an
 * image either reuses a file already saved under files/Downloads/pexels or downloads it on a
 * background thread behind a modal dialog. When the file is ready, the activity finishes with
 * RESULT_OK and an Intent whose "cropBg" extra holds the file URI string.
 */
package com.alvoro.background.changer.remover.autobackground.changer.pexels;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.pixabay.CategoryAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.styles.ImageUtils;

import models.PexelsImage;

import api.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PexelsActivity extends AppCompatActivity {

    /**
     * Parallel to categoryImages: index i of each array describes the same tile, so both must keep
     * the same order and length (18 entries each).
     */
    public String[] categories = {"Bokeh", "Walls", "Colors", "Pattern", "Illustration", "Aesthetic",
            "Backgrounds", "Backdrops", "Canvas", "Abstract", "Nature", "Textures", "Graffiti", "Galaxy", "Streets",
            "Places", "Vintage", "Historic"};
    public int[] categoryImages = {R.drawable.bokeh,
            R.drawable.walls, R.drawable.color, R.drawable.pattern, R.drawable.illustration,
            R.drawable.aesthetic, R.drawable.backgrounds, R.drawable.backdrops, R.drawable.canvas,
            R.drawable.aabstract, R.drawable.nature, R.drawable.textures,
            R.drawable.graffiti, R.drawable.galaxy, R.drawable.streets, R.drawable.places,
            R.drawable.vintage, R.drawable.historic};
    public RecyclerView imagesRecyclerView;
    public PexelsAdapter imageAdapter;
    public EndlessScrollListener scrollListener;
    public LinearLayout firstLoadingLayout;
    public LinearLayout progressLayout;
    public TextView noResultsView;
    /**
     * The same list object is handed to PexelsAdapter, so it is cleared and filled in place and
     * never replaced.
     */
    public List<PexelsImage> images;
    public String query;
    public EditText searchEditText;
    /**
     * Dialogs are built from this weak reference to the activity.
     */
    public WeakReference<Activity> activityRef;
    public RecyclerView categoryRecyclerView;
    public Dialog loadingDialog;
    /**
     * Written by the download thread, then read on the main thread in onDownloadComplete after the
     * handler post that hands the result over.
     */
    public boolean downloadSuccess;
    /**
     * Volatile because the download thread adds to it while the progress callback on the UI thread
     * reads it.
     */
    public volatile long downloadedBytes = 0;
    public RequestQueue requestQueue;

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void closeActivity(View view) {
        finish();
    }

    private void updateDownloadProgress(int totalSize) {
        // Percentage of the content length. For example, 512000 of 2048000 bytes gives 51200000 /
        // 2048000 = 25. downloadedBytes is a long, so the multiplication by 100 runs in long
        // arithmetic.
        int progress = (int) ((downloadedBytes * 100) / totalSize);
        System.out.println("Progress " + progress);

    }

    private void onCategorySelected(int position) {
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            resetResults();
            imagesRecyclerView.setVisibility(View.VISIBLE);
            categoryRecyclerView.setVisibility(View.GONE);
            images.clear();
            // The category label itself, capital letter included, becomes the query and is shown
            // in the search box.
            query = categories[position];
            searchEditText.setText(query);
            fetchPage(1);
        } else {
            showNoInternetDialog();
        }
    }

    private void onSearchClicked(View view) {
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            resetResults();
            // Switches away from the category grid only when it is showing; a search made from the
            // results view just replaces the results.
            if (categoryRecyclerView.getVisibility() == View.VISIBLE) {
                imagesRecyclerView.setVisibility(View.VISIBLE);
                categoryRecyclerView.setVisibility(View.GONE);
            }
            images.clear();
            // Typed searches are lowercased, unlike category queries.
            query = searchEditText.getText().toString().toLowerCase();
            fetchPage(1);
        } else {
            showNoInternetDialog();
        }
    }

    private void onImageSelected(String originalUrl, int imageId) {
        // The image id names the cached file, so an image downloaded earlier is returned without
        // network access.
        File file = new File(getFilesDir(), "/Downloads/pexels/" + imageId + ".jpg");
        if (file.exists()) {
            Intent cropIntent = new Intent();
            cropIntent.putExtra("cropBg", Uri.fromFile(file).toString());
            setResult(RESULT_OK, cropIntent);
            finish();
        } else if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            startDownload(originalUrl, imageId);
        } else {
            showNoInternetDialog();

        }
    }

    public void startDownload(String imageUrl, final int imageId) {
        // A new single-thread executor is created per download. Calling shutdown right after
        // execute still lets the submitted task finish, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        loadingDialog = new Dialog(activityRef.get(), R.style.Dialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        // Not cancelable, so the user cannot leave the dialog while the download runs;
        // onDownloadComplete dismisses it.
        loadingDialog.setCancelable(false);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView textView = loadingDialog.findViewById(R.id.dialogText);
        textView.setText(getString(R.string.downloading));
        loadingDialog.show();
        executor.execute(() -> downloadImage(imageUrl, imageId, handler));
        executor.shutdown();
    }

    private void downloadImage(String imageUrl, int id, Handler handler) {
        try {
            URL url = new URL(imageUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            File directory = new File(getFilesDir(), "/Downloads/pexels/");
            // mkdirs returns false when the directory already exists, so its result is only
            // printed.
            boolean dirsCreated = directory.mkdirs();
            System.out.println(dirsCreated);
            // The content length comes from this connection, while the bytes are read through the
            // separate stream opened by url.openStream().
            int fileLength = connection.getContentLength();
            // Reset for each download because the field is shared by all downloads in this
            // activity.
            downloadedBytes = 0;
            try (InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream outputStream = new FileOutputStream(directory.getAbsolutePath() + "/" + id + ".jpg")) {

                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    downloadedBytes += bytesRead;
                    // Each chunk of up to 1024 bytes posts a progress update to the UI thread,
                    // which only prints the percentage.
                    runOnUiThread(() -> updateDownloadProgress(fileLength));
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            }
            downloadSuccess = true;
        } catch (Exception e) {
            downloadSuccess = false;
            Log.e("Error", String.valueOf(e.getMessage()));
        }
        // Posted whether or not the download worked, so the dialog is dismissed on the main thread
        // in both cases.
        handler.post(() -> onDownloadComplete(id));
    }

    private void onDownloadComplete(int imageId) {
        loadingDialog.dismiss();
        File file = new File(getFilesDir().getAbsolutePath() + "/Downloads/pexels/" + imageId + ".jpg");
        // A file counts only if the whole download succeeded. A partial file left by a failure is
        // deleted, so onImageSelected will not later take it for a cached image.
        if (file.exists() && downloadSuccess) {
            Intent cropIntent = new Intent();
            cropIntent.putExtra("cropBg", Uri.fromFile(file).toString());
            setResult(RESULT_OK, cropIntent);
            finish();
        } else if (file.exists()) {
            boolean fileDeleted = file.delete();
            System.out.println("Delete " + fileDeleted);
        }
    }

    public final void setupPagination(LinearLayoutManager layoutManager) {
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Pages above 2 are ignored, so with 80 results per page a query shows at most 160
                // images.
                if (page <= 2) {
                    progressLayout.setVisibility(View.VISIBLE);
                    fetchPage(page);
                }
            }
        };
        imagesRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The snackbar's retry action reloads page 1 of the current query, or shows the snackbar again
     * when there is still no network.
     */
    private void retryLoad(View view) {
        if (ImageUtils.isNetworkAvailable(view.getContext())) {
            resetResults();
            progressLayout.setVisibility(View.VISIBLE);
            fetchPage(1);
        } else {
            showRetrySnackbar(R.string.no_internet);
        }
    }

    public final void resetResults() {
        // Emptying the list and notifying the adapter stops the grid from showing or indexing the
        // old results while the new page loads.
        images.clear();
        scrollListener.reset();
        imageAdapter.notifyDataSetChanged();
    }

    public final void showNoInternetDialog() {
        new AlertDialog.Builder(activityRef.get())
                .setMessage("No Internet Connection")
                .setNegativeButton("Ok", PexelsActivity::dismissDialog)
                .show();
    }

    public final void showRetrySnackbar(int messageResId) {
        // Hides both loading indicators so a failed request does not leave a spinner on screen.
        firstLoadingLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        Snackbar.make(imagesRecyclerView, messageResId, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry, this::retryLoad)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public void onBackPressed() {
        // Back from the results view returns to the categories and clears the search box; only
        // back from the categories closes the screen.
        if (imagesRecyclerView.getVisibility() == View.VISIBLE) {
            searchEditText.setText("");
            imagesRecyclerView.setVisibility(View.GONE);
            categoryRecyclerView.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pexels);
        findViewById(R.id.back).setOnClickListener(this::closeActivity);
        activityRef = new WeakReference<>(this);
        imagesRecyclerView = findViewById(R.id.imagesRecycler);
        categoryRecyclerView = findViewById(R.id.categoryRecycler);
        searchEditText = findViewById(R.id.edit_text);
        firstLoadingLayout = findViewById(R.id.firstLoading);
        progressLayout = findViewById(R.id.progressLayout);
        noResultsView = findViewById(R.id.noResults);
        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), categoryImages, categories);
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setOnCategoryClickListener(this::onCategorySelected);
        View searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(this::onSearchClicked);
        images = new ArrayList<>();
        imageAdapter = new PexelsAdapter(getApplicationContext(), images);
        imagesRecyclerView.setAdapter(imageAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        // Pagination uses the same layout manager as the results grid.
        setupPagination(layoutManager);
        imagesRecyclerView.setLayoutManager(layoutManager);
        imageAdapter.setOnItemClickListener(this::onImageSelected);
    }

    public void fetchPage(int page) {
        if (page == 1) {
            firstLoadingLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else {
            firstLoadingLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        // For example, page 2 for "Nature" requests baseUrl +
        // "v1/search/?page=2&per_page=80&query=Nature". Uri.encode escapes spaces and other
        // reserved characters in typed queries.
        String pexelsApiUrl = MyApplication.baseUrl + "v1/search/" + "?page=" + page + "&per_page=" + 80 + "&query=" + Uri.encode(query);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                pexelsApiUrl,
                response -> parseSearchResponse(page, response),
                this::onRequestError
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "YOUR_PEXELS_API_KEY");
                return headers;
            }
        };

        // One queue serves every request of this screen and stops with it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    private void parseSearchResponse(int page, String response) {
        try {

            // Expects a top-level "photos" array. A missing field or a wrong type throws
            // JSONException, which shows the retry snackbar.
            JSONArray hits = new JSONObject(response).getJSONArray("photos");
            final int hitLength = hits.length();
            PexelsImage image;
            for (int i = 0; i < hitLength; i++) {
                JSONObject hit = hits.getJSONObject(i);
                final int id = hit.getInt("id");
                JSONObject imageSrc = hit.getJSONObject("src");
                final String largeUrl = imageSrc.getString("original");
                final String mediumUrl = imageSrc.getString("medium");
                // Keeps the id for the cache file name, the "original" URL for downloading and the
                // "medium" URL for the grid thumbnail.
                image = new PexelsImage(id, largeUrl, mediumUrl);
                // Results are appended, so page 2 follows page 1 in the same list.
                images.add(image);
            }


            // Checks the whole list, not just this page, so an empty page 2 after a full page 1
            // does not show the no-results text.
            if (images.isEmpty()) {
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }
            // Hides whichever indicator fetchPage showed for this page number.
            LinearLayout loadingLayout = page == 1 ? firstLoadingLayout : progressLayout;
            loadingLayout.setVisibility(View.GONE);
            imageAdapter.notifyDataSetChanged();
        } catch (JSONException jsonException) {
            System.out.println(jsonException.getMessage());
            showRetrySnackbar(R.string.error);
        }
    }

    private void onRequestError(VolleyError volleyError) {
        // Network and HTTP failures share the generic error message and the retry action.
        showRetrySnackbar(R.string.error);
        System.out.println(volleyError.getMessage());
    }
}
