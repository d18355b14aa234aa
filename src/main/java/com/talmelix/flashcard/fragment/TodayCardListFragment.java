/*
 * Lists the cards whose review_date equals today's day index from DateUtils. Swiping is off, the
 * header decoration uses a fixed title, and no extra RecyclerView listeners are set.
 */
package com.talmelix.flashcard.fragment;

import androidx.annotation.NonNull;

import app.util.DateUtils;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.RealmQuery;
import io.realm.Sort;

/**
 * 显示今天需要复习的 Card 列表
 */
public class TodayCardListFragment<Item extends RealmCardItem> extends CardListFragment<Item>
{
    public TodayCardListFragment()
    {
        super();
        enableSwipe = false;
    }

    @NonNull
    public static TodayCardListFragment<RealmCardItem> newInstance()
    {
        return new TodayCardListFragment<>();
    }

    @Override
    public void initHeaderDecorationAdapter()
    {
        innerInitHeaderDecorationAdapter(false, true);
        mHeaderDecorationAdapter.mTitle = new int[]{R.string.header_decoration_title};
    }

    @Override
    public void innerClearRecyclerViewListeners()
    {
        // do nothing.
    }

    @Override
    public void innerSetRecyclerViewListeners()
    {
        // do nothing.
    }

    @Override
    public void setRealmQuery(@NonNull RealmQuery<Item> query)
    {
        super.setRealmQuery(query);
        query.equalTo("review_date", DateUtils.dayIndex(System.currentTimeMillis()));

        // Every matching row has the same review_date, so the first key has no effect. Cards are
        // ordered by review_time latest first, then higher importance, fewer reviews, smaller
        // factor, and newest datetime.
        query.sort(
                new String[]{"review_date", "review_time", "importance", "review_date_count", "review_date_factor", "datetime"},
                new Sort[]{Sort.DESCENDING, Sort.DESCENDING, Sort.DESCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.DESCENDING}
        );
    }

}
