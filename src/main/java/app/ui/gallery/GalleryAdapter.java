/*
 * Shows local image files, each with a delete button, loading the File directly with Glide. Both
 * the image and the button report the holder's layout position at tap time. The adapter never
 * changes files itself, so whoever handles a delete must update the list and notify the adapter.
 */
package app.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    public android.content.Context context;
    public List<File> files;
    public GalleryListener listener;

    public GalleryAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    public void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        // The file is looked up by getLayoutPosition, which equals position during binding; loadx
        // shows until the file decodes.
        Glide.with(context).load(files.get(holder.getLayoutPosition())).placeholder(R.drawable.loadx).thumbnail(0.5f).into(holder.imageView);
        // Click listeners are replaced on every bind, so a recycled holder drops those of the item
        // it showed before.
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(holder, view));
        holder.imageView.setOnClickListener(view -> onSelectClicked(holder, view));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView deleteButton;

        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.galleryItem);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }
    public interface GalleryListener{
        void onItemSelected(int position);

        void onItemDelete(int position);
    }


    /**
     * The layout position is read at tap time, so a row shifted by an earlier delete reports where
     * it now sits.
     */
    private void onDeleteClicked(GalleryViewHolder holder,View v) {
        listener.onItemDelete(holder.getLayoutPosition());
    }
    /**
     * Uses the same lookup as delete, so select and delete on one row report the same index.
     */
    private void onSelectClicked(GalleryViewHolder holder,View view) {
        listener.onItemSelected(holder.getLayoutPosition());
    }

}
