/*
 * Shows a horizontal strip of swatches from an array of colour strings and keeps at most one
 * swatch highlighted. A click moves the highlight by refreshing only the old and new rows, then
 * reports the parsed colour int. clearSelection lets an outside owner remove the highlight.
 */
package app.ui.gallery;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    
    public ColorSelectListener listener;
    /**
     * -1 means no swatch is highlighted; any other value is an index into colors.
     */
    public int selectedIndex = -1;
    
    public String[] colors;
    
    public ColorAdapter(String[] colors) {
        this.colors = colors;
    }
    
    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Color.parseColor turns "#ffffff" into the int 0xFFFFFFFF; a string it cannot parse
        // throws IllegalArgumentException while the row binds.
        holder.view.setBackgroundColor(Color.parseColor(colors[position]));
        holder.view.setOnClickListener(view -> onColorClicked(position, view));

        if (position == selectedIndex) {
            holder.cardView.setBackgroundResource(R.drawable.bg_select);
        } else {
            // Resetting the background on every other row stops a recycled holder from keeping the
            // highlight drawable.
            holder.cardView.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout cardView;
        public ImageView view;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.bgCard);
            view = itemView.findViewById(R.id.bgView);
        }
    }
    public interface ColorSelectListener{
        void onColorSelected(int color);
    }
    
    
    /**
     * Only the previous and new rows are rebound; the listener must be set, as it is called
     * without a null check.
     */
    private void onColorClicked(int position, View view) {
        notifyItemChanged(selectedIndex);
        selectedIndex = position;
        notifyItemChanged(position);

        listener.onColorSelected(Color.parseColor(colors[position]));


    }

    /**
     * notifyDataSetChanged rebinds every row, so the old highlight disappears wherever it was.
     */
    public void clearSelection() {
        selectedIndex = -1;
        notifyDataSetChanged();
    }
}
