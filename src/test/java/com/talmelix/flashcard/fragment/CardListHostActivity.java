package com.talmelix.flashcard.fragment;

import android.os.Bundle;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

/**
 * Test host for the home screen's card list pages: shows TodayCardListFragment, or QueryCardListFragment
 * when the intent's action is "query", made by their newInstance() as MainActivity's pager makes them,
 * alone in the list screens' container layout (the pager holds both pages, whose lists share one id).
 */
public class CardListHostActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(mInflatedView.getId(),
                    "query".equals(getIntent().getAction()) ? QueryCardListFragment.newInstance()
                            : TodayCardListFragment.newInstance()).commit();
        }
    }

    @Override
    public int getViewStubLayoutResource() {
        return R.layout.activity_cards_list;
    }

    CardListFragment<?> list() {
        return (CardListFragment<?>) getSupportFragmentManager().findFragmentById(mInflatedView.getId());
    }
}
