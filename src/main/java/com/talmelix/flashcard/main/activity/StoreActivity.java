/*
 * Builds the store screen from a ViewPager2 of deck-list pages from PagerAdapter2 and a TabLayout
 * labelled by TabConfigurator. Both are fed the same store_tab_layout_titles array and are linked
 * by a TabLayoutMediator. Selecting a tab or scrolling a page calls onTabChanged, which detaches
 * the query listener of the search action view. That lookup depends on the menu that
 * onCreateOptionsMenu keeps in the inherited mMenu field; while mMenu is null, clearing does
 * nothing.
 */
package com.talmelix.flashcard.main.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.viewpager2.widget.ViewPager2;

import cc.brainbook.android.emptysubmitsearchview.EmptySubmitSearchView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import app.database.MemoryDatabase;

import log.Logger;

public class StoreActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);

        String[] titles = getResources().getStringArray(R.array.store_tab_layout_titles);

        ViewPager2 viewPager = findViewById(R.id.vp_view_pager);
        PagerAdapter2 adapter = new PagerAdapter2(getSupportFragmentManager(), getLifecycle(), titles);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tl_tab_layout);
        // Three or fewer titles give fixed tabs and four or more give scrolling tabs, e.g. 5
        // titles give MODE_SCROLLABLE.
        tabLayout.setTabMode(titles.length <= 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        TabLayoutMediator.TabConfigurationStrategy strategy = new TabConfigurator(titles);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, strategy);
        // The adapter is set first because attach() requires the pager to have one. It then builds
        // one tab per page and keeps tab and page selection in sync.
        mediator.attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabChanged(StoreActivity.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // onPageScrolled fires repeatedly while a page moves, so a swipe clears the search view
        // many times, not just once per page change.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                onTabChanged(StoreActivity.this);
            }
        });
    }

    public static void onTabChanged(StoreActivity storeActivity) {
        storeActivity.clearSearchView();
    }

    /**
     * Looks up the search item in the stored menu, detaches its action view's query listener and
     * drops the inherited mSearchView reference. The view's query text is left as it is.
     */
    private void clearSearchView() {
        if (mMenu != null) {
            // Reset the search view
            MenuItem menuItem = mMenu.findItem(R.id.action_search);
            if (menuItem != null) {
                mSearchView = (EmptySubmitSearchView) menuItem.getActionView();
                if (mSearchView != null) {
                    mSearchView.setOnQueryTextListener(null);
                    mSearchView = null;
                }
            }
        }
    }

    @Override
    public @StringRes
    int getTitleResId() {
        return R.string.guide_activity_store;
    }

    @Override
    public int getBannerAdIndex() {
        return 3;
    }

    @Override
    public @LayoutRes
    int getContentViewLayoutResID() {
        return R.layout.activity_no_action_bar_no_coordinator;
    }

    @Override
    public @LayoutRes
    int getViewStubLayoutResource() {
        return R.layout.layout_tab_layout_viewpager2;
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        Logger.log("onCreateOptionsMenu()#");

        getMenuInflater().inflate(R.menu.search_menu, menu);
        // Kept so clearSearchView can later find the search item.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        Logger.log("onPrepareOptionsMenu()#");

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void addLog() {
        MemoryDatabase.getInstance().saveReport(null, this, 3, null);
    }
}
