/*
 * Displays a list of PixabayImage results in a RecyclerView, loading each preview URL through
 * Glide. The adapter keeps the caller's list reference, so the owner adds or clears items and then
 * makes the matching notify calls. A tap resolves a full-size URL, the large image when present or
 * else the web format one, and passes it with the image id to the registered OnImageClickListener.
 */
package com.alvoro.background.changer.remover.autobackground.changer.pixabay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.util.List;

import api.PixabayImage;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Receives the chosen download URL and the id of the tapped image.
     */
    public interface OnImageClickListener {
        void onImageClick(String url, int id);
    }

    public OnImageClickListener clickListener;

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }


    public List<PixabayImage> images;
    public Context context;

    public ImageAdapter(final Context context, final List<PixabayImage> images) {
        this.context = context;
        this.images = images;
    }

    private void onItemClick(PixabayImage image, View view) {
        // prefer the large image, fall back to the web format one
        String url = image.getLargeImageURL();
        if (url == null) {
            url = image.getWebformatURL();
        }
        // The listener must be set before the first tap, because it is called without a null
        // check.
        clickListener.onImageClick(url, image.getId());
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        final PixabayImage image = images.get(position);

        // Only the preview URL is loaded in the grid, and the larger URLs are used only on a tap.
        // thumbnail(0.6f) shows a version at 60% of full size first.
        Glide.with(context)
                .load(images.get(position).getPreviewURL())
                .thumbnail(0.6f)
                .placeholder(R.drawable.loadx)
                .into(holder.imageView);
        // The image object is captured rather than the position, so the click reports the image
        // this view was last bound to.
        holder.imageView.setOnClickListener((v) -> onItemClick(image, v));
    }

    @Override
    public ImageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pixabay_image_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so the count grows as the activity appends pages.
        return images.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }


}
