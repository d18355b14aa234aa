/*
 * Shows a SearchFragment seeded with the launching intent's search_query_text extra, titles itself
 * with action_search and returns true from enableSearchViewInToolbar.
 */
package com.talmelix.flashcard.tag.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentTransaction;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.tag.fragment.SearchFragment;
import com.talmelix.flashcard.tag.item.RealmSearchItem;

import log.Logger;

public class SearchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");

        super.onCreate(savedInstanceState);

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, so replacing it again would discard that fragment and its state.
        if (savedInstanceState == null) {
            SearchFragment<RealmSearchItem> searchFragment = SearchFragment.newInstance(getIntent().getStringExtra("search_query_text"));

            // The fragment fills the container whose id comes from the inherited mInflatedView.
            getSupportFragmentManager().beginTransaction().replace(mInflatedView.getId(), searchFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
    }

    @Override
    @StringRes
    public int getTitleResId() {
        return R.string.action_search;
    }

    @Override
    public boolean enableSearchViewInToolbar() {
        return true;
    }
}
