/*
 * Lists every image of one BackgroundPack, loading each with Glide from the remote "dual" folder
 * named after the pack. The pack's aspect ratio picks the placeholder and error drawables, and the
 * compactLayout flag picks one of two item layouts. A tap reports the 1-based image number that
 * also names the file.
 */
package app.ui.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BackgroundPack;

import com.bumptech.glide.Glide;
import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;

public class DualBackgroundAdapter extends RecyclerView.Adapter<DualBackgroundAdapter.DualImageViewHolder> {

    public BackgroundPack pack;
    public ItemClickListener listener;
    /**
     * True inflates item_dbg and false inflates item_dbg2; the flag is set only in the
     * constructor.
     */
    public boolean compactLayout;

    public DualBackgroundAdapter(BackgroundPack pack, boolean compactLayout) {
        this.pack = pack;
        this.compactLayout = compactLayout;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DualImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (compactLayout) {
            return new DualImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dbg, parent, false));
        }
        return new DualImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dbg2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DualImageViewHolder holder, int position) {
        // Only the exact string "1:1" selects the square loading drawables; any other ratio uses
        // loadx2 and loade2.
        if (pack.getAspectRatio().equals("1:1")) {
            // Files are numbered from 1: for a pack named p, position 0 loads baseUrl +
            // "dual/p/1.jpg", and thumbnail(0.5f) shows a half-size version first.
            Glide.with(holder.backgroundView.getContext()).load(MyApplication.baseUrl + "dual/" + pack.getName() + "/" + (position + 1) + ".jpg").
                    thumbnail(0.5f).
                    placeholder(R.drawable.loadx).
                    error(R.drawable.loade).
                    into(holder.backgroundView);
        } else {
            Glide.with(holder.backgroundView.getContext()).load(MyApplication.baseUrl + "dual/" + pack.getName() + "/" + (position + 1) + ".jpg").
                    thumbnail(0.5f).
                    placeholder(R.drawable.loadx2).
                    error(R.drawable.loade2).
                    into(holder.backgroundView);
        }
        // position is captured when the row is bound.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
    }

    @Override
    public int getItemCount() {
        // The count comes from the pack, so the requested files run from 1.jpg up to getCount() +
        // ".jpg".
        return pack.getCount();
    }

    public static class DualImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundView;

        public DualImageViewHolder(@NonNull View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.background);
        }
    }
    public interface ItemClickListener{
        void onItemClick(int position);
    }
    
    /**
     * Adds 1 so the listener receives the number used in the file name; position 2 reports 3.
     */
    private void onItemClicked(int position, View view) {
        listener.onItemClick(position + 1);
    }
}
