/*
 * Labels each tab with the title at its position. The array needs an entry for every adapter
 * position, or indexing throws ArrayIndexOutOfBoundsException.
 */
package com.talmelix.flashcard.main.activity;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    private final String[] titles;

    public TabConfigurator(String[] titles) {
        this.titles = titles;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(titles[position]);
    }
}
