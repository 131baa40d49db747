/*
 * Grid adapter for one sticker folder: the item count is fixed at construction, each cell loads
 * sticker number position+1 from the remote folder with Glide, and a tap hands that sticker's URL,
 * folder and number to the registered listener.
 */
package app.stickers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    /**
     * Items are numbered 1..itemCount; no list backs them, so this count alone decides how many
     * files are requested.
     */
    public final int itemCount;
    public final String folder;
    public OnStickerSelectedListener listener;

    public StickerAdapter(int itemCount,String folder) {
        this.itemCount = itemCount;
        this.folder = folder;
    }

    @NonNull
    @Override
    public StickerAdapter.StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frame_item, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerAdapter.StickerViewHolder holder, int position) {
        // For folder cats at adapter position 2 this gives stickersUrl + cats/3.png, so numbering
        // starts at 1.
        String url = MyApplication.stickersUrl.concat(folder).concat("/") + (holder.getAdapterPosition() + 1) + ".png";
        System.out.println("sticker_url  " + url);
        // A half-size thumbnail is shown first, with the loadx drawable until any image arrives.
        com.bumptech.glide.Glide.with(holder.itemView.getContext())
                .load(url)
                .thumbnail(0.5f)
                .placeholder(R.drawable.loadx)
                .into(holder.imageView);
        
        // The listener is called without a null check, so setListener must run before the first
        // tap.
        holder.imageView.setOnClickListener((v) -> {
            listener.onStickerSelected(url,folder, holder.getAdapterPosition() + 1);
        });
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(String url,String folder, int position);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.background);
        }
    }

}
