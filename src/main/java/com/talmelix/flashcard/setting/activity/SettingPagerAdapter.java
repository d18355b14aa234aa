/*
 * Supplies the settings pages to ViewPager2. The page count is the length of the titles array.
 * Each position maps to a new fragment: 0 to the app page, 1 to the basic page and 2 to the
 * advanced page.
 */
package com.talmelix.flashcard.setting.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.talmelix.flashcard.setting.fragment.SettingAdvanceFragment;
import com.talmelix.flashcard.setting.fragment.SettingAppFragment;
import com.talmelix.flashcard.setting.fragment.SettingBasicFragment;

public final class SettingPagerAdapter extends FragmentStateAdapter {
    /**
     * The adapter only reads the length of this array and never its text, because labels are set
     * elsewhere.
     */
    public final String[] titles;

    public SettingPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, String[] titles) {
        super(fragmentManager, lifecycle);
        this.titles = titles;
    }

    @Override
    public int getItemCount() {
        return this.titles.length;
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        // A new fragment is created on each call. FragmentStateAdapter keeps and restores the
        // instances it needs.
        if (position == 0) {
            return new SettingAppFragment();
        }
        if (position == 1) {
            return new SettingBasicFragment();
        }
        if (position == 2) {
            return new SettingAdvanceFragment();
        }
        // Any position above 2 throws here. If the titles array has more than three entries,
        // scrolling to the fourth page fails.
        throw new IllegalArgumentException();
    }
}
