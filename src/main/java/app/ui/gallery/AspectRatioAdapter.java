/*
 * Lists aspect-ratio presets from five parallel 20-entry arrays indexed by position: unselected
 * icon, selected icon, label, width and height. selectedIndex marks the highlighted item. A click
 * stores the new index, rebinds every item and reports the preset to the AspectSelectionListener,
 * both as a text label and as width, height and index.
 */
package app.ui.gallery;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.AspectViewHolder> {


    public AspectSelectionListener listener;
    public int selectedIndex;

    /**
     * These arrays are parallel, so each needs one entry per position: getItemCount uses only this
     * array's length, and binding indexes all the others by the same position.
     */
    public int[] unselectedIcons = {R.drawable.original, R.drawable.instapro, R.drawable.instapost, R.drawable.instastory, R.drawable.youtube, R.drawable.fb_post, R.drawable.fbcover, R.drawable.twitterpost, R.drawable.twitterhead,
            R.drawable.ic_5x4, R.drawable.ic_4x5, R.drawable.ic_3x4, R.drawable.ic_4x3, R.drawable.ic_9x16, R.drawable.ic_16x9, R.drawable.a4, R.drawable.ic_3x5, R.drawable.ic_5x3, R.drawable.ic_7x5, R.drawable.wallpaper};

    public int[] selectedIcons = {R.drawable.original1, R.drawable.instapro1, R.drawable.instapost1, R.drawable.instastory1, R.drawable.youtube1, R.drawable.fb_post1, R.drawable.fbcover1, R.drawable.twitterpost1, R.drawable.twitterhead1,
            R.drawable.ic_5x4_1, R.drawable.ic_4x5_1, R.drawable.ic_3x4_1, R.drawable.ic_4x3_1, R.drawable.ic_9x16_1, R.drawable.ic_16x9_1, R.drawable.a4_1, R.drawable.ic_3x5_1, R.drawable.ic_5x3_1, R.drawable.ic_7x5_1, R.drawable.wallpaper1};


    public String[] ratioLabels = {"Original", "IG 1:1", "IG 4:5", "IG Story", "YouTube", "Post", "Cover", "Post", "Header", "5:4", "4:5", "3:4", "4:3", "9:16", "16:9", "A4", "3:5", "5:3", "7:5", "Wallpaper"};
    /**
     * Width and height form one pair per position; for example, position 2 gives 4:5, and position
     * 0 is 0:0.
     */
    public float[] widthRatios =  {0, 1, 4, 9, 177, 191, 262, 191, 3, 5, 4, 3, 4, 9, 16, 7, 3, 5, 7, 9};
    public float[] heightRatios =  {0, 1, 5, 16, 100, 100, 100, 100, 1, 4, 5, 4, 3, 16, 9, 10, 5, 3, 5, 16};


    /**
     * selectedIndex is the position that is first drawn with its selected icon; the one-argument
     * constructor starts at 0.
     */
    public AspectRatioAdapter(int selectedIndex, AspectSelectionListener listener) {


        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }
    public AspectRatioAdapter(AspectSelectionListener listener) {


        this.selectedIndex = 0;
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(AspectViewHolder holder, @SuppressLint({"RecyclerView", "RecyclerView"}) int position) {

        // Built from the float arrays, so position 2 gives "4.0:5.0" rather than the display label
        // "IG 4:5". This string is what onLabelChanged receives.
        String label = widthRatios[position] + ":" + heightRatios[position];
        holder.ratioText.setText(ratioLabels[position]);

        if(selectedIndex == position) {
            holder.image.setImageResource(selectedIcons[position]);

        }
        else {
            holder.image.setImageResource(unselectedIcons[position]);
        }

            // The lambda captures the position from bind time, so a click reports the index this
            // holder was last bound at.
            holder.container.setOnClickListener(view -> {

                selectedIndex = position;
                // Rebinds all items so that the previously selected one switches back to its
                // unselected icon.
                notifyDataSetChanged();
                holder.image.setImageResource(selectedIcons[position]);
                   listener.onLabelChanged(label);

                // For position 2, the listener gets onRatioChanged(4.0, 5.0, 2), after
                // onLabelChanged.
                listener.onRatioChanged(widthRatios[position],heightRatios[position],selectedIndex);
            });
        }


    @Override
    public AspectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aspect_item, parent, false);
        return new AspectViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return unselectedIcons.length;
    }

    public static class AspectViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView ratioText;
        public LinearLayout container;


        public AspectViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.imageView);
            this.ratioText = itemView.findViewById(R.id.ratioValue);
            this.container = itemView.findViewById(R.id.aspectLinear);
        }
    }
}
