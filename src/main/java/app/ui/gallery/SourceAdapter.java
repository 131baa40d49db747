/*
 * Lists a fixed set of image sources, each drawn from the icon and label arrays at the same index,
 * and passes the clicked position to an OnSourceClickListener. The adapter keeps no selection.
 */
package app.ui.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceViewHolder> {

    /**
     * icons and labels are parallel: index 0 is "No BG" with nobg_icon, and index 5 is "Downloads"
     * with download_icon. Adding a source needs an entry in both arrays.
     */
    public int[] icons = {
            R.drawable.nobg_icon,
            R.drawable.gallery_icon,
            R.drawable.px_icon,
            R.drawable.pe_icon,
            R.drawable.unsplash_icon,
            R.drawable.download_icon
    };

    public String[] labels = {
            "No BG", "Gallery", "Pixabay", "Pexel", "Unsplash", "Downloads"
    };

    public interface OnSourceClickListener {
        /**
         * Receives the index into these arrays, from 0 to 5.
         */
        void onSourceSelected(int position);
    }

    public OnSourceClickListener listener;


    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new SourceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other, parent, false));
    }



    @Override
    public void onBindViewHolder(SourceViewHolder holder, int position) {

        holder.icon.setImageResource(icons[position]);

        holder.label.setText(labels[position]);


        holder.card.setOnClickListener(view -> {

            // The position captured at bind time is passed on. setOnSourceClickListener must be
            // called first, because the listener is used without a null check.
            listener.onSourceSelected(position);

        });


    }

    public void setOnSourceClickListener(OnSourceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count follows icons, so labels must be at least as long.
        return icons.length;
    }

    public static class SourceViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public CardView card;

        public SourceViewHolder(View itemView) {
            super(itemView);

            this.card = itemView.findViewById(R.id.select);
            this.icon = itemView.findViewById(R.id.icon);
            this.label = itemView.findViewById(R.id.name);
        }
    }
}
