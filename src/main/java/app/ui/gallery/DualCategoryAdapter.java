/*
 * Shows one row per BackgroundPack, each with a capitalised title, a horizontal DualItemAdapter of
 * the pack's images and a "see all" view. Item taps become the pack's name and aspect ratio plus
 * the image number from DualItemAdapter, while "see all" taps report the row index. Both handlers
 * look up the row through getAdapterPosition at tap time rather than using the bound position.
 */
package app.ui.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BackgroundPack;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.util.ArrayList;

public class DualCategoryAdapter extends RecyclerView.Adapter<DualCategoryAdapter.DualCategoryViewHolder> {

    public ArrayList<BackgroundPack> packs;
    public DualCategoryListener listener;

    public DualCategoryAdapter(ArrayList<BackgroundPack> packs) {
        this.packs = packs;
    }

    public void setListener(DualCategoryListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DualCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dual_category, parent, false);
        return new DualCategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DualCategoryViewHolder holder, int position) {
        // During binding getAdapterPosition matches position.
        String categoryTitle = packs.get(holder.getAdapterPosition()).getName();
        // Upper-cases only the first character, so "nature" becomes "Nature"; a pack name must be
        // non-empty, since substring(0, 1) throws on an empty string.
        String categoryName = categoryTitle.substring(0, 1).toUpperCase() + categoryTitle.substring(1);
        holder.titleView.setText(categoryName);
        // A new child adapter is built on every bind, so a recycled row shows this pack's images.
        DualItemAdapter itemAdapter = new DualItemAdapter(packs.get(holder.getAdapterPosition()));
        holder.itemsRecycler.setLayoutManager(new LinearLayoutManager(holder.titleView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        holder.itemsRecycler.setAdapter(itemAdapter);
        // The index arriving here is already 1-based, because DualItemAdapter adds 1 before
        // calling back.
        itemAdapter.setListener(index -> onPackItemClicked(holder,index));

        holder.seeAllView.setOnClickListener(view->onSeeAllClicked(holder,view));


    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    public static class DualCategoryViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView itemsRecycler;
        public TextView titleView;
        public TextView seeAllView;

        public DualCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            itemsRecycler = itemView.findViewById(R.id.dualRecycler);
            titleView = itemView.findViewById(R.id.categoryName);
            seeAllView = itemView.findViewById(R.id.seeAll);
        }
    }
    public interface DualCategoryListener{
        void onPackSelected(String packName, String aspect,int index);
        void onSeeAllClicked(int packIndex);
    }
    
    
    /**
     * Reads the pack again at tap time, so a row that has moved reports the pack it now shows.
     */
    private void onPackItemClicked(DualCategoryViewHolder holder, int index) {
        BackgroundPack pack = packs.get(holder.getAdapterPosition());
        listener.onPackSelected(pack.getName(),pack.getAspectRatio(),index);
    }
    /**
     * Reports the 0-based row index, unlike item taps, which report a 1-based image number.
     */
    private void onSeeAllClicked(DualCategoryViewHolder holder,View view) {
        listener.onSeeAllClicked(holder.getAdapterPosition());
    }
}
