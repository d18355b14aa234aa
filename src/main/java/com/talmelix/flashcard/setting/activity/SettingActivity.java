/*
 * Shows the settings screen as tabbed pages. The activity gives BaseActivity a
 * tab-layout-and-pager layout and a title. In onCreate it reads one array of tab titles and passes
 * it to both the pager adapter and the tab binder, so the page count and the tab labels come from
 * the same source.
 */
package com.talmelix.flashcard.setting.activity;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import log.Logger;

public class SettingActivity extends BaseActivity {
    @Override
    @LayoutRes
    public int getViewStubLayoutResource() {
        return R.layout.layout_tab_layout_viewpager2;
    }

    @Override
    @StringRes
    public int getTitleResId() {
        return R.string.setting_activity_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);
        // Both the adapter and the binder use this one array, so the number of pages always equals
        // the number of tab labels.
        String[] titles = getResources().getStringArray(R.array.setting_tab_layout_titles);
        ViewPager2 viewPager2 = (ViewPager2) findViewById(R.id.vp_view_pager);
        // The views are looked up only after super.onCreate has run. The adapter has to be set
        // before the mediator below is attached.
        viewPager2.setAdapter(new SettingPagerAdapter(getSupportFragmentManager(), getLifecycle(), titles));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_tab_layout);
        // Fixed tabs for up to three titles, scrollable tabs otherwise
        tabLayout.setTabMode(titles.length <= 3 ? 1 : 0);
        // TabLayoutMediator.attach throws IllegalStateException if the pager has no adapter, which
        // is why this comes after setAdapter. Attaching then creates one tab per adapter item.
        new TabLayoutMediator(tabLayout, viewPager2, new TabTitleBinder(titles)).attach();
    }
}
