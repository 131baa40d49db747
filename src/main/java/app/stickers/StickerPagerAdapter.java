/*
 * Supplies one StickerTabFragment tab per entry in the given sticker pack list, titled by the
 * pack's name; the list reference is kept, so count, titles and tabs follow whatever it holds when
 * the pager asks.
 */
package app.stickers;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import app.model.EntryType;

public class StickerPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<EntryType> stickerPacks;

    /**
     * Create a new class instance.
     *
     * @param fm       the new fragment manager.
     * @param behavior the new behavior type.
     */
    public StickerPagerAdapter(@NonNull FragmentManager fm, int behavior, ArrayList<EntryType> stickerPacks) {
        super(fm, behavior);
        this.stickerPacks = stickerPacks;
    }

    @Override
    public int getCount() {
        return stickerPacks.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return stickerPacks.get(position).getName();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each tab gets its index plus the pack's name and size through newInstance's arguments.
        return StickerTabFragment.newInstance(position, stickerPacks.get(position));
    }
}
