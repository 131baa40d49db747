/*
 * Shows colour swatches from two parallel int arrays, filling swatch i with colors[i] and tinting
 * its check icon with tintColors[i]. Taps report only the position. The adapter keeps no selection
 * state, so the listener decides what a tap changes.
 */
package app.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.SwatchViewHolder> {
    
    public android.content.Context context;
    public int[] colors;
    /**
     * The row count comes from this array, so colors must be at least as long as tintColors or
     * binding throws ArrayIndexOutOfBoundsException.
     */
    public int[] tintColors;
    public SwatchListener listener;
    
    public ColorPaletteAdapter(Context context, int[] colors, int[] tintColor) {
        this.context = context;
        this.colors = colors;
        this.tintColors = tintColor;
    }
    
    public void setListener(SwatchListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SwatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item, parent, false);
        return new SwatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchViewHolder holder, int position) {
        holder.colorView.setBackgroundColor(colors[position]);
        // setColorFilter tints the icon image with the given ARGB int.
        holder.checkIcon.setColorFilter(tintColors[position]);
        // Only the colour view is clickable, and the position is captured when the row is bound.
        holder.colorView.setOnClickListener(view-> onSwatchClicked(position,view));
    }

    @Override
    public int getItemCount() {
        return tintColors.length;
    }

    public static class SwatchViewHolder extends RecyclerView.ViewHolder {
        public View colorView;
        public ImageView checkIcon;
        public SwatchViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.colorView1);
            checkIcon = itemView.findViewById(R.id.circle);
        }
    }
    public interface SwatchListener{
        void onSwatchSelected(int position);
    }
    
    
    /**
     * setListener must be called before the first tap, since the listener is called without a null
     * check.
     */
    private void onSwatchClicked(int position, View view) {
        listener.onSwatchSelected(position);
    }
}
