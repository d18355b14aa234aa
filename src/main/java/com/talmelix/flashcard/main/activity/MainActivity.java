/*
 * Hosts two card-list pages in a ViewPager tied to a bottom navigation bar, with a floating button
 * in the bar's center for adding a card. MenuPagerAdapter maps pages to menu items, skipping the
 * center item, and records each created fragment's tag in mSubFragmentTags. onPageSelected uses
 * those tags to stop text-to-speech on the page left and to hook it up on the page shown. A badge
 * on the first menu item shows the sum returned by countReviewCards. It is refreshed in onResume
 * and whenever the base class's broadcast receiver delivers the update action registered in
 * addIntentFilterAction. While the tour preference is on and this activity is not yet in the
 * stored set, a two-step tour points at the add button and the badge.
 */
package com.talmelix.flashcard.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.database.MemoryDatabase;
import app.concurrent.TourGuideHelper;
import app.util.PrefsUtils;

import cc.brainbook.android.badgeview.Badge;
import cc.brainbook.android.badgeview.QBadgeView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.fragment.CardListFragment;
import com.talmelix.flashcard.fragment.QueryCardListFragment;
import com.talmelix.flashcard.fragment.TodayCardListFragment;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import java.util.Set;

import log.Logger;

public class MainActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to read a returned search query.
     */
    private static final int REQUEST_CODE_SEARCH = 100;

    /**
     * Page and menu position 0. MenuPagerAdapter.getItem uses it for the first page and it plus
     * one for the second.
     */
    private static final int BOTTOM_NAVIGATION_DEFAULT_ITEM_POSITION = 0;

    /**
     * Fragment tags keyed by pager position and filled in instantiateItem. FragmentPagerAdapter
     * assigns these tags, so looking fragments up by them is how the activity reaches the live
     * page fragments.
     */
    private final SparseArray<String> mSubFragmentTags = new SparseArray<>();

    private QBadgeView mBadgeView;
    private FloatingActionButton mBottomNavigationCenterFloatingActionButton;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ViewPager mViewPager;
    private BottomNavigationView mBottomNavigationView;

    /**
     * Read once from the app bar's layout params in onCreate.
     */
    private int mAppBarLayoutHeight;

    /**
     * Holds the query from the last successful search result.
     */
    private String mSearchQueryText;

    @Override
    public void addIntentFilterAction(@NonNull IntentFilter intentFilter) {
        super.addIntentFilterAction(intentFilter);

        // handleBaseBroadcastReceiver checks for the same action string. Without this registration
        // the update broadcast would never be delivered.
        intentFilter.addAction("action_main_activity_update_ui");
    }

    @Override
    public void handleBaseBroadcastReceiver(@NonNull Context context, @NonNull Intent intent) {
        super.handleBaseBroadcastReceiver(context, intent);

        if ("action_main_activity_update_ui".equals(intent.getAction())) {
            Logger.logInfo("onReceive()# ACTION_MAIN_ACTIVITY_UPDATE_UI");
            updateUI();
        }
    }

    private void updateUI() {
        // The badge is null until onCreate builds it, so an early broadcast only runs the slide
        // animations.
        if (mBadgeView != null) {
            // Update review cards size
            MemoryDatabase memoryDatabase = MemoryDatabase.getInstance();
            QBadgeView badgeView = mBadgeView;
            if (badgeView != null) {
                // A Realm is opened only for the count and closed right after, so none is held
                // between updates.
                Realm realm = MemoryDatabase.getRealm();

                // Show the total review count on the badge
                Pair<Integer, Integer> integerPair = memoryDatabase.countReviewCards(realm);
                // countReviewCards returns a pair, and the badge shows both parts summed.
                badgeView.setBadgeNumber(integerPair.first + integerPair.second);

                MemoryDatabase.closeRealm(realm);
            }
        }

        // Animation to show Views
        slideUp(mBottomNavigationView);
        slideUp(mBottomNavigationCenterFloatingActionButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Logger.log("onActivityResult()# requestCode=%d, resultCode=%d", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SEARCH: {
                // Only a successful result with data replaces the stored query, so a cancelled
                // search keeps the previous one.
                if (resultCode == RESULT_OK && data != null) {
                    mSearchQueryText = data.getStringExtra("search_query_text");
                }
                break;
            }
            default:
        }
    }

    @LayoutRes
    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_main;
    }

    @StringRes
    @Override
    public int getTitleResId() {
        return R.string.title_card_list;
    }


    @Override
    public int getBannerAdIndex() {
        return 4;
    }

    @Override
    public void addLog() {
        MemoryDatabase.getInstance().saveReport(null, this, 4,
                null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.ctl_toolbar_layout);
        // The collapsed and expanded titles share one semi-transparent white color.
        int textColor = ContextCompat.getColor(this, R.color.white_50);
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(textColor);
        mCollapsingToolbarLayout.setExpandedTitleColor(textColor);

        // bottom_navigation_center
        (mBottomNavigationCenterFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab_bottom_navigation_center)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Add my card
                try {
                    // Exceptions from starting the card editor are printed and otherwise ignored,
                    // so a failed launch leaves the user on this screen.
                    startActivity(new Intent(MainActivity.this, CardEditActivity.class));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        });

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.abl_app_bar_layout);
        mAppBarLayoutHeight = appBarLayout.getLayoutParams().height;

        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.bnve_bottom_navigation_view);
        // Returning true lets the tapped item show as selected. This listener itself does not
        // change the pager page.
        mBottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                updateMenuItem(item.getItemId());

                return true;
            }
        });

        (mViewPager = (ViewPager) findViewById(R.id.vp_view_pager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pagePosition) {
                // 'Stop' old fragment(0)
                String oldSubFragmentTag = mSubFragmentTags.get(pagePosition == 0 ? 1 : 0);
                // There are only two pages, so the page left is always the other one, and its
                // text-to-speech is stopped. The tag or fragment may not exist yet, hence the null
                // check.
                CardListFragment oldSubFragment = (CardListFragment) getSupportFragmentManager().findFragmentByTag(oldSubFragmentTag);
                if (oldSubFragment != null) {
                    oldSubFragment.ttsStop();
                }

                // activate new fragment(1)
                // call SubFragment.setFABTextToSpeechListenersLate() method

                String currentSubFragmentTag = mSubFragmentTags.get(pagePosition);
                CardListFragment newSubFragment = (CardListFragment) getSupportFragmentManager().findFragmentByTag(currentSubFragmentTag);
                if (newSubFragment != null) {
                    newSubFragment.setFABTextToSpeechListenersLate();
                }

                // Pages after the first skip the center menu item
                int bottomNavigationMenuItemPosition = pagePosition >= 1 ? pagePosition + 1 : pagePosition;
                // For example, page 1 maps to menu item 2, leaving the center item 1 unchecked.
                // Checking the item keeps the bar in step with swipes.
                mBottomNavigationView.getMenu().getItem(bottomNavigationMenuItemPosition).setChecked(true);

                updateMenuItem(mBottomNavigationView.getMenu().getItem(bottomNavigationMenuItemPosition).getItemId());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // The adapter is built from the bottom menu, so its page count, titles and item ids follow
        // the menu.
        mViewPager.setAdapter(new MenuPagerAdapter(getSupportFragmentManager(), mBottomNavigationView.getMenu()));
        mViewPager.setCurrentItem(0);
        // Page 0 is set up here directly, mirroring what onPageSelected does for later page
        // changes.
        updateMenuItem(mBottomNavigationView.getMenu().getItem(0).getItemId());

        {
            // The badge attaches to the first menu item's view, which belongs to page 0.
            View badgeViewTarget = mBottomNavigationView.findViewById(R.id.bottom_navigation_menu_item_0);
            mBadgeView = new QBadgeView(this);
            mBadgeView.bindTarget(badgeViewTarget);

            Badge.BadgeDragListener badgeDragListener = new Badge.BadgeDragListener() {
                @Override
                public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                }
            };
            // Makes the badge draggable, with a listener that ignores drag state changes.
            mBadgeView.mDraggable = true;
            mBadgeView.mDragStateChangedListener = badgeDragListener;

            // Preferences
            if (PrefsUtils.getBoolean(this, "key_show_tour_guide", Boolean.TRUE)) {
                Set<String> annotateTourGuideClassNamesSet = PrefsUtils.getStringSet(this, new ArraySet<String>());
                // The tour is skipped once this activity's local class name is in the string set
                // read from preferences. The boolean defaults to true, so a missing preference
                // still shows the tour.
                if (!annotateTourGuideClassNamesSet.contains(getLocalClassName())) {
                    final View finalMBottomNavigationItemView = badgeViewTarget;
                    // Runs after the views are laid out
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            // Two-step tour: first the add button, then the badge's menu item.
                            // Each step takes its title, description and gravity from the same
                            // index of the parallel arrays.
                            TourGuideHelper.showTour(
                                    MainActivity.this,
                                    new View[]{mBottomNavigationCenterFloatingActionButton, finalMBottomNavigationItemView},
                                    new String[]{MainActivity.this.getString(R.string.title_add_card), MainActivity.this.getString(R.string.main_activity_tool_guide_title_1)},
                                    new String[]{MainActivity.this.getString(R.string.main_activity_tool_guide_desc_0), MainActivity.this.getString(R.string.main_activity_tool_guide_desc_1)},
                                    new int[]{Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.END},
                                    new TourGuideHelper.TourCallback() {
                                        @Override
                                        public void onStep(int step, String message) {
                                            // Each tour step is saved as a report with code -9998
                                            // and "message:step" as its text.
                                            MemoryDatabase.getInstance().saveReport(null, MainActivity.this, -9998, message + ":" + step);
                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });

                        }
                    });
                }
            }
        }
    }

    private void updateMenuItem(int bottomNavigationMenuItemId) {
    }

    private void slideUp(@NonNull View view) {
        // Stops any running view animation first, then animates translationY back to 0 over 200
        // ms. This returns the view to its laid-out position if it had been slid away.
        view.clearAnimation();
        view.animate().translationY(0).setDuration(200);
    }

    @Override
    public void onPause() {
        Logger.log("onPause()#");

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.log("onResume()#");
        super.onResume();

        // updateUI
        updateUI();

        // Update FloatingActionButton
        mBottomNavigationCenterFloatingActionButton.setImageResource(R.drawable.bottom_navigation_center_src);
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");

        if (mViewPager != null) {
            mViewPager = null;
        }

        super.onDestroy();
    }

    public final class MenuPagerAdapter extends FragmentPagerAdapter {
        public final Menu menu;

        public MenuPagerAdapter(FragmentManager fragmentManager, Menu menu) {
            // With this behavior only the current page fragment is resumed, and the other stays
            // started. onPageSelected adds to this by stopping the other page's speech.
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.menu = menu;
        }

        @Override
        public int getCount() {
            // One menu item is the center slot with no page, so three menu items give two pages.
            // getItem only handles positions 0 and 1 and throws IllegalArgumentException for any
            // other.
            return menu.size() - 1;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case BOTTOM_NAVIGATION_DEFAULT_ITEM_POSITION:
                    return TodayCardListFragment.newInstance();
                case BOTTOM_NAVIGATION_DEFAULT_ITEM_POSITION + 1:
                    return QueryCardListFragment.newInstance();
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same mapping as onPageSelected: page 0 takes menu item 0, and page 1 takes
            // menu item 2.
            return (position >= 1) ? menu.getItem(position + 1).getTitle() :
                    menu.getItem(position).getTitle();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // save the appropriate reference depending on position
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            // save the tag so you can use it to restore the reference
            mSubFragmentTags.put(position, createdFragment.getTag());
            return createdFragment;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds each fragment's tag from this id, so using the menu item
            // id ties a page's tag to its menu item.
            return (position >= 1) ? menu.getItem(position + 1).getItemId() :
                    menu.getItem(position).getItemId();
        }
    }
}
