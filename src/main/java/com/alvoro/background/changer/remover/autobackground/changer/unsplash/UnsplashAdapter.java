/*
 * Binds the list of Unsplash photos to grid items, loading each thumbnail with Glide, and reports
 * taps to the single listener that the activity sets. The list is kept by reference, not copied,
 * so the activity changes it and then calls the notify methods.
 */
package com.alvoro.background.changer.remover.autobackground.changer.unsplash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.util.List;

import api.UnsplashPhoto;

public class UnsplashAdapter extends RecyclerView.Adapter<UnsplashAdapter.ImageViewHolder> {
    public List<UnsplashPhoto> images;
    public Context context;
    public UnsplashAdapter.OnImageClickListener listener;

    public UnsplashAdapter(Context context, List<UnsplashPhoto> images) {
        this.context = context;
        this.images = images;
    }

    @NonNull
    @Override
    public UnsplashAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pixabay_image_item, parent, false);
        return new UnsplashAdapter.ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull UnsplashAdapter.ImageViewHolder holder, int position) {
        // Each bind loads the photo's thumbnail URL, while a tap passes the separate download URL.
        // The placeholder shows until the thumbnail arrives, and rebinding a recycled holder
        // replaces its click listener with one for the new photo.
        UnsplashPhoto image = images.get(holder.getLayoutPosition());

        // Bind the image data to the ImageView
        Glide.with(context).load(image.getUrls().getThumbUrl()).placeholder(R.drawable.loadx).centerCrop().into(holder.imageView);

        // Set click listeners
        holder.imageView.setOnClickListener(view -> onItemClick(image,view));

    }

    private void onItemClick(UnsplashPhoto image, View view) {
        // Passes the download URL as imageUrl and the id as filename, matching
        // onImageSelected(imageUrl, photoId) in USPActivity. Throws if no listener has been set.
        listener.onImageClick(image.getUrls().getDownloadUrl(),image.getId());
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    // Define the click listener interface
    public interface OnImageClickListener {
        void onImageClick(String imageUrl,String filename);

    }

    // Set the click listener
    public void setOnImageClickListener(UnsplashAdapter.OnImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the ImageView once when the holder is created, so binding does not repeat the
     * findViewById call.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.imageView);
        }
    }
}
