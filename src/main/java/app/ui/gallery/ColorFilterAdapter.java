/*
 * Shows one thumbnail per entry of a fixed array of color matrix filters, each drawing the same
 * source bitmap through its own filter, and tracks one selected entry. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder. A tap runs onEffectClicked, which moves
 * selectedPosition, rebinds the old and new items so the highlight moves, and hands the chosen
 * filter to the FilterListener. The item count is the array length, so adding or removing a matrix
 * changes the list with no other edits.
 */
package app.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.background.changer.remover.autobackground.changer.R;

public class ColorFilterAdapter extends RecyclerView.Adapter<ColorFilterAdapter.EffectViewHolder> {
    /**
     * Used only as the Glide request context when binding.
     */
    public Context context;
    /**
     * Source image loaded into every item; items differ only by the filter applied on top.
     */
    public Bitmap bitmap;
    /**
     * Adapter position of the highlighted item; it starts at 0, the identity matrix, so the
     * unfiltered image is selected first.
     */
    public int selectedPosition = 0;
    public FilterListener listener;

    /**
     * Must be called before any item is tapped: onEffectClicked calls the listener without a null
     * check, so a tap with no listener throws NullPointerException.
     */
    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public interface FilterListener {
        /**
         * Receives the filter object held in the array itself, the same instance the thumbnail
         * uses.
         */
        void onFilterSelected(ColorMatrixColorFilter filter);
    }

