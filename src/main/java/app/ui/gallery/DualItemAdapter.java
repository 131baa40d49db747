/*
 * Shows the images of one BackgroundPack in a strip, fetching image n with Glide from baseUrl +
 * "dual/" + pack name + "/" + n + ".jpg". The pack's aspect ratio selects the loading and error
 * drawables. A tap reports the 1-based image number, so it matches the file name.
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

public class DualItemAdapter extends RecyclerView.Adapter<DualItemAdapter.DualItemViewHolder> {
    
    public DualItemListener listener;
    public BackgroundPack pack;
    public DualItemAdapter(BackgroundPack pack) {
        this.pack = pack;
    }
    
    public void setListener(DualItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DualItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DualItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dual_bg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DualItemViewHolder holder, int position) {
        // "1:1" selects loadx and loade; every other ratio string selects loadx2 and loade2.
        if (pack.getAspectRatio().equals("1:1")) {
            // Position 0 loads 1.jpg and position 4 loads 5.jpg; the half-size thumbnail shows
            // while the full image loads.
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

        // The holder is captured instead of the bound position, so the index is read when the tap
        // happens.
        holder.backgroundView.setOnClickListener(view -> onItemClicked(holder,view));

    }

    @Override
    public int getItemCount() {
        // getCount sets how many numbered files are requested.
        return pack.getCount();
    }

    public static class DualItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundView;

        public DualItemViewHolder(@NonNull View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.background);
        }
    }

    public interface DualItemListener{
        void onItemSelected(int position);
    }
    
    
    /**
     * Adding 1 turns adapter position 0 into image 1; if the holder has no adapter position,
     * getAdapterPosition returns NO_POSITION (-1) and the listener receives 0.
     */
    private void onItemClicked(DualItemViewHolder holder,View view) {
        listener.onItemSelected(holder.getAdapterPosition() +1);
        
        
    }
}
