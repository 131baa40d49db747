/*
 * Hosts one StickerListFragment page per BackgroundPack in a ViewPager2, with a TabLayout whose
 * tab titles come from the packs, and relays item selections upward. newInstance puts the pack
 * list, the starting tab and the list mode into the arguments. onViewCreated reads them, builds
 * the pages and wires the chain from page to TabPagerAdapter to this fragment to its
 * SelectListener. An owner must call setListener before items can be clicked, because both this
 * fragment and its adapter forward straight to their listener fields.
 */
package app.backgrounds.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import app.model.BackgroundPack;

public class TabbedFragment extends Fragment {
    public SelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_dbg_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These keys are the ones newInstance writes. If "tabPos" is missing, getInt gives 0,
        // which is the first tab.
        ArrayList<BackgroundPack> dbgList = requireArguments().getParcelableArrayList("arrayList");
        int activePosition = requireArguments().getInt("tabPos");
        boolean listMode = requireArguments().getBoolean("list");

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        ViewPager2 viewPager = view.findViewById(R.id.viewpager);

        List<Fragment> fragments = new ArrayList<>();

        // Builds one page per pack in list order, so page i and tab i both show dbgList.get(i).
        // For example, three packs give three pages and three tabs.
        for (int i = 0; i < dbgList.size(); i++) {
            fragments.add(StickerListFragment.newInstance(dbgList.get(i), listMode));
        }

        // Pages are built up front and handed to the adapter, which returns the same instances
        // rather than creating new ones. They belong to this fragment's own manager, which
        // restores them with it; those skip createFragment, so they are wired here.
        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(),
                getLifecycle(), fragments);
        for (Fragment page : getChildFragmentManager().getFragments()) {
            ((StickerListFragment) page).setListener(adapter::onItemSelected);
        }
        viewPager.setAdapter(adapter);

        // forward selections from the pages to this fragment's listener
        adapter.setListener((position, bg) -> onItemSelected(position, bg));

        // The mediator creates one tab per pager page and calls bindTab for each, so the titles
        // follow the pack order. attach has to come after setAdapter, because the mediator needs
        // the pager's adapter.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position)
                -> bindTab(dbgList, tab, position));
        mediator.attach();

        // open the tab that was requested; without the smooth scroll, which does not run before
        // the pager's first layout and would leave it on the first page
        viewPager.setCurrentItem(activePosition, false);
        // getTabAt returns null when activePosition is outside the tab range, for example 5 with
        // three packs. In that case the tab selection is skipped.
        TabLayout.Tab tab = tabLayout.getTabAt(activePosition);

        if (tab != null) tab.select();
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Reached through the adapter's listener for every item click on any page.
     */
    private void onItemSelected(int pos, BackgroundPack bg) {
        listener.onSelected(pos, bg);
    }

    /**
     * Static, so the mediator lambda needs only the list. position is a page index and must be
     * below dbgList.size().
     */
    public static void bindTab(ArrayList<BackgroundPack> dbgList, TabLayout.Tab tab,
                               int position) {
        tab.setText(dbgList.get(position).getTitle());
    }

    public static TabbedFragment newInstance(ArrayList<BackgroundPack> list, int tabIndex,
                                             boolean listMode) {
        final TabbedFragment fragment = new TabbedFragment();
        final Bundle args = new Bundle();

        args.putParcelableArrayList("arrayList", list);
        args.putInt("tabPos", tabIndex);
        args.putBoolean("list", listMode);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Serves the prebuilt page fragments by position instead of creating new ones, and passes item
     * selections from all its pages to a single PageSelectListener.
     */
    public static class TabPagerAdapter extends FragmentStateAdapter {
        public List<Fragment> fragments;
        public PageSelectListener listener;

        public TabPagerAdapter(FragmentManager fm, Lifecycle lifecycle,
                               List<Fragment> fragments) {
            super(fm, lifecycle);
            this.fragments =  fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in onViewCreated. The list needs one entry per page,
            // since getItemCount returns its size.
            Fragment fragment = fragments.get(position);

            if (fragment instanceof StickerListFragment) {
                // forward item clicks from StickerListFragment
               ((StickerListFragment) fragment).setListener(this::onItemSelected);
            }

            return fragment;
        }

        public void setListener(PageSelectListener listener) {
            this.listener = listener;
        }

        private void onItemSelected(int position, BackgroundPack bg) {
            listener.onSelected(position, bg);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        public interface PageSelectListener {
            void onSelected(int position, BackgroundPack bg);
        }
    }

    public interface SelectListener {
        // receives the selected position together with its background pack
        void onSelected(int position, BackgroundPack bg);
    }
}
