/*
 * Lets the user pick a background photo from Unsplash. A category tile or a typed query starts a
 * paged search through ApiClient, and the results are appended to the images list that
 * UnsplashAdapter shows in a three-column grid; scrolling requests further pages for the same
 * query. Tapping a photo either returns a file already cached under its id, or downloads it on a
 * worker thread behind a loading dialog. Either way the file URI goes back as the "cropBg" extra
 * with RESULT_OK and the screen finishes. downloadedBytes and downloadSuccess are written on the
 * worker thread and read on the main thread.
 */
package com.alvoro.background.changer.remover.autobackground.changer.unsplash;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.pixabay.CategoryAdapter;

import androidx.appcompat.app.AppCompatActivity;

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

import api.ApiClient;
import api.SearchResponse;
import api.UnsplashPhoto;

public class USPActivity extends AppCompatActivity {
    /**
     * Dialogs are created from this activity reference rather than the application context used
     * for the adapters and layout managers.
     */
    public WeakReference<Activity> activityRef;
    public RecyclerView imageRecycler,categoryRecycler;
    /**
     * The same list instance is handed to UnsplashAdapter, so adding to or clearing it here
     * changes what the grid shows once the adapter is notified.
     */
    public List<UnsplashPhoto> images = new ArrayList<>();
    public UnsplashAdapter imageAdapter;
    /**
     * Set by a category tap or a search, and read again by every later page request, so scrolling
     * continues the same search.
     */
    public String query;
    public LinearLayout firstLoading,progressLayout;
    public EditText searchEditText;
    public TextView noResults;
    public EndlessScrollListener scrollListener;

    public Dialog loadingDialog;



    //Unsplash keywords
    public String[] categories={"Bokeh", "Walls", "Colors", "Pattern","Illustration","Aesthetic","Backgrounds", "Backdrops","Canvas","Abstract", "Nature", "Textures","Graffiti", "Galaxy", "Streets","Places","Vintage","Historic"};
    //Unsplash categories icons
    public int[] categoryIcons={
            R.drawable.bokeh,R.drawable.walls,R.drawable.color,R.drawable.pattern,
            R.drawable.illustration,R.drawable.aesthetic,R.drawable.backgrounds,
            R.drawable.backdrops,R.drawable.canvas,R.drawable.aabstract,
            R.drawable.nature,R.drawable.textures,R.drawable.graffiti,
            R.drawable.galaxy,R.drawable.streets,R.drawable.places,
            R.drawable.vintage,R.drawable.historic
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsplash);

        //Back click
        findViewById(R.id.back).setOnClickListener(this::onBackClick);

        //Ref weakRef
        activityRef = new WeakReference<>(this);

        //Init
         imageRecycler = findViewById(R.id.unsplashRecycler);
         categoryRecycler=findViewById(R.id.categoryRecycler);
         searchEditText = findViewById(R.id.edit_text);
         firstLoading = findViewById(R.id.firstLoading);
         progressLayout = findViewById(R.id.progressLayout);
         noResults = findViewById(R.id.noResults);

        CategoryAdapter categoryAdapter=new CategoryAdapter(getApplicationContext(),categoryIcons,categories);
        categoryRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
        categoryRecycler.setAdapter(categoryAdapter);
        //Handle category clicks here
        categoryAdapter.setOnCategoryClickListener(this:: onCategorySelected);







        //Search
        findViewById(R.id.search).setOnClickListener(this::onSearchClick);

        //Image recycler
        imageAdapter = new UnsplashAdapter(getApplicationContext(), images);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        // The scroll listener must exist before any search runs, because resetList calls
        // scrollListener.reset() at the start of every search.
        setupScrollListener(gridLayoutManager);
        imageRecycler.setLayoutManager(gridLayoutManager);
        imageRecycler.setAdapter(imageAdapter);

