/*
 * Shows a list of image files and reports the tapped File itself rather than its index. Each row
 * is loaded with Glide from its File, with a small thumbnail shown while the full image decodes.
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

import java.io.File;
import java.util.ArrayList;

public class PixabayAdapter extends RecyclerView.Adapter<PixabayAdapter.PixabayViewHolder> {

    public android.content.Context context;
    public ArrayList<File> files;
    public FileSelectListener listener;

    public PixabayAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PixabayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new PixabayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pixabay_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PixabayViewHolder holder, int position) {
        // thumbnail(0.2f) first shows a preview at 20% of the full size.
        Glide.with(context).load(files.get(position)).thumbnail(0.2f).placeholder(R.drawable.loadx).into(holder.imageView);
        // position is captured at bind time, so it is the index the row had when last bound.
        holder.imageView.setOnClickListener(view -> onImageClicked(position,view));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class PixabayViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PixabayViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
    public interface FileSelectListener{
        void onFileSelected(File file);
    }
    
    
    private void onImageClicked(int position,View view) {
        // files is read at tap time with that captured index, so the list must still hold that
        // index and the listener must already be set.
        listener.onFileSelected(files.get(position));
    }
}
