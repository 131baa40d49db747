/*
 * Shows a fixed number of shape images bundled as assets under shape/, numbered from 1. The count
 * comes from the constructor, not from the assets, and a tap reports the shape's 0-based adapter
 * position.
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

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {

    public Context context;
    public String folder;
    public ShapeListener listener;
    /**
     * Sets the row count directly; row n loads shape/(n + 1).png.
     */
    public int itemCount;

    public ShapeAdapter(Context context, String folder, int itemCount) {
        this.context = context;
        this.folder = folder;
        this.itemCount = itemCount;
    }

    public void setListener(ShapeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drip, parent, false);

        return new ShapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeViewHolder holder, int position) {
        Glide.with(context).load("file:///android_asset/shape/" + (holder.getAdapterPosition() + 1) + ".png").into(holder.shapeView);
        holder.shapeView.setOnClickListener(view -> onShapeClicked(holder, view));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public static class ShapeViewHolder extends RecyclerView.ViewHolder {
        public ImageView shapeView;

        public ShapeViewHolder(@NonNull View itemView) {
            super(itemView);
            shapeView = itemView.findViewById(R.id.drip);
        }
    }

    public interface ShapeListener{
        void onShapeSelected(int index);
    }


    private void onShapeClicked(ShapeViewHolder holder, View view) {
        // Reports the 0-based position, so the shape drawn from 1.png is reported as 0.
        listener.onShapeSelected(holder.getAdapterPosition());
    }
}
