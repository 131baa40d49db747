/*
 * Shows PexelsImage items in a RecyclerView, loads each one's medium-size URL with Glide, and
 * reports taps through ItemClickListener. The list is the one owned by PexelsActivity, which
 * changes it in place and calls notifyDataSetChanged, so getItemCount reads the current size on
 * each call.
 */
package com.alvoro.background.changer.remover.autobackground.changer.pexels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.util.List;

import models.PexelsImage;

public class PexelsAdapter extends RecyclerView.Adapter<PexelsAdapter.ImageViewHolder> {

    public List<PexelsImage> images;
    public Context context;
    public ItemClickListener itemClickListener;

    public PexelsAdapter(Context context, List<PexelsImage> images) {
        this.context = context;
        this.images = images;
    }

    private void handleClick(PexelsImage image, View view) {
        // Passes the original URL and the id to the listener, which must be set before the first
        // tap.
        itemClickListener.onItemClick(image.getOriginalUrl(), image.getId());
    }


    @Override
    public void onBindViewHolder(ImageViewHolder imageViewHolder, int position) {
        PexelsImage image = images.get(position);
        Glide.with(context).load(image.getMediumUrl())
                .thumbnail(0.2f)
                .placeholder(R.drawable.loadx)
                .into(imageViewHolder.imageView);

        // Reattached on every bind because recycled holders move to other positions and must
        // report the image now bound to them.
        imageViewHolder.imageView.setOnClickListener(view -> handleClick(image, view));
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ImageViewHolder viewHolder = new ImageViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.pixabay_image_item, viewGroup, false));
        return viewHolder;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    public interface ItemClickListener {

        void onItemClick(String largeUrl, int id);
    }
}