    public ColorFilterAdapter(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /**
     * Each 4x5 matrix maps a pixel row by row as out = a*R + b*G + c*B + d*A + e, for R, G, B, A
     * in that order, with results clamped to 0..255. For example, grayscale turns pure red
     * (255,0,0) into about 54 in every channel (0.213*255). The alpha row -0.213, -0.715, -0.072
     * with offset 255 makes white transparent (255-255=0) and black opaque. The 3.2 matrix takes a
     * channel of 100 to 320, clamped to 255. Array order is display order.
     */
    public ColorMatrixColorFilter[] filters = {

            // 1. No Effect (Original)
            new ColorMatrixColorFilter(new float[]{
                    1, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, 1, 0
            }),

            // 2. Grayscale
            new ColorMatrixColorFilter(new float[]{
                    0.213f, 0.715f, 0.072f, 0, 0,
                    0.213f, 0.715f, 0.072f, 0, 0,
                    0.213f, 0.715f, 0.072f, 0, 0,
                    0, 0, 0, 1, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    1, 0, 0, 0, -60,
                    0, 1, 0, 0, -60,
                    0, 0, 1, 0, -90,
                    0.213f, 0.715f, 0.072f, 0, 255
            }),

            new ColorMatrixColorFilter(new float[]{
                    1, 0, 0, 0, -60,
                    0, 1, 0, 0, -60,
                    0, 0, 1, 0, -90,
                    -0.213f, -0.715f, -0.072f, 0, 255
            }),

            new ColorMatrixColorFilter(new float[]{
                    1, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 90,
                    0.213f, 0.715f, 0.072f, 0, 255
            }),

            new ColorMatrixColorFilter(new float[]{
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    1, 0, 0, 0, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    1.375f, 0, 0, 0, 0,
                    0, 1.390625f, 0, 0, 0,
                    0, 0, 1.1640625f, 0, 0,
                    0, 0, 0, 1.6796875f, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    1.5234375f, 0, 0, 0, 0,
                    0, 0.59375f + 0.609375f, 0, 0, 0,
                    0, 0, 1.015625f, 0, 0,
                    0, 0, 0, 0.640625f + 0.640625f, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    1.0390625f, 0, 0, 0, 0,
                    0, 0.59375f + 0.7734375f, 0, 0, 0,
                    0, 0, 1.5f, 0, 0,
                    0, 0, 0, 0.3125f + 1.1796875f, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    1.5625f, 0, 0, 0, 0,
                    0, 1.565625f, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, 0.9609375f + 0.5625f, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    0.9609375f, 0, 0, 0, 0,
                    0, 0.7578125f + 0.859375f, 0, 0, 0,
                    0, 0, 0.53125f + 0.875f, 0, 0,
                    0, 0, 0, 0.296875f + 0.5078125f, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    0.7109375f, 0, 0, 0, 0,
                    0, 0.265625f + 1.078125f, 0, 0, 0,
                    0, 0, 1.35625f, 0, 0,
                    0, 0, 0, 1.9921875f, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    1.0703125f, 0, 0, 0, 0,
                    0, 0.609375f + 0.640625f, 0, 0, 0,
                    0, 0, 1.140625f, 0, 0,
                    0, 0, 0, 0.4921875f + 0.921875f, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    1.1953125f, 0, 0, 0, 0,
                    0, 0.328125f + 0.34375f, 0, 0, 0,
                    0, 0, 0.25f + 0.1484375f, 0, 0,
                    0, 0, 0, 0.46875f + 0.2578125f, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    1.1953125f, 0, 0, 0, 0,
                    0, 0.328125f + 0.34375f, 0, 0, 0,
                    0, 0, 0.25f + 0.1484375f, 0, 0,
                    0, 0, 0, 1.3046875f + 0.5625f, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    0.5f, 0, 0, 0, 0,
                    0, 0.2f, 0, 0, 0,
                    0, 0, -1.8f, 0, 0,
                    -1f, 0, 0, 1, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    3.2f, 0, 0, 0, 0,
                    0, 3.2f, 0, 0, 0,
                    0, 0, 3.2f, 0, 0,
                    0, 0, 0, 1, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    1.5f, 0, 0, 0, 0,
                    0, 1.5f, 0, 0, 0,
                    0, 0, 1.5f, 0, 0,
                    0, 0, 0, 1, 0
            }),

            new ColorMatrixColorFilter(new float[]{
                    2, 0, 0, 0, 0,
                    0, 2, 0, 0, 0,
                    0, 0, 2, 0, 0,
                    0, 0, 0, .5F, 0
            }),

            // Only the first 20 values are used by the color matrix
            new ColorMatrixColorFilter(new float[]{
                    2, 0, 0, 0, 0,
                    0, 2, 0, 0, 0,
                    0, 0, 2, 0, 0,
                    0, 0, 0, 1, 0,
                    -0.1f, -0.1f, -0.1f, 0, 1
            }),

            new ColorMatrixColorFilter(new float[]{
                    0, 0, 0, 0, 60,
                    0, 0, 0, 0, 60,
                    0, 0, 0, 0, 90,
                    -0.213f, -0.715f, -0.072f, 0, 255
            }),

            new ColorMatrixColorFilter(new float[]{
                    1, 0, 0, 0, -60,
                    0, 1, 0, 0, -60,
                    0, 0, 1, 0, -90,
                    0, 0, 0, 1, 0
            })
    };

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is
        // passed only so layout params resolve.
        return new EffectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {

        // Glide shows a half-size thumbnail first, then the full load; the color filter sits on
        // the ImageView, so it covers whatever Glide puts in.
        Glide.with(context)
                .load(bitmap)
                .thumbnail(0.5f)
                .into(holder.effectImage);

        // Set on every bind because a recycled view still carries the filter of the item it showed
        // before.
        holder.effectImage.setColorFilter(filters[holder.getAdapterPosition()]);
        // The lambda keeps the bind-time position, which onEffectClicked uses to rebind the newly
        // selected item.
        holder.effectImage.setOnClickListener((view) -> onEffectClicked(holder,position,view));

        // Card highlight effect
        if (position == selectedPosition) {
            holder.effectCard.setBackgroundResource(R.drawable.bg_select);
        } else {
            // Clearing is needed because a recycled holder may still show the highlight of a
            // previously selected item.
            holder.effectCard.setBackground(null);
        }
    }

    /**
     * Finds the image and card views once per holder, so binding does no view lookups.
     */
    public static class EffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView effectImage;
        public FrameLayout effectCard;

        public EffectViewHolder(View itemView) {
            super(itemView);

            effectImage = itemView.findViewById(R.id.effectView);
            effectCard = itemView.findViewById(R.id.effectCard);
        }
    }

    @Override
    public int getItemCount() {
        // One item per matrix: 22 with the array as written.
        return filters.length;
    }

    /**
     * Example: with item 0 selected, tapping item 5 saves old = 0, rebinds item 0 without the
     * highlight, sets selectedPosition to 5, rebinds item 5 with bg_select, then reports
     * filters[5].
     */
    private void onEffectClicked(ColorFilterAdapter.EffectViewHolder holder, int position, View view) {
        int old = selectedPosition;
        // old is read before selectedPosition is overwritten; the rebind runs later, by which time
        // selectedPosition holds the new value, so the old item drops its highlight.
        this.notifyItemChanged(old);

        selectedPosition = holder.getAdapterPosition();

        // Tapping the already selected item notifies the same position twice and it stays
        // highlighted.
        this.notifyItemChanged(position);

        // Notify the listener about the selection
        listener.onFilterSelected(filters[holder.getAdapterPosition()]);
    }
}
