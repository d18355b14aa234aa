/*
 * Lists saved search records from Realm in two item adapters, one per record type, placed between
 * mHeadAdapter and mFootAdapter. It filters and sorts those records by the current query text and,
 * once a query is chosen, records it and returns it to the calling activity. onCreate builds the
 * adapters and their parallel result lists and opens mRealm before the base class's onCreate runs.
 * getRealmQuery and setRealmQuery narrow each adapter's query by type index and query text and
 * pick a database sort, while getComparator and preAddItems reorder items in memory. Tapping a row
 * or submitting text goes through doQueryTextSubmit, which creates or bumps the matching record in
 * a transaction and then finishes the activity with the lowercased query.
 */
package com.talmelix.flashcard.tag.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.common.fragment.BaseRealmFragment;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.tag.item.RealmSearchItem;
import core.FastAdapter;

import database.RealmHelper;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import items.ItemInfo;

import adapter.CardItemAdapter;

import log.Logger;

import org.apache.commons.lang3.StringUtils;

import sorting.SortingItemAdapter;

public class SearchFragment<Item extends RealmSearchItem> extends BaseRealmFragment<Item> implements RealmSearchItem.HighlightProvider {
    /**
     * Bundle key under which newInstance stores the initial query text that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Sort mode codes shared by setRealmQuery, getComparator and initAdapterSortView; in
     * mSortingStrategy the values 0 and -1 stand for no sort mode.
     */
    private static final int SORT_MODE_TIMESTAMP_DESCENDING = 10;
    private static final int SORT_MODE_COUNT_DESCENDING = 11;
    private static final int SORT_MODE_TEXT_ASCENDING = 12;
    private static final int SORT_MODE_TEXT_DESCENDING = 13;
    private static final int SORT_MODE_MATCH_ASCENDING = 14;

    /**
     * Goes first in mFastAdapter but is never added to mItemAdapters, so a record type index is
     * only derived for item0 and item1.
     */
    private final CardItemAdapter<Item> mHeadAdapter = new CardItemAdapter<>();

