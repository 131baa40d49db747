/*
 * Builds the vertical list of background pickers, where each row holds its own horizontal
 * RecyclerView: the first row lists image sources, the second a fixed palette of colour strings,
 * and every later row a BackgroundAdapter for that row's BackgroundCategory. Clicks in the child
 * adapters come back through the three dispatch methods. These forward each click to the single
 * CategoryListener and then adjust the highlights. The fields hasSelection, selectedId,
 * selectedBackgroundAdapter and colorAdapter are shared by those dispatch methods, so choosing a
 * colour clears the background highlight and choosing a background clears the colour highlight.
 * The listener must be set before any click, since every dispatch method calls it without a null
 * check.
 */
package app.ui.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BackgroundCategory;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public Context context;
    public CategoryListener listener;
    public List<BackgroundCategory> items;
    /**
     * Index inside its row of the last picked background item, written by dispatchGradient.
     */
    public int selectedPosition;
    /**
     * True after a background item was picked and false after a colour was picked; together with
     * selectedId it decides whether the previous background row must be cleared.
     */
    public boolean hasSelection;
    /**
     * Folder name of the last picked background item, compared in dispatchGradient to tell whether
     * a new pick lies in a different row.
     */
    public String selectedId;
    /**
     * Adapter of the row holding the highlighted background item, kept so a pick in another row or
     * a colour pick can call clearSelection on it.
     */
    public BackgroundAdapter selectedBackgroundAdapter;
    /**
     * Set by dispatchSelect to the palette adapter that was last clicked; the local variable of
     * the same name in onBindViewHolder does not assign this field.
     */
    public ColorAdapter colorAdapter;

    /**
     * The list is kept by reference, and its first two entries also supply the titles of the
     * source and colour rows, so it needs at least two entries for those rows to bind.
     */
    public CategoryAdapter(Context context, List<BackgroundCategory> items) {
        this.context = context;
        this.items = items;

    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg_parent, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Every row, the two fixed ones included, reads its title from items, so list index and
        // row index always match.
        BackgroundCategory category = items.get(position);
        holder.categoryName.setText(category.getName());

        // Row 0 holds the image sources, row 1 the plain colours, every other row a background category
        switch (position) {
            case 0:
                // Clicks pass the index from SourceAdapter straight to onSourceClicked.
                SourceAdapter sourceAdapter = new SourceAdapter();
                // Each bind builds a fresh child adapter and layout manager, so a recycled holder
                // never keeps the previous row's adapter, and any highlight held in the old child
                // adapter is gone after a rebind.
                holder.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                holder.categoryRecyclerView.setAdapter(sourceAdapter);
                sourceAdapter.setOnSourceClickListener(index->{dispatchSourceClick(index);});
                break;

            case 1:
                // These strings are parsed later by Color.parseColor in ColorAdapter, so each must
                // be in a form it accepts, such as "#rrggbb".
                String Data[] = {
                        "#ffffff",
                        "#9e9c9c",
                        "#000000",
                        "#920101",
                        "#cc0202",
                        "#ff0000",
                        "#ff0072",
                        "#fc00ff",
                        "#bf00ff",
                        "#7200ff",
                        "#2a00ff",
                        "#0060ff",
                        "#00a2ff",
                        "#00f0ff",
                        "#027916",
                        "#01460c",
                        "#48ff00",
                        "#baff00",
                        "#fcff00",
                        "#ff9600",
                        "#ffcdd2",
                        "#e57373",
                        "#ef5350",
                        "#f44336",
                        "#b71c1c",
                        "#ff1744",
                        "#f8bbd0",
                        "#f06292",
                        "#ec407a",
                        "#e91e63",
                        "#880e4f",
                        "#f50057",
                        "#e1bee7",
                        "#ba68c8",
                        "#ab47bc",
                        "#9c27b0",
                        "#4a148c",
                        "#d500f9",
                        "#d1c4e9",
                        "#9575cd",
                        "#7e57c2",
                        "#673ab7",
                        "#311b92",
                        "#651fff",
                        "#c5cae9",
                        "#7986cb",
                        "#5c6bc0",
                        "#3f51b5",
                        "#3d5afe",
                        "#bbdefb",
                        "#64b5f6",
                        "#42a5f5",
                        "#2196f3",
                        "#0d47a1",
                        "#2979ff",
                        "#b3e5fc",
                        "#4fc3f7",
                        "#29b6f6",
                        "#03a9f4",
                        "#01579b",
                        "#00b0ff",
                        "#b2ebf2",
                        "#4dd0e1",
                        "#26c6da",
                        "#00bcd4",
                        "#006064",
                        "#00e5ff",
                        "#b2dfdb",
                        "#4db6ac",
                        "#26a69a",
                        "#009688",
                        "#004d40",
                        "#1de9b6",
                        "#c8e6c9",
                        "#81c784",
                        "#66bb6a",
                        "#4caf50",
                        "#1b5e20",
                        "#00e676",
                        "#dcedc8",
                        "#aed581",
                        "#9ccc65",
                        "#8bc34a",
                        "#33691e",
                        "#76ff03",
                        "#f0f4c3",
                        "#dce775",
                        "#d4e157",
                        "#cddc39",
                        "#827717",
                        "#c6ff00",
                        "#fff9c4",
                        "#fff176",
                        "#ffee58",
                        "#ffeb3b",
                        "#f57f17",
                        "#ffea00",
                        "#ffecb3",
                        "#ffd54f",
                        "#ffca28",
                        "#ffc107",
                        "#ff6f00",
                        "#ffc400",
                        "#ffe0b2",
                        "#ffb74d",
                        "#ffa726",
                        "#ff9800",
                        "#e65100",
                        "#ff9100",
                        "#ffccbc",
                        "#ff8a65",
                        "#ff7043",
                        "#ff5722",
                        "#bf360c",
                        "#ff3d00",
                        "#d7ccc8",
                        "#a1887f",
                        "#8d6e63",
                        "#795548",
                        "#3e2723",
                        "#f5f5f5",
                        "#e0e0e0",
                        "#bdbdbd",
                        "#9e9e9e",
                        "#212121",
                        "#cfd8dc",
                        "#90a4ae",
                        "#78909c",
                        "#607d8b",
                        "#263238"};
                ColorAdapter colorAdapter = new ColorAdapter(Data);
                holder.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                holder.categoryRecyclerView.setAdapter(colorAdapter);
                // The lambda captures this local adapter, so dispatchSelect learns which palette
                // instance a later background pick has to clear.
                colorAdapter.setListener((color)->{dispatchSelect(colorAdapter,color);});
                break;

            default:



                // The row's category is also captured in the click lambda, so dispatchGradient can
                // report its name.
                BackgroundAdapter backgroundAdapter = new BackgroundAdapter(context, items.get(position));
                holder.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                holder.categoryRecyclerView.setAdapter(backgroundAdapter);
                // The path reaches onGradientSelected; the folder name only tracks the highlight.
                backgroundAdapter.setOnItemClickListener((index, folderName, path)->{dispatchGradient(category,backgroundAdapter,index,folderName,path);});


                break;
        }
    }

    @Override
    public int getItemCount() {
        // Row count equals the category count, including the entries that title the source and
        // colour rows.
        return items.size();
    }


    /**
     * Holds the title and the nested horizontal list of one row; both views are looked up once per
     * inflated view.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryName;
        public RecyclerView categoryRecyclerView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
            categoryRecyclerView = itemView.findViewById(R.id.categoryRecyclerView);
        }


    }
    /**
     * Receives the forwarded picks: a parsed colour int, a source index, or a background item's
     * index with its category name and path.
     */
    public interface CategoryListener{
        void onItemSelected(int color);
        void onSourceClicked(int position);
        void onGradientSelected(int position, String catName,String path);
    }


    /**
     * Forwards the source index unchanged; source clicks leave every highlight field untouched.
     */
    private void dispatchSourceClick(int position) {
        listener.onSourceClicked(position);
    }
    /**
     * Reports the colour first, then clears the highlighted background item if there is one, then
     * records this palette adapter. Example: after a background pick in folder "A", a colour pick
     * sees hasSelection true and selectedId "A", so A's adapter is cleared and hasSelection drops
     * to false, while selectedId and selectedBackgroundAdapter keep their old values.
     */
    private void dispatchSelect(ColorAdapter adapter, int color) {
        listener.onItemSelected(color);
        if (hasSelection && selectedId != null) {
            if (selectedBackgroundAdapter != null) selectedBackgroundAdapter.clearSelection();
        }


        // With hasSelection false, the next dispatchGradient skips clearing the old background
        // row, which this method has already cleared.
        hasSelection = false;
        colorAdapter = adapter;



    }

    /**
     * Reports the pick with the category name, then moves the highlight. Example: a pick in folder
     * "A" followed by one in folder "B" clears A's adapter because "A" differs from "B"; two picks
     * in "A" skip that clear call.
     */
    private void dispatchGradient(BackgroundCategory category,BackgroundAdapter backgroundAdapter, int position,String folderName, String path) {
        listener.onGradientSelected(position, category.getName(),path);

        // Only one row keeps a highlighted item at a time
        if (hasSelection && selectedId != null && !selectedId.equals(folderName)) {
            selectedBackgroundAdapter.clearSelection();

        }

        // A background pick always drops the colour highlight, once any palette has been clicked.
        if(colorAdapter!=null){colorAdapter.clearSelection();}

        hasSelection = true;
        selectedPosition = position;
        selectedId = folderName;

        // Stored last, so the next call compares against this pick.
        selectedBackgroundAdapter = backgroundAdapter;
    }



}
