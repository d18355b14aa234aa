/*
 * Shows one flashcard as a front page and a back page in a ViewPager2. onCreate reads the card id
 * from the launching Intent, opens a Realm and then builds the pager. Pages come from the
 * subclass's getFragment, and tab titles come from the shared page title table through
 * TabTitleBinder. resetView requeries the card by id into mItem. The Realm stays open until
 * onDestroy closes it.
 */
package com.talmelix.flashcard.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import app.database.MemoryDatabase;

public abstract class CardActivity extends BaseActivity {
    /**
     * Order defines the pages: index 0 is the front and 1 is the back. The array's length also
     * sets the page count.
     */
    @StringRes
    private static final int[] PAGE_TITLES = new int[] {
            R.string.card_activity_page_title_front,
            R.string.card_activity_page_title_back
    };
    public static int[] getPageTitles() {
        return PAGE_TITLES;
    }

    public Menu mMenu;
    public ViewPager2 mViewPager;
    private TabLayout mTabLayout;

    public Realm mRealm;

    /**
     * -1 means "no id". It is the default for the Intent extra, and subclasses test for it before
     * acting on a card.
     */
    public long mItemId = -1;
    public RealmCardItem mItem;

    @Override
    @LayoutRes
    public int getContentViewLayoutResID() {
        return R.layout.activity_no_action_bar_no_coordinator;
    }

    @Override
    @LayoutRes
    public int getViewStubLayoutResource() {
        return R.layout.activity_card;
    }

    /**
     * Runs after mViewPager is found but before an adapter is set, so overrides can configure the
     * pager itself.
     */
    public void setupViewPager() {}
    public abstract Fragment getFragment(int position);
    public void initView() {
        // Instantiate a ViewPager2 and a PagerAdapter.
        mViewPager = findViewById(R.id.vp_view_pager);
        setupViewPager();
        mViewPager.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @NonNull
            @Override
            public final Fragment createFragment(int position) {
                return getFragment(position);
            }

            @Override
            public final int getItemCount() {
                // Two titles give two pages, so getFragment only receives positions 0 and 1.
                return getPageTitles().length;
            }
        });

        // Give the TabLayout the ViewPager2
        mTabLayout = findViewById(R.id.tl_tab_layout);
        // The mediator is attached only when the layout has a tab strip. Without one the pager
        // still works, just without tabs.
        if(mTabLayout != null) {
            new TabLayoutMediator(
                    mTabLayout,
                    mViewPager,
                    new TabTitleBinder()
            ).attach();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id and the Realm are both set before super.onCreate runs, so they already hold the
        // card id and an open Realm during it.
        mItemId = getIntent().getLongExtra("key_item_id", -1);

        mRealm = MemoryDatabase.getRealm();  // need Realm

        super.onCreate(savedInstanceState);  // need onCreate() superclass first before initView()

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The Realm is closed after super.onDestroy, so teardown that runs there can still use it.
        MemoryDatabase.closeRealm(mRealm);
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        // Refreshes menu item state each time the menu is about to be shown.
        setMenuItem();
        return super.onPrepareOptionsMenu(menu);
    }

    public void setMenuItem() {}

    public void resetView() {
        // Requery the item from the database.
        mItem = MemoryDatabase.getInstance().findCard(mRealm, mItemId, false);
        setMenuItem();
    }
}
