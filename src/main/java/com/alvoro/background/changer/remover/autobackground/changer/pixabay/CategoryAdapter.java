/*
 * Shows a fixed set of categories as cards, each pairing a drawable icon loaded through Glide with
 * a text label from the same index of two parallel arrays. A tap on a card is passed to the
 * registered OnCategoryClickListener as the adapter position, and the caller maps that position
 * back to its own arrays. The item count comes from the icons array, so labels must be at least as
 * long.
 */
package com.alvoro.background.changer.remover.autobackground.changer.pixabay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.background.changer.remover.autobackground.changer.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Receives the index of the tapped card in the icons and labels arrays.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    public Context context;
    public int[] icons;
    public String[] labels;

    public OnCategoryClickListener categoryClickListener;


    /**
     * Must be set before any card is tapped, because onItemClick calls the listener without a null
     * check.
     */
    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    public CategoryAdapter(final Context context, final int[] icons, final String[] labels) {
        this.context = context;
        this.icons = icons;
        this.labels = labels;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        // icons and labels are read at the same index, so position 3 yields the fourth icon and
        // the fourth label.
        final int icon = icons[position];
        final String label = labels[position];
        final ImageView categoryIcon = holder.iconView;

        holder.nameView.setText(label);

        // Glide loads the drawable resource id, showing the loadx placeholder and then a thumbnail
        // at a fifth of full size until the full image is ready.
        Glide.with(context)
                .load(icon)
                .thumbnail(0.2f)
                .placeholder(R.drawable.loadx)
                .into(categoryIcon);

        // The lambda captures this bind's position, and each bind of a recycled view replaces the
        // earlier listener.
        holder.cardView.setOnClickListener((v) -> onItemClick(position, v));
    }

    private void onItemClick(int position, View view) {
        categoryClickListener.onCategoryClick(position);
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    /**
     * Holds the card, icon and name views found once in item_category, so binding does not look
     * them up again.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView iconView;
        public TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.mainLayout);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
        }
    }
}
