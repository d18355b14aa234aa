/*
 * Labels each tab that TabLayoutMediator creates with the title at the same position. A position
 * past the end of the array throws ArrayIndexOutOfBoundsException.
 */
package com.talmelix.flashcard.setting.activity;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class TabTitleBinder implements TabLayoutMediator.TabConfigurationStrategy {
    public final String[] titles;

    public TabTitleBinder(String[] titles) {
        this.titles = titles;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(this.titles[position]);
    }
}
