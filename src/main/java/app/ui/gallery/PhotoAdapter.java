/*
 * Shows each File of a list as a Glide-loaded image and reports clicks by adapter position to an
 * OnItemClickListener. The list is used as given, and the adapter keeps no selection.
 */
package app.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ImageViewHolder> {

    public Context context;
    public List<File> files;

    public OnItemClickListener listener;


    public PhotoAdapter(Context context, List<File> files) {
        this.files = files;
        this.context = context;
    }

    @Override
    public PhotoAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);

        return new PhotoAdapter.ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {


        // Loads by the holder's current adapter position. thumbnail(0.5f) first shows a half-size
        // version while the full image loads, with loadx as the placeholder.
        Glide.with(context)
                .load(files.get(holder.getAdapterPosition()))
                .placeholder(R.drawable.loadx)
                .thumbnail(0.5f)
                .into(holder.image);


        holder.image.setOnClickListener(view -> {

            // Reports the position at click time, which follows later inserts or removals. The
            // listener must be set before any click.
            listener.onItemClick(holder.getAdapterPosition());
        });
    }


    public void setOnItemClickListener(OnItemClickListener listener) {

        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        // files must not be null; an empty list shows no items.
        return files.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;


        public ImageViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.galleryItem);
        }
    }
}