    @NonNull
    public static SearchFragment<RealmSearchItem> newInstance(String searchQueryText) {
        SearchFragment<RealmSearchItem> fragment = new SearchFragment<>();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, searchQueryText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Base-class feature flags are set in the constructor so they are already in place when
     * onCreate reads enableSortingStrategy.
     */
    public SearchFragment() {
        enableSearchOnQueryTextChange = true;
        enableSearchViewExpand = true;
        enableSwipe = true;
        enableSortingStrategy = true;
        enableItemFilter = true;
        enableUndoHelper = true;
        enableActionMode = true;
        enableNotifyOnPreLongClick = true;
        enableHeaderDecoration = true;
        mBackTopPosition = 30;
    }

    @Override
    public View getAdapterSortView() {
        // Popup content for the sort chooser; its radio buttons are looked up and wired in
        // initAdapterSortView.
        return getLayoutInflater().inflate(R.layout.ppw_search_sort, null, false);
    }

    @Override
    public void initRecyclerViewAdapter() {
        super.initRecyclerViewAdapter();
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");

        super.onDestroy();

        // mRealm was opened in onCreate; it is closed after the base teardown, and only if it is
        // still open, with its change listeners removed first.
        if (null != mRealm && !mRealm.isClosed()) {
            mRealm.removeAllChangeListeners();
            mRealm.close();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.log("onCreate()#");

        // init adapters
        CardItemAdapter<Item> item0;
        // The constructor sets enableSortingStrategy, so both type adapters take this branch and
        // each gets its own SortingItemAdapter.
        if (enableSortingStrategy) {
            item0 = new CardItemAdapter<>(new SortingItemAdapter());
        } else {
            item0 = new CardItemAdapter<>();
        }

        CardItemAdapter<Item> item1;
        if (enableSortingStrategy) {
            item1 = new CardItemAdapter<>(new SortingItemAdapter());
        } else {
            item1 = new CardItemAdapter<>();
        }

        // Insertion order fixes the type index used by getRealmQuery: item0 shows records of type
        // 0 and item1 shows records of type 1.
        mItemAdapters.add(item0);
        mItemAdapters.add(item1);

        // Display order is header, type 0 items, type 1 items, then footer.
        mFastAdapter = FastAdapter.with(Arrays.asList(mHeadAdapter, item0, item1, mFootAdapter));
        // These two lists run parallel to mItemAdapters, with one slot per item adapter, and each
        // slot starts out null.
        mRealmResultsList = Arrays.asList(
                (RealmResults<Item>) null,
                (RealmResults<Item>) null);
        mOrderedItemsMapList = Arrays.asList(null, null);

        mFastAdapter.withSelectable(true)
                .withSelectOnLongClick(true)
                .withMultiSelect(true);

        // init Realm
        mRealm = RealmHelper.getRealm();

        super.onCreate(savedInstanceState);

        // Arguments are read only on a fresh create; on recreation mSearchQueryText is left as the
        // base class leaves it.
        if (null == savedInstanceState) {
            if (null != getArguments()) {
                mSearchQueryText = getArguments().getString(ARG_PARAM1);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("onCreateView()#");

        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.log("onViewCreated()#");

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Logger.log("onDestroyView()#");

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The search menu is inflated only when the host activity does not already show a search
        // view in its toolbar; the cast requires the host to be a BaseActivity. The action mode
        // menu is always added.
        if (!((BaseActivity) getActivity()).enableSearchViewInToolbar()) {
            inflater.inflate(R.menu.search_menu, menu);
        }

        inflater.inflate(R.menu.action_mode_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @IdRes
    public int getSearchViewMenuItemId() {
        return R.id.action_search;
    }

    @NonNull
    @Override
    public RealmQuery<Item> getRealmQuery(@Nullable CardItemAdapter<Item> itemAdapter) {
        // A null adapter queries every record type; otherwise the adapter's position in
        // mItemAdapters is the type filter, so item1 matches type 1. An adapter not in the list
        // gives -1.
        RealmQuery realmQuery = mRealm.where(RealmSearchItem.class);

        if (null != itemAdapter) {
            realmQuery.equalTo("type", mItemAdapters.indexOf(itemAdapter));
        }

        return realmQuery;
    }

    @Override
    public void setRealmQuery(@NonNull RealmQuery<Item> realmQuery) {
        // The query text is lowercased before the contains match, which lines up with
        // doQueryTextSubmit storing texts lowercased.
        if (!TextUtils.isEmpty(mSearchQueryText)) {
            realmQuery.contains("text", mSearchQueryText.toLowerCase());
        }

        // sort order: 1 ascending, 2 descending
        switch (mSearchSortMode) {
            case SORT_MODE_COUNT_DESCENDING:
                // Records with equal counts fall back to the newer timestamp first.
                realmQuery.sort(new String[]{"count", "timestamp"}, new Sort[]{Sort.DESCENDING, Sort.DESCENDING});
                break;
            case SORT_MODE_TEXT_ASCENDING:
                realmQuery.sort("text", Sort.ASCENDING);
                break;
            case SORT_MODE_TEXT_DESCENDING:
                realmQuery.sort("text", Sort.DESCENDING);
                break;
            case SORT_MODE_TIMESTAMP_DESCENDING:
                realmQuery.sort("timestamp", Sort.DESCENDING);
                break;
            default:
                break;
        }
    }

    @Override
    @IdRes
    public int getRecyclerViewResId() {
        return R.id.rv_recycler_view;
    }

    @Override
    @IdRes
    public int getBackTopViewStubResId() {
        return R.id.vs_view_stub_back_top;
    }

    @Override
    @IdRes
    public int getSwipeRefreshWidgetResId() {
        return R.id.srl_swipe_refresh_layout;
    }

    @Nullable
    @Override
    public Comparator<Item> getComparator(@NonNull CardItemAdapter<Item> itemAdapter, int sortMode) {
        // Picks an in-memory comparator for a sort mode; modes not handled here go to the base
        // class.
        switch (sortMode) {
            case SORT_MODE_TIMESTAMP_DESCENDING:
                return new TimestampDescendingComparator<>();
            case SORT_MODE_MATCH_ASCENDING:
                // Keys in order: rows containing the query first, then earlier match index, then
                // more occurrences of the query, then shorter text, then newer timestamp. With query "ab",
                // "abc" (index 0) sorts before "xab" (index 1). An empty query makes every pair
                // equal.
                return new Comparator<Item>() {
                    @Override
                    public int compare(Item lhs, Item rhs) {
                        int compareResult = 0;

                        if (!TextUtils.isEmpty(mSearchQueryText)) {
                            String txtLhs = lhs.getText();
                            String txtRhs = rhs.getText();

                            // Only the query is lowercased, so the search inside each item's text
                            // is case-sensitive; a text stored as "ABC" does not contain "ab".
                            int indexLhs = txtLhs.indexOf(mSearchQueryText.toLowerCase());
                            int indexRhs = txtRhs.indexOf(mSearchQueryText.toLowerCase());

                            // This yields +1 when only lhs lacks the query, -1 when only rhs lacks
                            // it, and 0 when both or neither contain it.
                            if (indexLhs == -1) {
                                compareResult++;
                            }

                            if (indexRhs == -1) {
                                compareResult--;
                            }

                            if (compareResult != 0) {
                                return compareResult;
                            }

                            // The branch on API level keeps the same sign either way;
                            // Integer.compare is only used from KitKat on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                //noinspection UseCompareMethod
                                compareResult = Integer.compare(indexLhs, indexRhs);
                            } else {
                                if (indexLhs > indexRhs) {
                                    compareResult = 1;
                                } else if (indexLhs < indexRhs) {
                                    compareResult = -1;
                                } else {
                                    compareResult = 0;
                                }
                            }

                            if (compareResult != 0) {
                                return compareResult;
                            }

                            // Arguments are swapped here so that more occurrences sort first. With
                            // query "a", "aba" (2 matches) comes before "abc" (1 match).
                            int digitLhs = StringUtils.countMatches(txtLhs, mSearchQueryText.toLowerCase());
                            int digitRhs = StringUtils.countMatches(txtRhs, mSearchQueryText.toLowerCase());

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                //noinspection UseCompareMethod
                                compareResult = Integer.compare(digitRhs, digitLhs);
                            } else {
                                if (digitRhs > digitLhs) {
                                    compareResult = 1;
                                } else if (digitRhs < digitLhs) {
                                    compareResult = -1;
                                } else {
                                    compareResult = 0;
                                }
                            }

                            if (compareResult != 0) {
                                return compareResult;
                            }

                            // With all else equal, the shorter text sorts first.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                //noinspection UseCompareMethod
                                compareResult = Integer.compare(txtLhs.length(), txtRhs.length());
                            } else {
                                if (txtLhs.length() > txtRhs.length()) {
                                    compareResult = 1;
                                } else if (txtLhs.length() < txtRhs.length()) {
                                    compareResult = -1;
                                } else {
                                    compareResult = 0;
                                }
                            }

                            if (compareResult != 0) {
                                return compareResult;
                            }

                            // The last tiebreak puts the larger (newer) timestamp first.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                //noinspection UseCompareMethod
                                compareResult = Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
                            } else {
                                if (rhs.getTimestamp() > lhs.getTimestamp()) {
                                    compareResult = 1;
                                } else if (rhs.getTimestamp() < lhs.getTimestamp()) {
                                    compareResult = -1;
                                } else {
                                    compareResult = 0;
                                }
                            }
                        }

                        return compareResult;
                    }
                };
            case SORT_MODE_COUNT_DESCENDING:
                return new CountDescendingComparator<>();
            case SORT_MODE_TEXT_ASCENDING:
                return new TextAscendingComparator();
            case SORT_MODE_TEXT_DESCENDING:
                return new TextDescendingComparator();
            default:
                return super.getComparator(itemAdapter, sortMode);
        }
    }

    @Override
    public int getDefaultSearchSort() {
        // Match ordering is the default search sort, which is why preAddItems sorts in memory for
        // it.
        return SORT_MODE_MATCH_ASCENDING;
    }

    @Override
    public boolean changeFromRealm(@NonNull Item item, @NonNull Item newItem) {
        boolean isChanged = false;

        // Copies id, text, timestamp and count from newItem into item and reports whether any of
        // them differed.
        if (item.getId() != newItem.getId()) {
            isChanged = true;
            item.setId(newItem.getId());
        }

        if (!TextUtils.equals(item.getText(), newItem.getText())) {
            isChanged = true;
            item.setText(newItem.getText());
        }

        if (item.getTimestamp() != newItem.getTimestamp()) {
            isChanged = true;
            item.setTimestamp(newItem.getTimestamp());
        }

        if (item.getCount() != newItem.getCount()) {
            isChanged = true;
            item.setCount(newItem.getCount());
        }

        return isChanged;
    }

    /**
     * Ticks the popup's radio buttons to reflect mSortingStrategy and makes each click apply its
     * mode to adapter. A strategyIndex of -1 means the popup covers every strategy at once.
     */
    @Override
    public void initAdapterSortView(CardItemAdapter<Item> adapter, int strategyIndex, @NonNull View view, int index) {
        final RadioButton rbSortNone = (RadioButton) view.findViewById(R.id.rb_sort_none);
        final RadioButton rbSortTimestampDescending = (RadioButton) view.findViewById(R.id.rb_sort_timestamp_descending);
        final RadioButton rbSortCountDescending = (RadioButton) view.findViewById(R.id.rb_sort_count_descending);
        final RadioButton rbSortTextAscending = (RadioButton) view.findViewById(R.id.rb_sort_text_ascending);
        final RadioButton rbSortTextDescending = (RadioButton) view.findViewById(R.id.rb_sort_text_descending);
        final RadioButton rbSortMatchAscending = (RadioButton) view.findViewById(R.id.rb_sort_match_ascending);

        // Each button maps to its mode; any other clicked view, which here is only rbSortNone,
        // sets mode 0.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == rbSortTimestampDescending) {
                    setAdapterOrder(adapter, SORT_MODE_TIMESTAMP_DESCENDING);
                } else if (v == rbSortCountDescending) {
                    setAdapterOrder(adapter, SORT_MODE_COUNT_DESCENDING);
                } else if (v == rbSortTextAscending) {
                    setAdapterOrder(adapter, SORT_MODE_TEXT_ASCENDING);
                } else if (v == rbSortTextDescending) {
                    setAdapterOrder(adapter, SORT_MODE_TEXT_DESCENDING);
                } else if (v == rbSortMatchAscending) {
                    setAdapterOrder(adapter, SORT_MODE_MATCH_ASCENDING);
                } else {
                    setAdapterOrder(adapter, 0);
                }

                // The header decoration adapter is given the same strategy array so it stays in
                // step with the new order.
                if (enableHeaderDecoration && null != mHeaderDecorationAdapter) {
                    mHeaderDecorationAdapter.mSortingStrategy = mSortingStrategy;
                }

                // The list at index is refreshed before the popup closes.
                updateUI(index);

                mAdapterSortPopupWindow.dismiss();
            }
        };

