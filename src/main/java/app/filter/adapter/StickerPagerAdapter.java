/*
 * Holds the sticker pages as three parallel lists (fragment, title, id) that addFragment and clear
 * always change together, so one position indexes all three. The view pager reads pages, titles
 * and ids through the overrides, and findPageIndex maps a title back to its position.
 */
package app.filter.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The sticker packs' pages, optionally titled by their pack name. */
public class StickerPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Long> ids = new ArrayList<>();
    /**
     * Not reset by clear, so a page added after a rebuild always gets a higher id than any page
     * before it.
     */
    private long nextId;

    public StickerPagerAdapter(FragmentManager fm) {
        // Only the page on screen is moved to the resumed state; the other pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        addFragment(fragment, null);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        ids.add(nextId++);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
        ids.clear();
    }

    /** The page whose title is name, or -1. */
    public int findPageIndex(String name) {
        // A null name returns -1 at once, because indexOf(null) would otherwise match the first
        // untitled page; with duplicate titles the first one wins.
        return name == null ? -1 : titles.indexOf(name);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /** A new id for every page added, so a rebuilt list never reuses an old page's fragment. */
    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
