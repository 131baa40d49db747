/*
 * Shows one sticker pack as a three-column grid and, when a sticker is tapped, hands the host
 * activity a local file path for it. The pack index, name and size travel in the fragment's
 * arguments, which onCreate reads before onViewCreated builds the adapter. A tap looks for
 * stickers/<folder>/<n>.png under the app's files directory; if it exists the activity finishes at
 * once with its path, otherwise a blocking loading dialog shows while Glide fetches the bitmap, a
 * worker thread writes it as PNG, and the main thread then finishes the activity with that path.
 */
package app.stickers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.EntryType;
import app.styles.ImageUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StickerTabFragment extends Fragment {

    /**
     * position is the pack index passed in by newInstance; size is the pack's sticker count and
     * becomes the grid's item count; stickerName is the pack name, used as both the remote and the
     * local folder.
     */
    public int position, size;
    public String stickerName;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StickerTabFragment() {
    }

    /**
     * Values go into the argument Bundle under the keys pos, name and size, which onCreate reads
     * back by the same keys, so they are restored when the framework re-creates the fragment.
     */
    public static StickerTabFragment newInstance(int pos, EntryType entryType) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putString("name", entryType.getName());
        args.putInt("size", entryType.getSize());
        StickerTabFragment fragment = new StickerTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no arguments were set, as when the fragment is built with the
        // empty constructor instead of newInstance.
        position = requireArguments().getInt("pos");
        stickerName = requireArguments().getString("name");
        size = requireArguments().getInt("size");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stickers_tab,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.stickerRecycler);
        StickerAdapter stickerAdapter = new StickerAdapter(size,stickerName);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(stickerAdapter);

        // Every tap goes to downloadSticker, which finishes the host activity with a result once
        // the sticker is stored.
        stickerAdapter.setListener(this::downloadSticker);
    }

    public final void showNoInternetDialog() {
        // Shown only after a failed load with no network detected; its single Ok button just
        // closes it.
        new AlertDialog.Builder(requireActivity()).setMessage("No Internet Connection").setNegativeButton("Ok", StickerTabFragment::dismissDialog).show();
    }

    /**
     * Has the DialogInterface.OnClickListener shape so it can be passed as a method reference.
     */
    public static void dismissDialog(DialogInterface d,int which) {
        d.dismiss();
    }

    private void downloadSticker(String url,String folder, int pos) {
        // The folder name comes from the pack name; mkdirs returns false when the folder already
        // exists, so the printed value does not signal an error.
        File stickerFolder = new File(requireActivity().getFilesDir(), "stickers/" + folder);
        System.out.println(stickerFolder.mkdirs());
        // Named by the 1-based sticker number, matching the remote file: the third sticker of pack
        // cats is saved as files/stickers/cats/3.png.
        File stickerFile = new File(stickerFolder.getAbsolutePath() + "/" + pos + ".png");
        // An existing file is reused as-is and nothing is downloaded.
        if (!stickerFile.exists()) {
            Dialog loading = new Dialog(requireActivity(), R.style.Dialog);
            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (loading.getWindow() != null) {
                loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            loading.setContentView(R.layout.dialog_loading);

            // The user cannot cancel it; only the failure, write-error and success paths dismiss
            // it.
            loading.setCancelable(false);

            TextView dialogText = loading.findViewById(R.id.dialogText);
            dialogText.setText(getString(R.string.loading));

            loading.show();
            // Glide decodes the URL into a Bitmap and calls this target's callbacks on the main
            // thread.
            com.bumptech.glide.Glide.with(requireActivity())
                    .asBitmap()
                    .load(url).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // PNG encoding and disk writes run off the main thread; a new
                            // single-thread executor is created per download and shut down once
                            // the save is queued.
                            ExecutorService service = Executors.newSingleThreadExecutor();
                            Handler handler = new Handler(Looper.getMainLooper());
                            service.execute(() -> saveBitmap(stickerFile, resource, handler, loading));
                            // shutdown does not cancel the queued save; it lets the thread end
                            // once that task finishes.
                            service.shutdown();

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            loading.dismiss();
                            // A toast is shown when a network is available, otherwise the
                            // no-internet dialog.
                            if (ImageUtils.isNetworkAvailable(requireActivity())) {
                                Toast.makeText(requireActivity(), "Download Error", Toast.LENGTH_LONG).show();
                            } else {
                                showNoInternetDialog();
                            }
                        }

                        // Any old file is removed first so a partial earlier write is not kept.
                        // A failed write removes its partial file and delivers no result.
                        private void saveBitmap(File file, Bitmap resource, Handler handler, Dialog loading) {
                            if (file.exists()) {
                                System.out.println(file.delete());
                            }
                            // try-with-resources closes the stream whether or not the write
                            // succeeds; the quality value 100 is ignored for lossless PNG.
                            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                                resource.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                outputStream.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                                file.delete();
                                // This runs on the executor thread, so dialog and toast work is
                                // posted to the main looper.
                                handler.post(() -> {
                                    loading.dismiss();
                                    Toast.makeText(requireActivity(), "Download Error", Toast.LENGTH_LONG).show();
                                });
                                return;
                            }
                            // Reached only after the bitmap was written and the stream closed
                            // without error.
                            handler.post(() -> finishWithResult(loading, file));
                        }

                        private void finishWithResult(Dialog loading, File file) {
                            loading.dismiss();
                            Intent intent = new Intent();
                            // The result carries the saved file's absolute path under the name
                            // extra, the same key the cached branch below uses.
                            intent.putExtra("name", file.getAbsolutePath());
                            requireActivity().setResult(Activity.RESULT_OK, intent);
                            requireActivity().finish();
                        }
                    });
        } else {
            Intent intent = new Intent();
            intent.putExtra("name", stickerFile.getAbsolutePath());
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
        }
    }
}
