/*
 * Feeds a ViewPager2 with one StoreDeckListFragment per entry of the titles array, building each
 * page from its position. StoreActivity passes the same array to TabConfigurator, so tab labels
 * and pages line up by index.
 */
package com.talmelix.flashcard.main.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.talmelix.flashcard.store.fragment.StoreDeckListFragment;

public final class PagerAdapter2 extends FragmentStateAdapter {
    private final String[] titles;

    public PagerAdapter2(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, String[] titles) {
        super(fragmentManager, lifecycle);

        this.titles = titles;
    }

    @Override
    public boolean containsItem(long itemId) {
        return super.containsItem(itemId);
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        return StoreDeckListFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        // The title count alone sets the number of pages, e.g. three titles give positions 0 to 2.
        return titles.length;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