        //Handle image click
        imageAdapter.setOnImageClickListener(this::onImageSelected);

    }

    /**
     * pos indexes categories, which runs parallel to categoryIcons; for example pos 2 searches
     * "Colors". The chosen keyword is also written into the search box.
     */
    private void onCategorySelected(int pos){
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            resetList();
            imageRecycler.setVisibility(View.VISIBLE);
            categoryRecycler.setVisibility(View.GONE);
            images.clear();
            query = categories[pos];
            searchEditText.setText(query);
            loadImages(1);
        } else {
            showNoInternetDialog();
        }

    }


    private void onBackClick(View view){
        finish();
    }

    private void onSearchClick(View view){
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            resetList();
            // Swaps the category grid for the results grid only when the categories are showing; a
            // search made from the results view leaves the visibility unchanged.
            if(categoryRecycler.getVisibility()==View.VISIBLE) {
                imageRecycler.setVisibility(View.VISIBLE);
                categoryRecycler.setVisibility(View.GONE);
            }
            images.clear();
            // The typed text is lowercased before searching, and an empty box is sent as an empty
            // query.
            query = searchEditText.getText().toString().toLowerCase();
            loadImages(1);
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Called by the adapter with the photo's download URL and its id, which also serves as the
     * cache file name.
     */
    private void onImageSelected(String imageUrl,String photoId){

        // Photos are cached under their id, so picking a photo that was
        // already downloaded returns it without a network call.
        final File file = new File(getFilesDir(), "/Downloads/unsplash/" + photoId + ".jpg");

        // A cached photo is returned at once, with the same "cropBg" extra that onDownloadFinished
        // sets after a fresh download.
        if (file.exists()) {
            Intent data = new Intent();
            data.putExtra("cropBg", Uri.fromFile(file).toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {

            if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
                startDownload(imageUrl, photoId);
            } else {
                showNoInternetDialog();
            }
        }
    }

    // Bytes downloaded so far in the current download
    public volatile long downloadedBytes = 0;

    // Logs the download progress
    @SuppressLint("DefaultLocale")
    private void updateProgress(int fileSize) {
        // Percentage of the reported content length received so far; for example 51200 of 204800
        // bytes gives 25.
        int progress = (int) (downloadedBytes * 100 / fileSize);
        System.out.println("Progress " + progress);
    }

    /**
     * Set on the worker thread before the completion callback is posted, then read on the main
     * thread in onDownloadFinished.
     */
    public boolean downloadSuccess;
    // Method to start the file download
    public void startDownload(String imageUrl, String filename) {
        // Creates a new single-thread executor for each download. Calling shutdown right after
        // execute still lets the queued task run, and the thread ends when it finishes.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // Show the loading dialog
        loadingDialog = new Dialog(activityRef.get(), R.style.Dialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        // The dialog cannot be cancelled, so only onDownloadFinished dismisses it.
        loadingDialog.setCancelable(false);
        
        // Transparent dialog background
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView dialogText = loadingDialog.findViewById(R.id.dialogText);
        dialogText.setText(getString(R.string.downloading));
        // Show the dialog
        loadingDialog.show();


        // Network and file I/O run off the main thread; the handler carries the result back to the
        // main looper.
        executorService.execute(() -> {

            downloadFile(imageUrl,filename, handler);
        });
        executorService.shutdown();
    }

    private void downloadFile(String imageUrl, String filename, Handler handler) {

        try {
            URL url = new URL(imageUrl);
            // This connection is used only to read the content length; the bytes themselves are
            // read through a separate url.openStream() call.
            URLConnection connection = url.openConnection();
            connection.connect();

            File appDir = new File(getFilesDir(), "/Downloads/unsplash/");
            // mkdirs returns false when the folder already exists, so the printed value does not
            // by itself mean a failure.
            boolean created = appDir.mkdirs();
            System.out.println(created);
            // Get the file size
            int fileSize = connection.getContentLength();


            downloadedBytes = 0;
            // Try-with-resources closes both streams even when a read or write throws, before the
            // outer catch records the failure.
            try (InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream outputStream = new FileOutputStream(appDir.getAbsolutePath()+"/" + filename + ".jpg")) {

                byte[] data = new byte[1024];
                int count;

                while ((count = inputStream.read(data)) != -1) {

                    downloadedBytes += count;
                    // Posts one progress update per chunk of up to 1024 bytes. Each update reads
                    // the shared byte count when it runs, not the count at the time it was posted.
                    runOnUiThread(()->{updateProgress(fileSize);});

                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
            }
            // Download completed
            downloadSuccess=true;

        } catch (Exception e) {
            // Any caught exception, including one partway through writing, leaves downloadSuccess
            // false, so onDownloadFinished deletes the partial file.
            downloadSuccess=false;
            Log.e("Error",String.valueOf(e.getMessage()));
            // Download error
        }

        // Posted after both success and caught failure, so the loading dialog is dismissed in
        // either case.
        handler.post(() -> onDownloadFinished(filename));
    }

    private void onDownloadFinished(String filename) {
        // Dismiss the loading dialog here
        loadingDialog.dismiss();

        File file = new File(getFilesDir(), "/Downloads/unsplash/" + filename + ".jpg");
        // A file left by a failed download is deleted rather than returned, so a later tap on the
        // same photo does not pick up a partial file through the cache check in onImageSelected.
        if (file.exists() && downloadSuccess) {
            Intent data = new Intent();
            data.putExtra("cropBg", Uri.fromFile(file).toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            if (file.exists()) {
                boolean deleted = file.delete();
                System.out.println("Delete " + deleted);
            }
        }
    }

    /**
     * Accepts a LinearLayoutManager; the GridLayoutManager passed from onCreate is a subclass of
     * it.
     */
    public final void setupScrollListener(LinearLayoutManager linearLayoutManager) {
        scrollListener =new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Only pages up to 3 are requested, so one query yields at most three pages of
                // results; beyond that onLoadMore does nothing.
                if(page<=3){
                    progressLayout.setVisibility(View.VISIBLE);
                    loadImages(page);
                }
            }
        };
        imageRecycler.addOnScrollListener(scrollListener);
    }

    /**
     * Used as a method reference for the Ok button of the no-internet dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the results to the category grid, and only a back press from the
        // grid closes the screen. The images list is kept until the next search clears it.
        if(imageRecycler.getVisibility()==View.VISIBLE) {
            searchEditText.setText("");
            imageRecycler.setVisibility(View.GONE);
            categoryRecycler.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
        }else {
            finish();
        }
    }

    public void loadImages(int page) {

        // Page 1 shows the full loader for a new search, while later pages show progressLayout
        // instead; the matching indicator is hidden again when a usable response arrives.
        if (page == 1) {
            firstLoading.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else {
            firstLoading.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        Call<SearchResponse> call = ApiClient.getInstance().getApi().searchPhotos(query, page,27);
        call.enqueue(new Callback<SearchResponse>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                if (response.isSuccessful()) {
                    SearchResponse apiResponse = response.body();
                    if (apiResponse != null) {
                        List<UnsplashPhoto> newImages = apiResponse.getResults();
                        // Results are appended, so page 2 follows page 1 in the same list; both
                        // search paths clear the list before requesting page 1.
                        images.addAll(newImages);

                        // When a response is unsuccessful or its body is null, the loading
                        // indicators stay visible.
                        if(images.isEmpty()){
                            // Because the check runs after appending, the list is empty here only
                            // when no page of the current search has returned any photos.
                            noResults.setVisibility(View.VISIBLE);
                        }else {
                            noResults.setVisibility(View.GONE);
                        }

                        if (page == 1) {
                            firstLoading.setVisibility(View.GONE);
                        } else {
                            progressLayout.setVisibility(View.GONE);
                        }

                        // Refreshes the whole grid after appending; adapter positions map directly
                        // onto the shared list.
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                System.out.println(t.getMessage());
                // On a network failure both loaders are hidden, whichever page was requested, and
                // a short error toast is shown.
                firstLoading.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    public final void showNoInternetDialog() {

        // Built on the activity reference, since an AlertDialog needs an activity context to be
        // shown.
        new AlertDialog.Builder(activityRef.get())
                .setMessage("No Internet Connection")
                .setNegativeButton("Ok", USPActivity::dismissDialog)
                .show();
    }

    /**
     * Called before each new page-1 search. It empties the results, calls reset on the scroll
     * listener and refreshes the grid, so old thumbnails disappear at once.
     */
    public final void resetList() {
        images.clear();
        scrollListener.reset();
        imageAdapter.notifyDataSetChanged();
    }
}