        rbSortNone.setOnClickListener(listener);
        rbSortTimestampDescending.setOnClickListener(listener);
        rbSortCountDescending.setOnClickListener(listener);
        rbSortTextAscending.setOnClickListener(listener);
        rbSortTextDescending.setOnClickListener(listener);
        rbSortMatchAscending.setOnClickListener(listener);

        boolean isCheckedNone;
        boolean isCheckedTimestampDescending;
        boolean isCheckedCountDescending;
        boolean isCheckedTextAscending;
        boolean isCheckedTextDescending;
        boolean isCheckedMatchAscending;

        // -1: a mode is checked only when every strategy uses it
        if (strategyIndex == -1) {
            isCheckedNone = true;
            isCheckedTimestampDescending = true;
            isCheckedCountDescending = true;
            isCheckedTextAscending = true;
            isCheckedTextDescending = true;
            isCheckedMatchAscending = true;

            // Example: strategies {12, 12} tick only text ascending, {12, 13} tick no button at
            // all, and {-1, 0} tick only none.
            for (int sortType : mSortingStrategy) {
                if (sortType != 0 && sortType != -1) {
                    isCheckedNone = false;
                }

                if (sortType != SORT_MODE_TIMESTAMP_DESCENDING) {
                    isCheckedTimestampDescending = false;
                }

                if (sortType != SORT_MODE_COUNT_DESCENDING) {
                    isCheckedCountDescending = false;
                }

                if (sortType != SORT_MODE_TEXT_ASCENDING) {
                    isCheckedTextAscending = false;
                }

                if (sortType != SORT_MODE_TEXT_DESCENDING) {
                    isCheckedTextDescending = false;
                }

                if (sortType != SORT_MODE_MATCH_ASCENDING) {
                    isCheckedMatchAscending = false;
                }
            }
        } else {
            // For a single strategy, both -1 and 0 show as none.
            isCheckedNone = mSortingStrategy[strategyIndex] == -1 || mSortingStrategy[strategyIndex] == 0;
            isCheckedTimestampDescending = mSortingStrategy[strategyIndex] == SORT_MODE_TIMESTAMP_DESCENDING;
            isCheckedCountDescending = mSortingStrategy[strategyIndex] == SORT_MODE_COUNT_DESCENDING;
            isCheckedTextAscending = mSortingStrategy[strategyIndex] == SORT_MODE_TEXT_ASCENDING;
            isCheckedTextDescending = mSortingStrategy[strategyIndex] == SORT_MODE_TEXT_DESCENDING;
            isCheckedMatchAscending = mSortingStrategy[strategyIndex] == SORT_MODE_MATCH_ASCENDING;
        }

