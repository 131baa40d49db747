/*
 * Shows the numbered background images of one BackgroundCategory, loaded by Glide from URLs under
 * MyApplication.backgroundsUrl, and tracks one selected position. A click moves the selection and
 * rebinds the old and new items, so only the new one shows the check mark and highlight frame. It
 * then passes the image number, folder and full-size URL to the OnBackgroundClickListener.
 */
package app.ui.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;
import com.alvoro.background.changer.remover.autobackground.changer.R;

import app.model.BackgroundCategory;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {


    public OnBackgroundClickListener listener;

    /**
     * -1 means no item is selected; clearSelection resets the field to this value.
     */
    public int selectedPosition = -1;
    public BackgroundCategory category;

    public Context context;

    public BackgroundAdapter(Context context, BackgroundCategory category) {

        this.context = context;
        this.category = category;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bg, parent, false);
        return new BackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, @SuppressLint({"RecyclerView", "RecyclerView"}) int position) {
        // Images are numbered from 1. Position 0 of folder f loads backgroundsUrl + "f/ic1.jpg",
        // while a click on it reports "f/1.jpg" and number 1.
        Glide.with(context)
                .load(MyApplication.backgroundsUrl+category.getFolderName()+"/ic" + (position + 1) + ".jpg")
                .placeholder(R.drawable.loadx)
                .error(R.drawable.loade)
                .into(holder.image);

        holder.image.setOnClickListener(v -> {
            // Rebinding the old position first clears its check mark, then the new position is
            // rebound to show it.
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
            // setOnItemClickListener must be called before any click, because the listener is used
            // here without a null check.
            listener.onBackgroundSelected(position + 1,category.getFolderName(),MyApplication.backgroundsUrl+category.getFolderName()+"/" + (position + 1) + ".jpg");
        });

        // Both branches set the check mark and the frame, because recycled holders may still show
        // another item's selection.
        if (position == selectedPosition) {
            holder.checkMark.setVisibility(View.VISIBLE);
           holder.frame.setBackgroundResource(R.drawable.bg_select);

        } else {
            holder.checkMark.setVisibility(View.GONE);
            holder.frame.setBackground(null);
        }
    }



    @Override
    public int getItemCount() {
        // There is one item per image counted by the category, so positions 0 to count-1 map to
        // images 1 to count.
        return category.getCount();
    }
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public ImageView image,checkMark;
        public FrameLayout frame;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.background);

            this.checkMark = itemView.findViewById(R.id.cropView);
            this.frame = itemView.findViewById(R.id.bgCard);
        }
    }

    public void setOnItemClickListener(OnBackgroundClickListener listener) {

        this.listener = listener;
    }

    public interface OnBackgroundClickListener {
        void onBackgroundSelected(int number,String folderName,String path);
    }

}
