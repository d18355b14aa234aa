/*
 * Shows review statistics per deck in a list and, as two arc progress bars, the averages over
 * enabled decks. A Realm opened in onCreate is closed in onDestroy, and initView in onViewCreated
 * must run before onResume because setView uses the adapter and the bars. Each onResume rebuilds
 * everything: setView resets four running totals, adds the default deck and then every other deck
 * through adapterAddItem, and finally divides the totals into the two bar values. For each deck,
 * adapterAddItem runs three card queries and builds one MQItem. It adds the deck's averages to the
 * running totals when the deck is enabled.
 */
package com.talmelix.flashcard.memory.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cc.brainbook.android.colorarcprogressbar.ColorArcProgressBar;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.memory.item.MQItem;
import com.mikepenz.fastadapter.FastAdapter;

import app.database.MemoryDatabase;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.Arrays;

import adapter.CardItemAdapter;
import log.Logger;

/**
 Memory Quality
 */
public class MQFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private FastAdapter<MQItem> mFastAdapter;
    private RecyclerView mRecyclerView;
    private CardItemAdapter<MQItem> mItemAdapter;

    /**
     * Sum of per-deck integer averages over enabled decks whose average is positive. The matching
     * count field holds the number of those decks, and both are reset at the start of each
     * setView.
     */
    private int mTotalAverageReviewDateFactor;
    private int mCountAverageReviewDateFactor;
    private int mTotalAverageReviewTimeFactor;
    private int mCountAverageReviewTimeFactor;

    /**
     * Shared by all queries in adapterAddItem, which opens a short-lived Realm instead whenever
     * this one is null or closed.
     */
    public Realm mRealm;

    private ColorArcProgressBar mColorArcProgressBarLong;
    private ColorArcProgressBar mColorArcProgressBarShort;

    @NonNull
    public static MQFragment newInstance(String param1, String param2) {
        MQFragment fragment = new MQFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        mRealm = MemoryDatabase.getRealm();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("onCreateView()#");
        // Without this, the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);//设置 Fragment 才有 Option Menu
        return inflater.inflate(R.layout.fragment_mq, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.log("onViewCreated()#");
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void initView(@NonNull View view) {
        //Create our FastAdapter which will manage everything
        mItemAdapter = new CardItemAdapter<>();
        // A single item adapter is wrapped, so every row comes from mItemAdapter.
        mFastAdapter = FastAdapter.with(Arrays.asList(mItemAdapter));

        mRecyclerView = view.findViewById(R.id.rv_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mFastAdapter);

        mColorArcProgressBarLong = view.findViewById(R.id.cap_mq_long);
        mColorArcProgressBarShort = view.findViewById(R.id.cap_mq_short);
    }

    @Override
    public void onResume() {
        super.onResume();

        setView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MemoryDatabase.closeRealm(mRealm);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.mq_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setView() {
        //初始化所有数据
        mTotalAverageReviewDateFactor = 0;
        mCountAverageReviewDateFactor = 0;

        mTotalAverageReviewTimeFactor = 0;
        mCountAverageReviewTimeFactor = 0;

        // Clearing first stops each resume from appending a second copy of every row.
        mItemAdapter.clear();
        //调换 Item (Deck) 顺序，把 Default Deck 置顶。注意：必须先加 Default Deck，否则无法正确置顶此项...................
        RealmDeckItem defaultDeckItem = MemoryDatabase.getInstance().getDefaultDeck(mRealm, getContext());
        adapterAddItem(defaultDeckItem);
        //只需要读取 Deck 即可 .................................................................
        RealmResults<RealmDeckItem> realmDeckItems = mRealm.where(RealmDeckItem.class).findAll();
        for (RealmDeckItem realmDeckItem : realmDeckItems) {
            // The default deck was already added above, so it is skipped by deck id to avoid a
            // duplicate row.
            if (realmDeckItem.getDeckId() == defaultDeckItem.getDeckId())
                continue;
            adapterAddItem(realmDeckItem);
        }

        // For example, enabled decks with averages 40 and 25 give total 65 and count 2, so the bar
        // shows 32.5. A zero count shows 0 instead of the NaN that 0 divided by 0 would give.
        mColorArcProgressBarLong.setProgressValue(mCountAverageReviewDateFactor == 0 ? 0
                : (float) mTotalAverageReviewDateFactor / mCountAverageReviewDateFactor);
        mColorArcProgressBarShort.setProgressValue(mCountAverageReviewTimeFactor == 0 ? 0
                : (float) mTotalAverageReviewTimeFactor / mCountAverageReviewTimeFactor);

        // Asks for a new layout pass after the adapter contents changed.
        mRecyclerView.requestLayout();
    }

    /**
     * 按 Deck Id 统计卡片复习数据，并作为一项加入列表
     */
    private void adapterAddItem(@NonNull RealmDeckItem addDeckItem) {
        MQItem item = new MQItem();
        item.isDeckEnabled = addDeckItem.isChecked();
        // A deck with no stored name is shown under the default deck hint string.
        item.deckName = addDeckItem.getDeckName() == null ?
                getString(R.string.card_edit_front_fragment_hint_default_deck) :
                addDeckItem.getDeckName();

        //mRealm 不可用时临时打开一个 Realm，查询完即关闭
        boolean isCountRealmOpen = mRealm != null && !mRealm.isClosed();
        // Uses the shared Realm when it is usable, otherwise opens one and closes it right after
        // the query.
        Realm countRealm = isCountRealmOpen ? mRealm : MemoryDatabase.getRealm();
        RealmQuery<RealmCardItem> countQuery = countRealm.where(RealmCardItem.class);
        // Only cards with a positive review_date_factor count. The deck filter is a raw predicate
        // built by concatenating the deck id.
        countQuery.greaterThan("review_date_factor", 0);
        countQuery.rawPredicate("deck.identifier == " + addDeckItem.getDeckId());
        int reviewDateCount = countQuery.sum("review_date_count").intValue();
        // Adds the two sums, for example date counts 3 and 5 plus time counts 2 and 4 give 8 + 6 =
        // 14. This combined value is what the row shows.
        int totalReviewCount = countQuery.sum("review_time_count").intValue() + reviewDateCount;
        // A Realm is closed only when it was opened here, and the shared one stays open until
        // onDestroy.
        if (!isCountRealmOpen) {
            MemoryDatabase.closeRealm(countRealm);
        }
        item.totalReviewDateCount = totalReviewCount;

        boolean isDateRealmOpen = mRealm != null && !mRealm.isClosed();
        Realm dateRealm = isDateRealmOpen ? mRealm : MemoryDatabase.getRealm();
        RealmQuery<RealmCardItem> dateQuery = dateRealm.where(RealmCardItem.class);
        dateQuery.greaterThan("review_date_factor", 0);
        dateQuery.rawPredicate("deck.identifier == " + addDeckItem.getDeckId());
        Number reviewDateFactor = dateQuery.average("review_date_factor");
        if (!isDateRealmOpen) {
            MemoryDatabase.closeRealm(dateRealm);
        }
        // intValue truncates the average, so 12.7 becomes 12 before it is shown or added to the
        // totals.
        item.averageReviewDateFactor = reviewDateFactor.intValue();
        //只有 Deck Manager 界面 Deck 被启用时数据才被统计
        if (item.isDeckEnabled && item.averageReviewDateFactor > 0) {
            mTotalAverageReviewDateFactor += item.averageReviewDateFactor;
            mCountAverageReviewDateFactor ++;
        }

        boolean isTimeRealmOpen = mRealm != null && !mRealm.isClosed();
        Realm timeRealm = isTimeRealmOpen ? mRealm : MemoryDatabase.getRealm();
        RealmQuery<RealmCardItem> timeQuery = timeRealm.where(RealmCardItem.class);
        timeQuery.greaterThan("review_date_factor", 0);
        // Also requires a positive review_time_factor, so cards with no time factor do not pull
        // this average down.
        timeQuery.greaterThan("review_time_factor", 0);
        timeQuery.rawPredicate("deck.identifier == " + addDeckItem.getDeckId());
        Number reviewTimeFactor = timeQuery.average("review_time_factor");
        if (!isTimeRealmOpen) {
            MemoryDatabase.closeRealm(timeRealm);
        }
        item.averageReviewTimeFactor = reviewTimeFactor.intValue();
        //只有 Deck Manager 界面 Deck 被启用时数据才被统计
        if (item.isDeckEnabled && item.averageReviewTimeFactor > 0) {
            // Same rule as the date totals: only enabled decks with a positive truncated average
            // are counted.
            mTotalAverageReviewTimeFactor += item.averageReviewTimeFactor;
            mCountAverageReviewTimeFactor ++;
        }

        mItemAdapter.add(item);
    }

}