        rbSortNone.setChecked(isCheckedNone);
        rbSortTimestampDescending.setChecked(isCheckedTimestampDescending);
        rbSortCountDescending.setChecked(isCheckedCountDescending);
        rbSortTextAscending.setChecked(isCheckedTextAscending);
        rbSortTextDescending.setChecked(isCheckedTextDescending);
        rbSortMatchAscending.setChecked(isCheckedMatchAscending);
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, whatever the adapters hold.
        return false;
    }

    @Override
    public void resetSortingStrategy() {
        // One entry per item adapter, with -1 meaning no sort; it is set before the base reset
        // runs.
        mSortingStrategy = new int[] {-1, -1};

        super.resetSortingStrategy();
    }

    @Override
    public void resetFilterConstraint() {
        // One null (no filter) constraint per item adapter, set before the base reset.
        mFilterConstraint = new CharSequence[] {null, null};

        super.resetFilterConstraint();
    }

    @Override
    public void preAddItem(@NonNull Item item) {
        super.preAddItem(item);

        // Lets each item fetch mSearchQueryText through getHighLightText to mark the match.
        item.highlightProvider = this;
    }

    @Override
    public void preAddItems(@NonNull CardItemAdapter<Item> itemAdapter, @NonNull List<Item> items) {
        super.preAddItems(itemAdapter, items);

        // The database query cannot sort by match position, so the batch is sorted in memory here,
        // but only when a query exists and match mode is selected.
        if (!TextUtils.isEmpty(mSearchQueryText) && mSearchSortMode == SORT_MODE_MATCH_ASCENDING) {
            Collections.sort(items, getComparator(itemAdapter, SORT_MODE_MATCH_ASCENDING));
        }
    }

    @Override
    public void onFastAdapterOnClick(@Nullable View v, @NonNull ItemInfo<Item> itemInfo, @NonNull Item item, int position) {
        // Tapping a row submits its text as if it had been typed.
        doQueryTextSubmit(item.getText());
    }

    @Override
    public void doQueryTextSubmit(String query) {
        // A null or empty query returns at once, so no record is touched and the activity stays
        // open.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        RealmHelper.getInstance();
        Realm realm = mRealm;
        // "  Foo " becomes "foo". A whitespace-only query gives an empty text, which skips the
        // record update but still finishes the activity with an empty result.
        String text = query.trim().toLowerCase();

        if (!TextUtils.isEmpty(text)) {
            // fall back to a temporary Realm when the fragment's one is not open
            boolean isRealmOpen = null != realm && !realm.isClosed();

            if (!isRealmOpen) {
                realm = RealmHelper.getRealm();
            }

            // An open transaction is joined rather than nested, and it is committed only if it was
            // begun here.
            boolean inTransaction = realm.isInTransaction();

            if (!inTransaction) {
                realm.beginTransaction();
            }

            RealmQuery searchQuery = realm.where(RealmSearchItem.class);
            // A case-insensitive lookup, so an existing "Foo" record is reused for "foo".
            searchQuery.equalTo("text", text, Case.INSENSITIVE);
            RealmSearchItem searchItem = (RealmSearchItem) searchQuery.findFirst();

            if (null == searchItem) {
                // new record with a random primary key
                Long id = UUID.randomUUID().getMostSignificantBits();
                RealmSearchItem newItem = realm.createObject(RealmSearchItem.class, id);
                newItem.setText(text);
                newItem.setCount(1);
                newItem.setTimestamp(System.currentTimeMillis());
                newItem.newlyCreated = true;
            } else {
                // Repeating a search raises its count by one and moves its timestamp to now, which
                // affects the count and timestamp sort orders.
                searchItem.setCount(searchItem.getCount() + 1);
                searchItem.setTimestamp(System.currentTimeMillis());
            }

            if (!inTransaction) {
                realm.commitTransaction();
            }

            if (!isRealmOpen && !realm.isClosed()) {
                realm.removeAllChangeListeners();
                realm.close();
            }
        }

        // The activity is finished only while the fragment is attached; the result extra
        // "search_query_text" carries the trimmed, lowercased query.
        if (null != getActivity()) {
            Intent intent = new Intent();
            intent.putExtra("search_query_text", query.trim().toLowerCase());

            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public boolean innerPredicateFilter(@NonNull Item item, CharSequence constraint) {
        String textFilter = null;

        // A null or empty constraint lets every item pass.
        if (null != constraint && constraint.length() != 0) {
            textFilter = constraint.toString().toLowerCase();
        }

        if (null == textFilter) {
            return true;
        }

        // The match is a case-insensitive substring test, so "AB" keeps "xabc"; items with empty
        // text never match a non-empty filter.
        return !TextUtils.isEmpty(item.getText()) && item.getText().toLowerCase().contains(textFilter);
    }

    @Override
    public String getHighLightText() {
        // Returns the raw query text, not lowercased, for items to highlight.
        return mSearchQueryText;
    }

    // 比較器，讓最新添加的放到最前邊
    private static class TimestampDescendingComparator<T extends RealmSearchItem> implements Comparator<T> {
        @Override
        public int compare(T lhs, T rhs) {
            // Both branches give the same order; for example, timestamp 200 sorts before 100.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //noinspection UseCompareMethod
                return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
            } else {
                if (rhs.getTimestamp() > lhs.getTimestamp()) {
                    return 1;
                } else if (rhs.getTimestamp() < lhs.getTimestamp()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Orders by higher count first and breaks ties with the newer timestamp, so count 3 comes
     * before count 2, and with equal counts 200 comes before 100.
     */
    private static class CountDescendingComparator<T extends RealmSearchItem> implements Comparator<T> {
        @Override
        public int compare(T lhs, T rhs) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //noinspection UseCompareMethod
                int ret = Integer.compare(rhs.getCount(), lhs.getCount());

                return ret == 0 ? Long.compare(rhs.getTimestamp(), lhs.getTimestamp()) : ret;
            } else {
                if (rhs.getCount() > lhs.getCount()) {
                    return 1;
                } else if (rhs.getCount() < lhs.getCount()) {
                    return -1;
                } else {
                    return rhs.getTimestamp() > lhs.getTimestamp() ? 1 : (rhs.getTimestamp() < lhs.getTimestamp() ? -1 : 0);
                }
            }
        }
    }
}
