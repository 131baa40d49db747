/*
 * Shows the items of one BackgroundPack in a RecyclerView and reports clicks to a listener set by
 * its owner. In list mode the items form a horizontal strip; otherwise they form a two-column
 * grid. newInstance stores the pack and the mode in the arguments bundle, and onCreate reads them
 * back into fields. onViewCreated then builds the adapter from those fields, which are therefore
 * set before the view exists. A click travels from the adapter's position callback through
 * onItemClicked to the listener, which receives the position together with the pack.
 */
package app.backgrounds.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import app.ui.gallery.DualBackgroundAdapter;
import app.model.BackgroundPack;

public class StickerListFragment extends Fragment {
    public ItemClickListener listener;

    public BackgroundPack background;
    public boolean listMode;

    /**
     * The keys "dualBackground" and "list" must match the ones onCreate reads. Keeping this state
     * in the arguments lets it come back when the system recreates the fragment.
     */
    public static Fragment newInstance(BackgroundPack dbg, boolean list) {
        Bundle args = new Bundle();
        args.putParcelable("dualBackground", dbg);
        args.putBoolean("list", list);

        Fragment fragment = new StickerListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView stickerRecycler = view.findViewById(R.id.stickerRecycler);
        DualBackgroundAdapter adapter = new DualBackgroundAdapter(background, listMode);

        RecyclerView.LayoutManager layoutManager;

        if (listMode)
            layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
        else
            layoutManager = new GridLayoutManager(requireActivity(), 2);

        stickerRecycler.setLayoutManager(layoutManager);
        stickerRecycler.setAdapter(adapter);

        // get clicked item position from adapter
        adapter.setListener(position -> onItemClicked(position));
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        background = requireArguments().getParcelable("dualBackground");
        listMode = requireArguments().getBoolean("list");
    }

    /**
     * Adds this page's pack so that a listener shared by several pages can tell which pack the
     * position belongs to. setListener must have run before the first click arrives.
     */
    private void onItemClicked(int position) {
        listener.onSelected(position, background);
    }

    public interface ItemClickListener {
        // receives the clicked position together with the shown background pack
         void onSelected(int position, BackgroundPack bg);
    }
}
