/*
 * Drives one RecyclerView built from several item adapters (sections) that are joined in one
 * FastAdapter, which can be wrapped by a header-decoration adapter. Loading fills the first
 * section page by page: doGetData supplies a page, and doAddData adds it and, when the page comes
 * back short, chains on to the next section. After the last section it restores the saved filter
 * and adapter state and refreshes the footer and UI. The per-section arrays mSortingStrategy and
 * mFilterConstraint follow the order of mItemAdapters, and the header adapter shares those same
 * array objects. Header icon taps, menu and action-mode items and swipes all end in select, delete
 * (with an optional undo snackbar), switch-to-next-section, sort or filter actions, and each of
 * these finishes by calling updateUI.
 */
package com.talmelix.flashcard.common.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.collection.ArraySet;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DisplayUtils;
import app.util.ShowKeyboardRunnable;

import cc.brainbook.android.headerdecoration.HeaderDecoration;

import com.talmelix.flashcard.common.adapter.HeaderDecorationAdapter;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.mikepenz.fastadapter.IItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import core.FastAdapter;
import items.FastItem;
import items.ItemInfo;
import core.SelectionStateListener;

import adapters.AdapterItemFilter;
import adapter.CardItemAdapter;

import listeners.ItemClickListener;
import listeners.ItemFilterListener;
import listeners.ItemLongClickListener;

import log.Logger;

import select.SelectExtension;

import swipe.SwipeableItem;

import utils.ItemSelectionUtils;
import sorting.SortingItemAdapter;

import footer.EndOfListFooterItem;
import footer.LoadingFooterItem;

import helpers.ActionModeHelper;
import helpers.UndoHelper;

import wrapper.WrapperAdapter;

/**
 * Generic over the section item type; the adapter type parameter is the plain RecyclerView adapter
 * because getRecyclerViewAdapter returns either the header wrapper or mFastAdapter itself.
 */
public abstract class BaseFastAdapterFragment<Item extends FastItem> extends BaseRecyclerViewFragment<RecyclerView.Adapter<RecyclerView.ViewHolder>, Item> {

    /**
     * Sort codes as kept in mSortingStrategy: getComparator turns 1 and 2 into the ascending and
     * descending comparators, while 0 asks for source order and is stored afterwards as -1, so
     * either value means no sorting in the sort popup.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    /**
     * A saved instance state of the adapters.
     */
    public Bundle mSavedInstanceState;
    /**
     * Working copy taken when a full load starts, so postLoadData can reapply the saved bundle
     * once, after the last section has loaded; doAddData sets it back to null right after that.
     */
    public Bundle mTempSavedInstanceState;

    /**
     * Enable sorting strategy
     */
    public boolean enableSortingStrategy = false;

    /**
     * The list of sorting strategy of item adapters.
     */
    public int[] mSortingStrategy;

    /**
     * Enable Filter
     */
    public boolean enableItemFilter = false;

    /**
     * The list of filter constraint of item adapters.
     */
    public CharSequence[] mFilterConstraint;

    /**
     * The foot adapter of adapters.
     * In fact, all foot views will be placed in this adapter.
     */
    public CardItemAdapter<FastItem> mFootAdapter = new CardItemAdapter<>();

    /**
     * All item adapters.
     */
    @NonNull
    public List<CardItemAdapter<Item>> mItemAdapters = new ArrayList<>();

    /**
     * A map list that each element corresponds to the item adapter of that position.
     * In which each map is from the unique identifier of the item to the position of the
     * item in the original item list (source data list). **/
    public List<HashMap<Long, Integer>> mOrderedItemsMapList;

    /**
     * Created only by innerInitHeaderDecorationAdapter when header decoration is enabled; it holds
     * references to mItemAdapters and to the sorting and filter arrays so each header can show its
     * own section's state.
     */
    public HeaderDecorationAdapter<Item> mHeaderDecorationAdapter;

    /**
     * Joined adapter over all sections; getAdapter(position) maps a list position back to the
     * CardItemAdapter that owns it. onDestroy sets this to null, which is why several callbacks
     * check it first.
     */
    public FastAdapter<Item> mFastAdapter;

    public boolean isNeedFastAdapterNotify = true;

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getRecyclerViewAdapter() {
        if (enableHeaderDecoration) {
            // With header decoration on, the RecyclerView gets the wrapping adapter, which
            // passes everything on to mFastAdapter.
            return (RecyclerView.Adapter<RecyclerView.ViewHolder>) getHeaderDecorationAdapter();
        } else {
            return mFastAdapter;
        }
    }

    /**
     * Null until initHeaderDecorationAdapter has run; getRecyclerViewAdapter only asks for it when
     * header decoration is enabled.
     */
    public WrapperAdapter<RecyclerView.ViewHolder> getHeaderDecorationAdapter() {
        return mHeaderDecorationAdapter;
    }

    /**
     * Final step of a load: the footer is rebuilt from hasMore before the loading flag is cleared,
     * then the view state and every header are refreshed (updateUI with -1 means all sections).
     */
    public void update() {
        showLoadMore();

        isLoading = false;

        setView();

        updateUI(-1);
    }

    @Override
    public void loadData() {
        // A full load always restarts at section 0, and the saved bundle travels with it until the
        // chain of section loads ends in doAddData.
        this.mTempSavedInstanceState = mSavedInstanceState;

        loadData(mItemAdapters.get(0));
    }

    public void loadData(CardItemAdapter<Item> adapter) {
        flag = true;
        isLoading = true;

        // In async mode the load is posted on a Handler bound to the calling thread's Looper and
        // runs 3000 ms later; each chained section load waits that long again.
        if (enableAsyncLoadData) {
            AsyncLoadData(adapter);
        } else {
            doLoadData(adapter);
        }
    }

    public void AsyncLoadData(@NonNull CardItemAdapter<Item> adapter) {
        new Handler().postDelayed(() -> doLoadData(adapter), 3000); //延时加载
    }

    /**
     * Subclasses fill the given empty list with one page for that section; the number of items
     * they add decides in doAddData whether more pages are expected.
     */
    public abstract void doGetData(@NonNull CardItemAdapter<Item> adapter, @NonNull List<Item> items);

    public void doLoadData(@NonNull CardItemAdapter<Item> adapter) {
        // A fresh list per page, so doAddData only sees what doGetData added for this call.
        List<Item> items = new ArrayList<>();
        doGetData(adapter, items);
        doAddData(adapter, items);
    }

    /**
     * Handle the data returned from #doGetData()
     * @param items : returned from #doGetData()
     */
    public void doAddData(@NonNull CardItemAdapter<Item> adapter,
                          @NonNull List<Item> items) {
        // Runs before the items reach the adapter, so each SwipeableItem already has its swipe
        // flag set when first bound.
        preAddItems(adapter, items);

        // A page counts as full only when it is non-empty and exactly mPagingPageCount long: with
        // a page size of 20, 20 items set hasMore, while 13 or 0 items clear it.
        hasMore = items.size() > 0 && items.size() == mPagingPageCount;

        // Add data to adapter
        ItemSelectionUtils.addItems(adapter, items);

        // Chains across sections: if this section returned a short page and a later section
        // exists, loading moves to that section. With three sections and a short first page,
        // section 1 is loaded next, and the finishing branch runs only after a full page or after
        // the last section.
        int index = mItemAdapters.indexOf(adapter);
        if (!hasMore && index + 1 < mItemAdapters.size()) {
            loadData(mItemAdapters.get(index + 1));
        } else {
            // postLoadData still needs mTempSavedInstanceState, so it is cleared only after this
            // call and before the UI refresh.
            postLoadData();

            mTempSavedInstanceState = null;

            update();
        }
    }

    @Override
    public void postLoadData() {
        //restore filter constraint
        if (mTempSavedInstanceState != null && mFastAdapter != null) {
            // Reapplies each section's stored constraint before the bundle is restored; index i of
            // mFilterConstraint must line up with section i of mItemAdapters.
            for (int i = 0; i < mItemAdapters.size(); i++) {
                if (mItemAdapters.get(i).itemFilter != null) {
                    mItemAdapters.get(i).itemFilter.performFiltering(mFilterConstraint[i]);
                    mItemAdapters.get(i).itemFilter.refresh();
                }
            }

            // Applies the saved bundle to the joined adapter only after all sections hold their
            // items again, so state tied to those items can find them.
            mFastAdapter.withSavedInstanceState(mTempSavedInstanceState);
        }

        super.postLoadData();
    }

    /**
     * Reset variables:
     *    mSavedInstanceState, mHeaderDecorationAdapter.mSortingStrategy
     *    mSavedInstanceState, mHeaderDecorationAdapter.mFilterConstraint
     * @param savedInstanceState : a saved instance state of the adapters
     * @param isRefresh : passed on to super.reset()
     */
    @Override
    public void reset(@Nullable Bundle savedInstanceState, boolean isRefresh) {
        // The base reset runs first; the sorting and filter state below is then rebuilt either
        // from the bundle or from the current arrays.
        super.reset(savedInstanceState, isRefresh);

        if (savedInstanceState != null) {
            if (enableSortingStrategy) {
                // Reads the same key that onSaveInstanceState writes, and passes the new array
                // object to the header adapter so it stops showing the old one.
                mSortingStrategy = savedInstanceState.getIntArray("item_list_sorting_strategy");

                // reset header decoration data
                if (enableHeaderDecoration && mHeaderDecorationAdapter != null) {
                    mHeaderDecorationAdapter.mSortingStrategy = mSortingStrategy;
                }
            }

            if (enableItemFilter) {
                // Reads the same key that onSaveInstanceState writes; the header adapter needs the
                // new array reference because it holds its own.
                mFilterConstraint = savedInstanceState.getCharSequenceArray("item_list_filter_constraint");

                // reset header decoration data
                if (enableHeaderDecoration && mHeaderDecorationAdapter != null) {
                    mHeaderDecorationAdapter.mFilterConstraint = mFilterConstraint;
                }
            }

            // Kept so the next loadData can hand it on to postLoadData through
            // mTempSavedInstanceState.
            mSavedInstanceState = savedInstanceState;
        } else {
            // Without a bundle these calls only hand the current array objects to the header
            // adapter; the sorting array itself has to exist already, because the loop below
            // writes into it.
            if (enableSortingStrategy) {
                resetSortingStrategy();
            }
            if (enableItemFilter) {
                resetFilterConstraint();
            }
        }

        //--reset all adapters' sorting strategy --//
        if (enableSortingStrategy) {
            // Each section's sub adapter is sorted with the comparator for its strategy. Without a
            // bundle every slot first gets getDefaultSearchSort(); with a bundle the restored
            // codes are used as they are.
            for (CardItemAdapter<Item> adapter : mItemAdapters) {
                // indexOf returns the first match, so a section that appears twice in the list
                // would always use the first slot.
                int index = mItemAdapters.indexOf(adapter);
                // Every adapter starts with getDefaultSearchSort() unless a strategy was read from
                // the bundle above. Every sub adapter must be a SortingItemAdapter here, since the
                // cast is unchecked.
                if (savedInstanceState == null) mSortingStrategy[index] = getDefaultSearchSort();
                ((SortingItemAdapter) adapter.subAdapter).sort(getComparator(adapter, mSortingStrategy[index]), false, false);
            }
        }

        //--终止ActionMode--//
        if (mActionModeHelper != null) {
            // Any open selection mode is closed, since the items it referred to are being reset.
            mActionModeHelper.finish();
        }
    }

    /**
     * Every section gets its own AdapterItemFilter, and all of them share one listener. The
     * predicate runs predicateFilter, then innerPredicateFilter, which by default accepts every
     * item, so subclasses override that hook to decide matches.
     */
    public void initItemFilter() {
        if (!enableItemFilter) return;

        mFilterListener = new ItemFilterListener<Item>() {
            @Override
            public boolean onBeforeFilter(@Nullable CharSequence constraint, @NonNull List<Item> filteredItems, @NonNull List<Item> constraintItems) {
                return true;
            }

            @Override
            public void onAfterFilter(@Nullable CharSequence constraint, @NonNull List<Item> filteredItems) {
                // Each finished filter run reports through doItemsFiltered, which by default shows
                // the number of matching items in a toast.
                doItemsFiltered(constraint, filteredItems);
            }
        };

        for (CardItemAdapter<Item> adapter : mItemAdapters) {
            AdapterItemFilter<Item, Item> itemFilter =
                    new AdapterItemFilter<>(adapter);
            adapter.itemFilter = itemFilter;
            itemFilter.filterDelegate = new IItemAdapter.Predicate<Item>() {
                @Override
                public boolean filter(@NonNull Item item, CharSequence constraint) {
                    return predicateFilter(item, constraint);
                }
            };
            itemFilter.filterListener = mFilterListener;
        }
    }

    @Override
    public void updateUI(int position) {
        // Headers are refreshed before the base update so they show the same counts and sort state
        // as the list.
        if (enableHeaderDecoration) {
            updateRecyclerViewDecoration(position);
        }

        super.updateUI(position);
    }

    /**
     * Unlike update(), the footer is left as it was; only the loading flag, the error text and the
     * view are refreshed.
     */
    public void error(String errorMsg) {
        isLoading = false;
        this.errorMsg = errorMsg;

        setView();

        updateUI(-1);
    }

    @Override
    public boolean isEmpty() {
        // The list counts as empty only if no section holds an item; the loop stops at the first
        // section that has one.
        boolean empty = true;
        for (CardItemAdapter<Item> adapter : mItemAdapters) {
            if (ItemSelectionUtils.getAdapterItems(adapter).size() > 0) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    @Override
    public void clear() {
        // Removes every section's items first; the filter caches are then dropped so
        // setAdapterOrder and doUndoHelperDeleteSelected, which test filteredItems for null, do
        // not act on a stale filtered list.
        if (mItemAdapters != null) {
            for (CardItemAdapter<Item> adapter : mItemAdapters) {
                ItemSelectionUtils.clearItems(adapter);
            }
        }

        if (enableItemFilter) {
            for (CardItemAdapter<Item> adapter : mItemAdapters) {
                AdapterItemFilter<Item, Item> itemFilter = adapter.itemFilter;
                if (itemFilter != null) {
                    itemFilter.filteredItems = null;
                    itemFilter.constraintItems = null;
                }
            }
        }

        // Map slots are set to null rather than removed, so the list keeps one slot per section
        // and indexOf positions still line up when initOrderedItemsMapList fills them again.
        if (mOrderedItemsMapList != null) {
            for (int i = 0; i < mOrderedItemsMapList.size(); i++) {
                if (mOrderedItemsMapList.get(i) != null) {
                    mOrderedItemsMapList.set(i, null);
                }
            }
        }
    }

    @Override
    public void init() {
        // Order matters: initActionMode, initUndoHelper and initHeaderDecoration all hand over
        // mFastAdapter, and the header step calls mFastAdapter.hasStableIds(), so the joined
        // adapter must exist by this point when header decoration is on.
        super.init();

        initSortingStrategy();
        initItemFilter();
        initActionMode();
        initUndoHelper();
        initHeaderDecoration();
    }

    /**
     * Moves items to the next section, wrapping from the last section to the first. With a null
     * adapter the work is spread over every section: each section's own share of the items is
     * collected before anything moves, so every move starts from the content the section had
     * before the switch.
     */
    public void doSwitchItems(@Nullable CardItemAdapter<Item> adapter,
                              @Nullable List<Item> items) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        if (adapter == null) {
            List<List<Item>> ownItemsList = new ArrayList<>();
            for (CardItemAdapter<Item> loopAdapter : mItemAdapters) {
                List<Item> ownItems = new ArrayList<>();
                for (Item item : loopAdapter.getItems()) {
                    if (items == null || items.contains(item)) ownItems.add(item);
                }
                ownItemsList.add(ownItems);
            }
            for (int i = 0; i < mItemAdapters.size(); i++) {
                CardItemAdapter<Item> loopAdapter = mItemAdapters.get(i);
                // Switching everything rotates the sections: with A, B and C holding a, b and c, B
                // ends up with a, C with b and A with c, because each replace writes the
                // pre-switch list of the section before it.
                if (items == null) {
                    CardItemAdapter<Item> targetAdapter = mItemAdapters.get(getSwitchAdapterIndex(loopAdapter));
                    ItemSelectionUtils.replaceItems(targetAdapter, ownItemsList.get(i));
                } else {
                    // The recursive call repeats the activity check and ends in its own updateUI,
                    // once per section.
                    doSwitchItems(loopAdapter, ownItemsList.get(i));
                }
            }
        } else {
            // For one section, a null list moves all of its items and empties it; a given list is
            // added to the target and removed from the source, and an empty list changes nothing.
            CardItemAdapter<Item> targetAdapter = mItemAdapters.get(getSwitchAdapterIndex(adapter));
            if (items == null) {
                ItemSelectionUtils.addItems(targetAdapter, adapter.getItems());
                ItemSelectionUtils.clearItems(adapter);
            } else {
                if (!items.isEmpty()) {
                    ItemSelectionUtils.addItems(targetAdapter, items);
                    ItemSelectionUtils.removeItems(null, adapter, items);
                }
            }
        }

        updateUI(-1);
    }

    /**
     * Index of the next item adapter, wrapping around to the first one.
     */
    public int getSwitchAdapterIndex(@NonNull CardItemAdapter<Item> adapter) {
        // Wraps around: with 3 sections, section index 2 gives 3, which becomes 0. An adapter not
        // found in the list gives -1 + 1 = 0, and with a single section the target is that section
        // itself.
        int index = mItemAdapters.indexOf(adapter) + 1;
        return index >= mItemAdapters.size() ? 0 : index;
    }

    /**
     * Asks before deleting: the dialog title depends on whether a list was given (null means
     * delete all), and only the positive button leads to innerDeleteItems.
     */
    public void doDeleteItems(@Nullable CardItemAdapter<Item> adapter,
                              @Nullable List<Item> items) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        new AlertDialog.Builder(getActivity())
                .setTitle(items == null ? R.string.msg_are_you_sure_to_delete_all :
                        R.string.msg_are_you_sure_to_delete_selected)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    innerDeleteItems(adapter, items);
                }).setNegativeButton(android.R.string.no, null).show();
    }

    public void innerDeleteItems(@Nullable CardItemAdapter<Item> adapter,
                                 @Nullable List<Item> items) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        // Passes the full section list along with the optional adapter and items; the undo commit
        // calls this with a null adapter and the committed items.
        ItemSelectionUtils.removeItems(mItemAdapters, adapter, items);

        updateUI(-1);
    }

    public boolean innerPredicateFilter(@NonNull Item item, CharSequence constraint) {
        return true;
    }

    /**
     * Single entry point used by every section filter; it forwards to the overridable
     * innerPredicateFilter.
     */
    public boolean predicateFilter(@NonNull Item item, CharSequence constraint) {
        return innerPredicateFilter(item, constraint);
    }

    /**
     * Only hands over the array reference; since the header adapter then shares the same array
     * object, later writes into its elements are seen without calling this again.
     */
    public void resetFilterConstraint() {
        if (enableHeaderDecoration && mHeaderDecorationAdapter != null) {
            mHeaderDecorationAdapter.mFilterConstraint = mFilterConstraint;
        }
    }

    public void resetSortingStrategy() {
        if (enableHeaderDecoration && mHeaderDecorationAdapter != null) {
            mHeaderDecorationAdapter.mSortingStrategy = mSortingStrategy;
        }
    }

    /**
     * Header position -1 stands for all sections (from the menu) and gives index -1; any other
     * position is mapped to its owning section and that section's index. The popup is created and
     * shown before its radio buttons are wired.
     */
    public void doAdapterSort(int headerPosition, @Nullable int[] initLocationOnScreen) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        CardItemAdapter<Item> adapter = headerPosition == -1 ? null :
                (CardItemAdapter<Item>) mFastAdapter.getAdapter(headerPosition);
        int index = headerPosition == -1 ? -1 : mItemAdapters.indexOf(adapter);

        View contentView = getAdapterSortView();
        initAdapterSort(adapter, index, contentView, headerPosition, initLocationOnScreen);
        initAdapterSortView(adapter, index, contentView, headerPosition);
    }

    /**
     * Same mapping as the sort path, but the filter view reads and writes
     * mFilterConstraint[index], so it expects a real section index.
     */
    public void doAdapterFilter(int headerPosition, @Nullable int[] initLocationOnScreen) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        CardItemAdapter<Item> adapter = headerPosition == -1 ? null :
                (CardItemAdapter<Item>) mFastAdapter.getAdapter(headerPosition);
        int index = headerPosition == -1 ? -1 : mItemAdapters.indexOf(adapter);

        View contentView = getAdapterFilterView();
        initAdapterFilter(adapter, index, contentView, headerPosition, initLocationOnScreen);
        initAdapterFilterView(adapter, index, contentView, headerPosition);
    }

    /**
     * Kept in fields so the click listener can dismiss the popup and onDestroy can dismiss one
     * that is still open.
     */
    public PopupWindow mAdapterSortPopupWindow;
    private PopupWindow mAdapterFilterPopupWindow;

    public void initAdapterSort(CardItemAdapter<Item> adapter,
                                int index,
                                View contentView, int position,
                                @Nullable int[] initLocationOnScreen) {
        // Create a PopupWindow
        DisplayUtils.setBackgroundAlpha(getActivity(), 0.7f);

        // Without an anchor point the popup is full width at the bottom of the window; with one it
        // wraps its content and its top-left corner goes at the given screen point. Both are
        // focusable.
        mAdapterSortPopupWindow = initLocationOnScreen == null ?
                new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) :
                new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 需要设置一下此参数，点击外边可消失
        mAdapterSortPopupWindow.setBackgroundDrawable(new ColorDrawable());

        if (initLocationOnScreen == null) {
            mAdapterSortPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            mAdapterSortPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                    Gravity.TOP | Gravity.START,
                    initLocationOnScreen[0],
                    initLocationOnScreen[1]);
        }

        // The window is dimmed to 0.7 alpha when the popup opens and set back to 1 on dismiss,
        // unless the activity is already gone.
        mAdapterSortPopupWindow.setOnDismissListener(() -> {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) return;

            DisplayUtils.setBackgroundAlpha(activity, 1f);
        });
    }

    public void initAdapterSortView(CardItemAdapter<Item> adapter,
                                    int index,
                                    @NonNull View contentView, int position) {
        final RadioButton sortNoneRb = (RadioButton) contentView.findViewById(R.id.rb_sort_none);
        final RadioButton sortAscendingRb = (RadioButton) contentView.findViewById(R.id.rb_sort_ascending);
        final RadioButton sortDescendingRb = (RadioButton) contentView.findViewById(R.id.rb_sort_descending);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other view, which here is the none button, maps to strategy 0.
                if (v == sortAscendingRb) {
                    setAdapterOrder(adapter, SORT_ASCENDING);
                } else if (v == sortDescendingRb) {
                    setAdapterOrder(adapter, SORT_DESCENDING);
                } else {
                    setAdapterOrder(adapter, 0);
                }

                // Hands the array over again so the header shows the new sort state right away.
                if (enableHeaderDecoration && mHeaderDecorationAdapter != null) {
                    mHeaderDecorationAdapter.mSortingStrategy = mSortingStrategy;
                }

                // Refreshes just the header that was tapped, or all headers when position is -1.
                updateUI(position);

                mAdapterSortPopupWindow.dismiss();
            }
        };

        sortNoneRb.setOnClickListener(listener);
        sortAscendingRb.setOnClickListener(listener);
        sortDescendingRb.setOnClickListener(listener);

        boolean sortNone, sortAscending, sortDescending;
        // For all sections, a button is checked only if every section agrees: {1, 1} checks
        // ascending, {1, -1} checks nothing, and 0 and -1 both count as none. An empty array
        // leaves all three true.
        if (index == -1) {
            sortNone = sortAscending = sortDescending = true;
            for (int strategy : mSortingStrategy) {
                if (strategy != 0 && strategy != -1) {
                    sortNone = false;
                }
                if (strategy != 1) {
                    sortAscending = false;
                }
                if (strategy != 2) {
                    sortDescending = false;
                }
            }
        } else {
            sortNone = mSortingStrategy[index] == -1 || mSortingStrategy[index] == 0;
            sortAscending = mSortingStrategy[index] == 1;
            sortDescending = mSortingStrategy[index] == 2;
        }

        sortNoneRb.setChecked(sortNone);
        sortAscendingRb.setChecked(sortAscending);
        sortDescendingRb.setChecked(sortDescending);
    }

    /**
     * Sets the sorting strategy of an item adapter, or of all item adapters when adapter is null.
     * Strategy 0 (original order) is stored as -1.
     */
    public void setAdapterOrder(@Nullable CardItemAdapter<Item> adapter, int strategy) {
        // A null adapter applies the same strategy to every section, one at a time.
        if (adapter == null) {
            for (CardItemAdapter<Item> itemAdapter : mItemAdapters) {
                setAdapterOrder(itemAdapter, strategy);
            }
        } else {
            int index = mItemAdapters.indexOf(adapter);
            // Skips a request that matches the stored code, and also treats a request for 0 as
            // matching a stored -1. Stored 1 with request 0 re-sorts by source order and stores
            // -1, while stored -1 with request 0 does nothing.
            if (strategy != mSortingStrategy[index] && (strategy != 0 || mSortingStrategy[index] != -1)) {
                Comparator<Item> comparator = getComparator(adapter, strategy);
                // Only sections whose sub adapter is a SortingItemAdapter are re-sorted, but the
                // stored strategy below is updated either way.
                if (adapter.subAdapter instanceof SortingItemAdapter) {
                    AdapterItemFilter<Item, Item> itemFilter = adapter.itemFilter;
                    // While a filter result exists, the underlying list is sorted first. The
                    // filter's own filtered list is then sorted with the comparator that the order
                    // reference's SortingItemAdapter now holds, and refresh shows it; without a
                    // filter result the other sort call with both flags set is used instead.
                    if (itemFilter != null && itemFilter.filteredItems != null) {
                        ((SortingItemAdapter) adapter.subAdapter).sort(comparator, false, false);

                        // also sort the currently filtered items
                        AdapterItemFilter<Item, Item> filter = adapter.itemFilter;
                        if (filter.orderRef.subAdapter instanceof SortingItemAdapter) {
                            ArrayList filteredItems = filter.filteredItems;
                            if (filteredItems != null && filteredItems.size() > 0) {
                                Comparator filterComparator = ((SortingItemAdapter) filter.orderRef.subAdapter).comparator;
                                if (filterComparator != null) {
                                    Collections.sort(filter.filteredItems, filterComparator);
                                }
                            }
                        }
                        adapter.itemFilter.refresh();
                    } else {
                        ((SortingItemAdapter) adapter.subAdapter).sort(comparator, true, true);
                    }
                }

                if (strategy == 0) {
                    mSortingStrategy[index] = -1;
                } else {
                    mSortingStrategy[index] = strategy;
                }
            }
        }
    }

    /**
     * Inflated without a parent; the popup window supplies the layout parameters when it shows the
     * view.
     */
    public View getAdapterSortView() {
        return getLayoutInflater().inflate(R.layout.ppw_sort, null, false);
    }

    public void initAdapterFilter(CardItemAdapter<Item> adapter,
                                  int index,
                                  View contentView, int position,
                                  @Nullable int[] initLocationOnScreen) {
        DisplayUtils.setBackgroundAlpha(getActivity(), 0.7f);

        // Sized and placed with the same rules as the sort popup.
        mAdapterFilterPopupWindow = initLocationOnScreen == null ?
                new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) :
                new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 需要设置一下此参数，点击外边可消失
        mAdapterFilterPopupWindow.setBackgroundDrawable(new ColorDrawable());

        if (initLocationOnScreen == null) {
            mAdapterFilterPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            mAdapterFilterPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                    Gravity.TOP | Gravity.START,
                    initLocationOnScreen[0],
                    initLocationOnScreen[1]);
        }

        // Apart from restoring the alpha, the watcher is removed before the text is cleared, so
        // clearing it does not run onTextChanged and wipe the stored constraint or re-filter the
        // section.
        mAdapterFilterPopupWindow.setOnDismissListener(() -> {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) return;

            DisplayUtils.setBackgroundAlpha(activity, 1f);

            if (mAdapterFilterEditText != null) {
                mAdapterFilterEditText.removeTextChangedListener(mAdapterFilterTextWatcher);
                mAdapterFilterEditText.setText(null);
            }
        });

        // Posted to the content view so the runnable runs on a later pass of the UI thread, after
        // the popup has been shown.
        contentView.post(new ShowKeyboardRunnable(contentView));
    }

    private EditText mAdapterFilterEditText;
    private TextWatcher mAdapterFilterTextWatcher;

    public void initAdapterFilterView(CardItemAdapter<Item> adapter,
                                      int index,
                                      @NonNull View contentView, int position) {
        // Starts from the section's stored constraint with the cursor at its end.
        mAdapterFilterEditText = (EditText) contentView.findViewById(R.id.et_filter);
        mAdapterFilterEditText.setText(mFilterConstraint[index]);
        mAdapterFilterEditText.setSelection(mAdapterFilterEditText.getText().length()); // 将光标移动最后一个字符后面

        // A local class, so the watcher captures this call's adapter and index.
        class AdapterFilterTextWatcher implements TextWatcher {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mFastAdapter is null after onDestroy; typing then changes nothing.
                if (mFastAdapter == null) return;

                // The constraint is stored even when the section has no filter, so it is saved and
                // restored with the instance state.
                mFilterConstraint[index] = s.toString();

                // reset header decoration data
                if (enableHeaderDecoration && mHeaderDecorationAdapter != null) {
                    mHeaderDecorationAdapter.mFilterConstraint = mFilterConstraint;
                }

                if (adapter.itemFilter != null) {
                    String constraint = s.toString();
                    adapter.itemFilter.filter(constraint);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }

        // Attached only after the text has been pre-filled, so pre-filling does not start a filter
        // run.
        mAdapterFilterTextWatcher = new AdapterFilterTextWatcher();
        mAdapterFilterEditText.addTextChangedListener(mAdapterFilterTextWatcher);
    }

    public View getAdapterFilterView() {
        return getLayoutInflater().inflate(R.layout.ppw_filter, null, false);
    }

    /**
     * Sorting Strategy包括：
     *     升序（SORT_ASCENDING）、降序（SORT_DESCENDING）、原顺序（-1）
     */
    public void initSortingStrategy() {

    }

    /**
     * Maps a strategy code to a comparator; any code other than 0, 1 or 2 (including the stored
     * -1) gives null. For 0, items are ordered by their position in the source list: with a map
     * {10→0, 42→1}, comparing item 42 with item 10 gives 1 against 0, which returns 1, so item 10
     * comes first. With no map, every pair compares equal.
     */
    @Nullable
    public Comparator<Item> getComparator(@NonNull CardItemAdapter<Item> adapter, int strategy) {
        switch (strategy) {
            case 0: {
                return new Comparator<Item>() {
                    @Override
                    public int compare(Item item1, Item item2) {
                        int result = 0;

                        //now compare them
                        HashMap<Long, Integer> mapItems1 = getOrderedItemsMap(adapter);
                        HashMap<Long, Integer> mapItems2 = getOrderedItemsMap(adapter);
                        if (mapItems1 != null && mapItems2 != null) {
                            int index1 = mapItems1.get(item1.getIdentifier());
                            int index2 = mapItems2.get(item2.getIdentifier());
                            if (index1 != index2) {
                                result = (index1 < index2 ? -1 : 1);
                            }
                        }
                        return result;
                    }
                };
            }
            case SORT_ASCENDING: {
                return new AscendingComparator();
            }
            case SORT_DESCENDING: {
                return new DescendingComparator();
            }
        }

        return null;
    }

    /**
     * Map of the position of each item in the source list.
     */
    @Nullable
    public HashMap<Long, Integer> getOrderedItemsMap(@NonNull CardItemAdapter<Item> adapter) {
        // Returns null while the map list has not been created, which makes the source-order
        // comparator treat every pair as equal.
        if (mOrderedItemsMapList == null) return null;

        int index = mItemAdapters.indexOf(adapter);
        return mOrderedItemsMapList.get(index);
    }

    /**
     * Records identifier → source position for one section; it does nothing until the map list
     * exists, and that list must already have a slot at the section's index because set() does not
     * grow it. If identifiers repeat, the last position wins.
     */
    public void initOrderedItemsMapList(@NonNull CardItemAdapter<Item> adapter,
                                        @NonNull List<Item> items) {
        if (mOrderedItemsMapList == null) return;

        /**
         * Sync map to record position of each item in the items
         */
        int index = mItemAdapters.indexOf(adapter);
        HashMap<Long, Integer> map = new HashMap<>();
        // For items with identifiers 7, 3 and 9 in that order, the map is {7→0, 3→1, 9→2}.
        for (int position = 0; position < items.size(); position++) {
            Item item = items.get(position);
            map.put(item.getIdentifier(), position);
        }

        mOrderedItemsMapList.set(index, map);
    }

    /**
     * When set, a long press first calls notifyDataSetChanged so every row is rebound before the
     * action mode helper handles the press.
     */
    public boolean enableNotifyOnPreLongClick;

    /**
     * Sets up stable ids and the click and selection listeners on the joined adapter; it does
     * nothing if that adapter has not been created.
     */
    @Override
    public void initRecyclerViewAdapter() {
        if (mFastAdapter == null) return;

        // use stable ids
        mFastAdapter.setHasStableIds(true);

        mFastAdapter.withOnPreClickListener(new ItemClickListener<Item>() {
            @Override
            public boolean onClick(View v, @NonNull ItemInfo<Item> itemInfo, @NonNull Item item, int position) {
                // With swipe on, a pre-click on any item that is not a SwipeableItem in swipe
                // state 0 returns true and goes no further, so rows in the middle of a swipe do
                // not react to taps.
                if (enableSwipe && !(item instanceof SwipeableItem && ((SwipeableItem) item).getSwipeState() == 0)) {
                    return true;
                }

                boolean handled = false;
                // The action mode helper may return null, meaning no decision; the click is then
                // left unhandled.
                if (mActionModeHelper != null) {
                    Boolean result = mActionModeHelper.handlePreClick(item);
                    if (result != null) {
                        handled = result;
                    }
                }
                return handled;
            }
        });

        // single click
        mFastAdapter.withOnClickListener(new ItemClickListener<Item>() {
            @Override
            public boolean onClick(@Nullable View v, @NonNull ItemInfo<Item> itemInfo, @NonNull Item item, int position) {
                // While selection mode is active, taps go to the action-mode hook; otherwise they
                // open the item's details. Returning false leaves the click unconsumed for the
                // adapter.
                if (mActionModeHelper != null && mActionModeHelper.isActive()) {
                    onFastAdapterActionModeOnClick(v, itemInfo, item, position);
                } else {
                    onFastAdapterOnClick(v, itemInfo, item, position);
                }

                return false;
            }
        });

        mFastAdapter.withOnPreLongClickListener(new ItemLongClickListener<Item>() {
            @Override
            public boolean onLongClick(@NonNull Item item, int position) {
                // Same swipe guard as for the pre-click: long presses on rows that are swiping,
                // and on items that are not SwipeableItem, are consumed here.
                if (enableSwipe && !(item instanceof SwipeableItem && ((SwipeableItem) item).getSwipeState() == 0)) {
                    return true;
                }

                if (enableNotifyOnPreLongClick) {
                    mFastAdapter.notifyDataSetChanged();
                }

                // Counts as handled only when the helper returns a non-null result for this
                // position; without a helper the press is not handled here.
                return mActionModeHelper != null ?
                        mActionModeHelper.onPreLongClick((AppCompatActivity)getActivity(), position) != null :
                        false;
            }
        });

        // consume long clicks
        mFastAdapter.withOnLongClickListener(new ConsumeLongClickListener());

        // Any change of selection refreshes all headers and the rest of updateUI, so counts and
        // menus follow the selection.
        mFastAdapter.withSelectionStateListener(new SelectionStateListener() {
            @Override
            public void onSelectionStateChanged() {
                Logger.info("------ onSelectionStateChanged()#");
                updateUI(-1);
            }
        });
    }

    private UndoHelper<Item> mUndoHelper;
    public boolean enableUndoHelper;

    /**
     * Only created when enableUndoHelper is set. When the snackbar commits, the removed items are
     * deleted across all sections through innerDeleteItems with a null adapter.
     */
    public void initUndoHelper() {
        if (!enableUndoHelper) return;

        mUndoHelper = new UndoHelper<>(mFastAdapter,
                new UndoHelper.UndoCallback<Item>() {
                    @Override
                    public void commitRemove(Set<Item> commitItems) {
                        innerDeleteItems(null, new ArrayList<>(commitItems));
                    }
                });
    }

    /**
     * Collects the ids of all items in one section, or in every section when adapter is null; the
     * ArraySet drops any duplicate ids. Nothing happens if the set is empty. The snackbar is
     * anchored to a view from the activity, so the activity has to be a BaseActivity.
     */
    public void doUndoHelperDeleteAll(CardItemAdapter<Item> adapter) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        Set set = new ArraySet<>();
        if (mItemAdapters != null || adapter != null) {
            if (adapter == null) {
                Set allSet = new ArraySet<>();
                for (CardItemAdapter<Item> loopAdapter : mItemAdapters) {
                    List<Item> items = loopAdapter.getItems();
                    for (Item item : items) {
                        allSet.add(loopAdapter.getItemIdAt(loopAdapter.getPosition(item)));
                    }
                }
                set.addAll(allSet);
            } else {
                for (Item item : adapter.getItems()) {
                    set.add(adapter.getItemIdAt(adapter.getPosition(item)));
                }
            }
        }

        if (set.size() == 0) return;

        mUndoHelper.createSnackbar(getView(),
                getString(R.string.items_removed),
                getString(R.string.action_undo),
                set)
                .anchorTo(((BaseActivity) getActivity()).getSnackbarAnchorView());
    }

    /**
     * Works out which items are selected: with no select extension the set is empty, with a null
     * adapter it is every section's selection, and for a section with no filter it is that
     * section's selection. With a filter result it is the selected items among the filtered ones,
     * and otherwise it is the selection of the filter's order reference. An empty set returns
     * without a snackbar.
     */
    public void doUndoHelperDeleteSelected(CardItemAdapter<Item> adapter) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        SelectExtension selectExtension = mFastAdapter.getExtension(SelectExtension.class);
        // 获取所有的选中id
        Set identifiersSet;
        if (selectExtension == null) {
            identifiersSet = new HashSet<>();
        } else if (adapter == null) {
            identifiersSet = selectExtension.getSelectedIdentifiers();
        } else {
            AdapterItemFilter<Item, Item> itemFilter = adapter.itemFilter;
            if (itemFilter == null) {
                identifiersSet = adapter.getSelectedIdentifiers();
            } else if (itemFilter.filteredItems != null) {
                Set<Long> positions = new HashSet<>();
                identifiersSet = positions;
                // With a filter active, the set holds the identifiers of the selected filtered
                // items, the same kind of key as the other branches.
                int size = itemFilter.filteredItems.size();
                for (int position = 0; position < size; position++) {
                    if (itemFilter.filteredItems.get(position).isSelected()) {
                        positions.add(itemFilter.filteredItems.get(position).getIdentifier());
                    }
                }
            } else {
                identifiersSet = itemFilter.orderRef.getSelectedIdentifiers();
            }
        }

        if (identifiersSet.size() == 0) return;

        mUndoHelper.createSnackbar(getView(),
                getString(R.string.items_removed),
                getString(R.string.action_undo),
                identifiersSet)
                .anchorTo(((BaseActivity) getActivity()).getSnackbarAnchorView());
    }

    /**
     * The decoration is built on the wrapper adapter, so it has to be created after the header
     * adapter.
     */
    public void initHeaderDecoration() {
        if (enableHeaderDecoration) {
            initHeaderDecorationAdapter();
            mHeaderDecoration = new HeaderDecoration(getHeaderDecorationAdapter());
        }
    }

    public void initHeaderDecorationAdapter() {
        // Default wiring: no view-bound listener, wrapped-adapter listener on.
        innerInitHeaderDecorationAdapter(false, true);
    }

    public void innerInitHeaderDecorationAdapter(boolean enableOnViewBoundListener,
                                                 boolean enableWrappedAdapterListener) {
        // The header adapter gets the live section list itself rather than a copy, so sections
        // added later are seen. It wraps mFastAdapter and mirrors its stable-id setting;
        // RecyclerView refuses that setting once an adapter has observers, so this has to run
        // before the wrapper is attached.
        mHeaderDecorationAdapter = new HeaderDecorationAdapter<Item>(enableOnViewBoundListener, enableWrappedAdapterListener);
        mHeaderDecorationAdapter.mItemAdapters = mItemAdapters;
        mHeaderDecorationAdapter.wrap(mFastAdapter);

        mHeaderDecorationAdapter.setHasStableIds(mFastAdapter.hasStableIds());
    }

    /**
     * Hit-tests the touch against the header's icon children in a fixed order; the first icon
     * whose rect contains the point runs its action and returns true. Touches on the header
     * outside every icon, or outside any header, return false.
     */
    @Override
    public boolean handleHeaderDecoration(@NonNull RecyclerView recyclerView,
                                          @NonNull MotionEvent e) {
        if (mHeaderDecoration == null || mHeaderDecorationAdapter == null) return false;

        int headerPosition = mHeaderDecoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
        if (headerPosition == -1) return false;

        boolean handled = false;

        // The header position is also a list position inside its section, so getAdapter yields the
        // section the header belongs to.
        CardItemAdapter<Item> adapter = (CardItemAdapter<Item>) mFastAdapter.getAdapter(headerPosition);

        Rect rect;
        //1.Check selectAll Icon touched
        rect = mHeaderDecoration.getHeaderChildRect(recyclerView, headerPosition, R.id.iv_select_all_items);
        if (rect != null && rect.contains((int) e.getX(), (int) e.getY())) {
            ItemSelectionUtils.selectAll(adapter, mFastAdapter);

            return true;
        }

        //2.Check unselectAll Icon touched
        rect = mHeaderDecoration.getHeaderChildRect(recyclerView, headerPosition, R.id.iv_deselect_all_items);
        if (rect != null && rect.contains((int) e.getX(), (int) e.getY())) {
            ItemSelectionUtils.deselectAll(adapter, mFastAdapter);

            return true;
        }

        //3.Check toggleSelectAll Icon touched
        rect = mHeaderDecoration.getHeaderChildRect(recyclerView, headerPosition, R.id.iv_toggle_all_items);
        if (rect != null && rect.contains((int) e.getX(), (int) e.getY())) {
            ItemSelectionUtils.toggleAll(adapter, mFastAdapter);

            return true;
        }

        // delete selected RecyclerView items
        rect = mHeaderDecoration.getHeaderChildRect(recyclerView, headerPosition, R.id.iv_delete_selected_items);
        if (rect != null && rect.contains((int) e.getX(), (int) e.getY())) {
            if (enableUndoHelper) {
                doUndoHelperDeleteSelected(adapter);
            } else {
                // Without undo, the delete dialog is shown only when this section has something
                // selected.
                List<Item> items = ItemSelectionUtils.getSelectedItems(adapter, mFastAdapter);
                if (!items.isEmpty()) {
                    doDeleteItems(adapter, items);
                }
            }

            return true;
        }

        // delete all RecyclerView items
        rect = mHeaderDecoration.getHeaderChildRect(recyclerView, headerPosition, R.id.iv_delete_all_items);
        if (rect != null && rect.contains((int) e.getX(), (int) e.getY())) {
            if (enableUndoHelper) {
                doUndoHelperDeleteAll(adapter);
            } else {
                doDeleteItems(adapter, null);
            }

            return true;
        }

        // switch selected RecyclerView items
        rect = mHeaderDecoration.getHeaderChildRect(recyclerView, headerPosition, R.id.iv_switch_selected_items);
        if (rect != null && rect.contains((int) e.getX(), (int) e.getY())) {
            List<Item> items = ItemSelectionUtils.getSelectedItems(adapter, mFastAdapter);
            if (!items.isEmpty()) {
                doSwitchItems(adapter, items);
            }

            return true;
        }

        // switch all RecyclerView items
        rect = mHeaderDecoration.getHeaderChildRect(recyclerView, headerPosition, R.id.iv_switch_all_items);
        if (rect != null && rect.contains((int) e.getX(), (int) e.getY())) {
            doSwitchItems(adapter, null);

            return true;
        }

        // sort all RecyclerView items
        rect = mHeaderDecoration.getHeaderChildRect(recyclerView, headerPosition, R.id.iv_sort_items);
        if (rect != null && rect.contains((int) e.getX(), (int) e.getY())) {
            //Get screen coordinate
            int[] locationOnScreen = new int[2];
            // Rect coordinates are relative to the RecyclerView, so its screen offset is added:
            // with the list at screen (0, 200) and the icon rect at left 300 and bottom 48, the
            // popup opens at (300, 248), just under the icon.
            mRecyclerView.getLocationOnScreen(locationOnScreen);

            doAdapterSort(headerPosition, new int[] {
                    locationOnScreen[0] + rect.left,
                    locationOnScreen[1] + rect.bottom
            });

            return true;
        }

        // filter all RecyclerView items
        rect = mHeaderDecoration.getHeaderChildRect(recyclerView, headerPosition, R.id.iv_filter_items);
        if (rect != null && rect.contains((int) e.getX(), (int) e.getY())) {
            //Get screen coordinate
            int[] locationOnScreen = new int[2];
            mRecyclerView.getLocationOnScreen(locationOnScreen);

            doAdapterFilter(headerPosition, new int[] {
                    locationOnScreen[0] + rect.left,
                    locationOnScreen[1] + rect.bottom
            });

            return true;
        }

        // Still false here: no icon was hit.
        return handled;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("setUserVisibleHint()#");
        super.setUserVisibleHint(isVisibleToUser);
    }

    public boolean enableActionMode = false;
    /**
     * Non-null only when enableActionMode was set before initActionMode ran; setMenuItem relies on
     * it whenever enableActionMode is true.
     */
    public ActionModeHelper<Item> mActionModeHelper;

    public void initActionMode() {
        if (enableActionMode) {
            // The helper gets the joined adapter, the callback below and the menu resources from
            // getActionModeMenu, which subclasses can extend.
            mActionModeHelper = new ActionModeHelper<>(mFastAdapter,
                    new ActionModeCallback(), getActionModeMenu());
        }
    }

    /**
     * Set by ActionModeCallback.onCreateActionMode; setMenuItem reads it to show or hide the
     * action-mode entries.
     */
    public Menu mActionModeMenu;

    /**
     * Callback when Action Mode activated. (based on CAB)
     */
    public final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, @NonNull Menu menu) {
            mActionModeMenu = menu;

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here; visibility is
            // handled in setMenuItem instead.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, @NonNull MenuItem item) {
            // Action-mode items go through the same handler as the options menu.
            return handleMenuItem(item.getItemId());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    public Integer[] getActionModeMenu() {
        return new Integer[] {
                R.menu.action_mode_menu,
        };
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

        if (mActionModeHelper != null) {
            mActionModeHelper.retainActionMode = false;
            mActionModeHelper.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shared by the options menu and the action mode and returns true for every id it knows.
     * Selection ids are applied to each section in turn; delete and switch go through the undo
     * snackbar, the confirm dialog or doSwitchItems. Sort-all passes -1, so the popup covers all
     * sections and opens at the bottom.
     */
    public boolean handleMenuItem(int id) {
        if (id == R.id.action_delete_selected) {
            if (enableUndoHelper) {
                doUndoHelperDeleteSelected(null);
            } else {
                SelectExtension selectExtension = mFastAdapter.getExtension(SelectExtension.class);
                if (selectExtension != null) {
                    List<Item> items = selectExtension.getSelectedItems();
                    if (!items.isEmpty()) {
                        doDeleteItems(null, items);
                    }
                }
            }

            return true;
        } else if (id == R.id.action_switch_selected) {
            SelectExtension selectExtension = mFastAdapter.getExtension(SelectExtension.class);
            if (selectExtension != null) {
                List<Item> items = selectExtension.getSelectedItems();
                if (!items.isEmpty()) {
                    doSwitchItems(null, items);
                }
            }

            return true;
        } else if (id == R.id.action_select_all) {
            for (CardItemAdapter<Item> adapter : mItemAdapters) {
                ItemSelectionUtils.selectAll(adapter, mFastAdapter);
            }

            return true;
        } else if (id == R.id.action_deselect_all) {
            for (CardItemAdapter<Item> adapter : mItemAdapters) {
                ItemSelectionUtils.deselectAll(adapter, mFastAdapter);
            }

            return true;
        } else if (id == R.id.action_toggle_all) {
            for (CardItemAdapter<Item> adapter : mItemAdapters) {
                ItemSelectionUtils.toggleAll(adapter, mFastAdapter);
            }

            return true;
        } else if (id == R.id.action_delete_all) {
            if (enableUndoHelper) {
                doUndoHelperDeleteAll(null);
            } else {
                doDeleteItems(null, null);
            }

            return true;
        } else if (id == R.id.action_switch_all) {
            doSwitchItems(null, null);

            return true;
        } else if (id == R.id.action_sort_all) {
            doAdapterSort(-1, null);

            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (handleMenuItem(item.getItemId())) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Brings menus in line with the current data. It first works out whether anything is selected
     * and whether any section has items, then starts or finishes the action mode to follow the
     * selection, and finally sets visibility on either the action-mode menu or the options menu.
     */
    @Override
    public void setMenuItem() {
        FastAdapter<Item> adapter = mFastAdapter;
        if (adapter == null) return;

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        MenuItem actionSortAll;

        SelectExtension selectExtension = adapter.getExtension(SelectExtension.class);
        // A missing select extension counts the same as an empty selection.
        boolean noSelection = selectExtension == null || selectExtension.getSelectedIdentifiers().isEmpty();
        boolean noItem = true;
        for (CardItemAdapter<Item> itemAdapter : mItemAdapters) {
            if (itemAdapter.getAdapterItemCount() > 0) {
                noItem = false;
                break;
            }
        }

        //-1- Modify actionBarMenu items --//
        if (enableActionMode) {
            boolean actionModeIsActive = mActionModeHelper.isActive();

            if (!noSelection) { // has selection
                if (!actionModeIsActive) {
                    // A selection appearing starts the action mode; the title is updated with the
                    // selected count on every call while something stays selected.
                    mActionModeHelper.actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(mActionModeHelper.callback);
                }

                mActionModeHelper.updateTitle(
                        (AppCompatActivity)getActivity(),
                        mActionModeHelper.selectExtension.getSelectedItems().size());
            } else { // no selection
                // When the last item is deselected, the action mode ends.
                if (actionModeIsActive) {
                    mActionModeHelper.finish();
                }
            }
        }

        // Checked again because the block above may have just started or finished the action mode.
        if (enableActionMode && mActionModeHelper.isActive()) {
            //-2- Modify ActionMode Menu items --//
            Menu actionMenu = mActionModeMenu;

            MenuItem actionSelectAll = actionMenu.findItem(R.id.action_select_all);
            MenuItem actionDeselectAll = actionMenu.findItem(R.id.action_deselect_all);
            MenuItem actionToggleAll = actionMenu.findItem(R.id.action_toggle_all);
            MenuItem actionDeleteAll = actionMenu.findItem(R.id.action_delete_all);
            MenuItem actionDeleteSelected = actionMenu.findItem(R.id.action_delete_selected);
            MenuItem actionSwitchSelected = actionMenu.findItem(R.id.action_switch_selected);
            MenuItem actionSwitchAll = actionMenu.findItem(R.id.action_switch_all);
            actionSortAll = actionMenu.findItem(R.id.action_sort_all);

            if (actionSelectAll != null) {
                actionSelectAll.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        adapter.isMultiSelect());
            }
            if (actionDeselectAll != null) {
                actionDeselectAll.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        adapter.isMultiSelect() &&
                        adapter.isAllowDeselection());
            }
            if (actionToggleAll != null) {
                actionToggleAll.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        adapter.isMultiSelect() &&
                        adapter.isAllowDeselection());
            }
            if (actionDeleteAll != null) {
                actionDeleteAll.setVisible(!noItem);
            }
            if (actionDeleteSelected != null) {
                actionDeleteSelected.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        !noSelection);
            }
            if (actionSwitchSelected != null) {
                // Switching needs a second section to move items into, so with only one section
                // both switch entries stay hidden.
                actionSwitchSelected.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        !noSelection &&
                        mItemAdapters.size() > 1);
            }
            if (actionSwitchAll != null) {
                actionSwitchAll.setVisible(!noItem &&
                        mItemAdapters.size() > 1);
            }

            if (actionSortAll != null) {
                actionSortAll.setVisible(!noItem && // can only sort all items
                        enableSortingStrategy);
            }
        } else {
            //-2- Modify Menu items --//
            Menu actionMenu = mMenu;
            // The options menu may not have been created yet; in that case there is nothing to
            // update.
            if (actionMenu == null) return;

            MenuItem actionSelectAll = actionMenu.findItem(R.id.action_select_all);
            MenuItem actionDeselectAll = actionMenu.findItem(R.id.action_deselect_all);
            MenuItem actionToggleAll = actionMenu.findItem(R.id.action_toggle_all);
            MenuItem actionDeleteAll = actionMenu.findItem(R.id.action_delete_all);
            MenuItem actionDeleteSelected = actionMenu.findItem(R.id.action_delete_selected);
            MenuItem actionSwitchSelected = actionMenu.findItem(R.id.action_switch_selected);
            MenuItem actionSwitchAll = actionMenu.findItem(R.id.action_switch_all);
            actionSortAll = actionMenu.findItem(R.id.action_sort_all);

            if (actionSelectAll != null) {
                actionSelectAll.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        adapter.isMultiSelect());
            }
            if (actionDeselectAll != null) {
                actionDeselectAll.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        adapter.isMultiSelect() &&
                        adapter.isAllowDeselection());
            }
            if (actionToggleAll != null) {
                actionToggleAll.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        adapter.isMultiSelect() &&
                        adapter.isAllowDeselection());
            }
            if (actionDeleteAll != null) {
                actionDeleteAll.setVisible(!noItem);
            }
            if (actionDeleteSelected != null) {
                actionDeleteSelected.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        !noSelection);
            }
            if (actionSwitchSelected != null) {
                actionSwitchSelected.setVisible(!noItem &&
                        adapter.isSelectable() &&
                        !noSelection &&
                        mItemAdapters.size() > 1);
            }
            if (actionSwitchAll != null) {
                actionSwitchAll.setVisible(!noItem &&
                        mItemAdapters.size() > 1);
            }

            if (actionSortAll != null) {
                actionSortAll.setVisible(!noItem && // can only sort all items
                        enableSortingStrategy);
            }
        }
    }

    /**
     * Remembers the tapped item's id, then shows details in a fragment when two-pane mode is on
     * and the panel-count resource is above 1, or in a separate activity otherwise.
     */
    public void onFastAdapterOnClick(@Nullable View v, @NonNull ItemInfo<Item> info, @NonNull Item item, int position) {
        if (mItemAdapters.contains(info)) {
            mCurrentItemId = item.getIdentifier();

            if (enableTwoPane && getResources().getInteger(R.integer.fragment_list_panel_number) > 1) {
                showItemDetailFragment(mCurrentItemId);
            } else {
                showDetailActivity(mCurrentItemId);
            }
        }
    }

    /**
     * Empty hook for taps made while selection mode is active.
     */
    public void onFastAdapterActionModeOnClick(@Nullable View v, @NonNull ItemInfo<Item> info, @NonNull Item item, int position) {
    }

    /* Footer Start */

    /**
     * After the swipe has finished
     */
    public void onItemSwipedFinish(int position, Item item) {
        // Called when a swipe countdown ends: swipe state 4 removes the item at once with no
        // dialog, and any other state moves it to the next section. The item's finish callback is
        // cleared afterwards.
        CardItemAdapter<Item> adapter = (CardItemAdapter<Item>) mFastAdapter.getAdapter(position);
        if (((SwipeableItem) item).getSwipeState() == 4) {
            List<Item> items = new ArrayList<>();
            items.add(item);
            innerDeleteItems(adapter, items);
        } else {
            List<Item> items = new ArrayList<>();
            items.add(item);
            doSwitchItems(adapter, items);
        }

        ((SwipeableItem) item).setSwipeFinishCallback(null);
    }

    /**
     * Pending swipe countdowns keyed by item identifier narrowed to int, so the finish callback
     * and onDestroy can cancel them.
     */
    private final SparseArray<CountDownTimer> mCountDownTimerSparseArray = new SparseArray<>();

    @Override
    public Drawable getSwipeLeftDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.head_view_delete_selected_24dp, getContext().getTheme());
    }

    @Override
    public Drawable getSwipeRightDrawable() {
        // The right-swipe icon only exists when there is a second section to switch into.
        return mItemAdapters.size() > 1 ?
                ResourcesCompat.getDrawable(getResources(), R.drawable.head_view_switch_selected_24dp, getContext().getTheme()) :
                null;
    }

    @Override
    @ColorInt
    public int getBackgroundLeftDrawable() {
        return ContextCompat.getColor(getContext(), R.color.swiped_text_delete_background_color);
    }

    @Override
    @ColorInt
    public int getBackgroundRightDrawable() {
        return ContextCompat.getColor(getContext(), R.color.swiped_text_switch_background_color);
    }

    /**
     * During swiping
     */
    @Override
    public void itemSwiped(final int position, final FastItem item, int direction) {
        // Starts a swipe: the item's swipe state is set to the direction and a 3200 ms countdown
        // begins. Each tick re-binds the row with the remaining seconds as payload, and when the
        // countdown ends the swipe is committed through onItemSwipedFinish. The item's finish
        // callback can cancel this before then.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (!(item instanceof SwipeableItem) || !((SwipeableItem) item).isSwipeable()) return;

        // The long identifier is cut to int to serve as the SparseArray key.
        final int identifier = (int) item.getIdentifier();

        ((SwipeableItem) item).setSwipeState(direction);

        //start the countdown
        CountDownTimer countDownTimer = new CountDownTimer(3200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }

                // Ticks arrive about 1000 ms apart: 3200, 2200 and 1200 ms left round to 3, 2 and
                // 1 seconds. The check below skips a payload that would round to 0.
                double remainTime = Math.round((double) millisUntilFinished / 1000);

                if (remainTime > 0) {
                    Logger.debug("CountDownTimer.onTick()# remainTime: %s", (int) remainTime);
                    mFastAdapter.notifyItemChanged(position, (int) remainTime);
                }
            }

            @Override
            public void onFinish() {
                Logger.debug("CountDownTimer.onFinish()#");

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                onItemSwipedFinish(position, (Item) item);

                CountDownTimer countDownTimer = mCountDownTimerSparseArray.get(identifier);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        }.start();
        mCountDownTimerSparseArray.put(identifier, countDownTimer);

        //set the callback reset swipe state
        ((SwipeableItem) item).setSwipeFinishCallback(() -> {
            CountDownTimer pendingTimer = mCountDownTimerSparseArray.get(identifier);
            if (pendingTimer != null) {
                pendingTimer.cancel();
            }

            //reset swipe state
            ((SwipeableItem) item).setSwipeState(0);
            ((SwipeableItem) item).setSwipeEnabled(true);
            mFastAdapter.notifyItemChanged(position);
        });

        //this triggers notifyItemChanged on the adapter so it can reload it's item
        mFastAdapter.notifyItemChanged(position);
    }

    /**
     * Prepocessings before add an item
     * @param item  : an item to added
     */
    @Override
    public void preAddItem(@NonNull Item item) {
        // Only SwipeableItem items are touched; they take the fragment's enableSwipe setting.
        if (item instanceof SwipeableItem) {
            ((SwipeableItem) item).setSwipeEnabled(enableSwipe);
        }
    }

    /**
     * preprocessings before add items
     * @param adapter : the adapter which the items will be added to
     * @param items   : a list of items to added
     */
    public void preAddItems(@NonNull CardItemAdapter<Item> adapter,
                            @NonNull List<Item> items) {
        for (Item item : items) {
            preAddItem(item);
        }
    }

    /**
     * Rebuilds the footer: old footers are cleared, then at most one is added, a loading row when
     * more pages are expected or an end row when none are and enableShowNoMore is set. With
     * load-more off, no footer is shown.
     */
    public void showLoadMore() {
        if (mFootAdapter != null) {
            mFootAdapter.clearFooters();

            if (enableLoadMore) {
                if (hasMore) {
                    //Add footer to show loading view.
                    mFootAdapter.addFooters(new LoadingFooterItem());
                } else if (enableShowNoMore) {
                    //Add footer to show no more data view.
                    mFootAdapter.addFooters(new EndOfListFooterItem());
                }
            }
        }
    }

    /* Footer End */

    /* RecyclerView Decoration Start */
    public void updateRecyclerViewDecoration(int position) {
        // Refreshes header views: a position refreshes the header of that position's section, and
        // -1 refreshes every cached header. The header cache keys are used as section indices and
        // negative keys are skipped. Decorations are then invalidated so the headers are redrawn.
        if (mHeaderDecoration == null || mHeaderDecorationAdapter == null) return;

        if (position != -1) {
            //update the header view at the position
            View headerView = mHeaderDecoration.getHeaderView(mRecyclerView, position);

            CardItemAdapter<Item> adapter = (CardItemAdapter<Item>) mFastAdapter.getAdapter(position);
            if (adapter != null) {
                innerUpdateRecyclerViewDecoration(headerView, adapter);
            }
        } else { //all items changed.
            //update all header view for all the adapters.
            LongSparseArray<View> headerViews = mHeaderDecoration.getHeaderViews();
            for (int i = 0; i < headerViews.size(); i++) {
                View headerView = headerViews.valueAt(i);
                int index = (int) headerViews.keyAt(i);
                if (index >= 0) {
                    innerUpdateRecyclerViewDecoration(headerView, mItemAdapters.get(index));
                }
            }
        }

        if (mRecyclerView != null && getActivity() != null && !getActivity().isFinishing()) {
            //update view
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.invalidateItemDecorations();
                }
            });
        }
    }

    /**
     * Sections not found in mItemAdapters are ignored.
     */
    private void innerUpdateRecyclerViewDecoration(@NonNull View headerView, @NonNull CardItemAdapter<Item> adapter) {
        int index = mItemAdapters.indexOf(adapter);
        if (index < 0) return;

        mHeaderDecorationAdapter.updateHeaderView(headerView, adapter, index);
    }
    /* RecyclerView Decoration End */

    public void doItemsFiltered(@Nullable CharSequence constraint, @NonNull List<Item> filteredItems) {
        // The count of matching items is put into a formatted string resource.
        Toast t = Toast.makeText(getActivity(),
                getString(R.string.msg_filtered_items_count, filteredItems.size()),
                Toast.LENGTH_SHORT);
        t.show();
    }

    private ItemFilterListener<Item> mFilterListener;

    /**
     * Saves the sorting and filter arrays under the keys that reset() reads back, and hands the
     * base class the bundle returned by the joined adapter's own save; after onDestroy that
     * adapter is null and the plain bundle is passed on.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.info("onSaveInstanceState()#");

        if (enableSortingStrategy) {
            outState.putIntArray("item_list_sorting_strategy", mSortingStrategy);
        }

        if (enableItemFilter) {
            outState.putCharSequenceArray("item_list_filter_constraint", mFilterConstraint);
        }

        super.onSaveInstanceState(mFastAdapter != null ? mFastAdapter.saveInstanceState(outState) : outState);
    }

    /**
     * Tear-down: open popups are dismissed, filters drop their shared listener, the joined adapter
     * reference is cleared and any action mode ends. Every pending swipe countdown is cancelled,
     * so no delete or switch is committed after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        Logger.info("onDestroy()#");
        super.onDestroy();

        if (mAdapterSortPopupWindow != null) {
            mAdapterSortPopupWindow.dismiss();
            mAdapterSortPopupWindow = null;
        }

        if (mAdapterFilterPopupWindow != null) {
            mAdapterFilterPopupWindow.dismiss();
            mAdapterFilterPopupWindow = null;
        }

        for (CardItemAdapter<Item> adapter : mItemAdapters) {
            if (adapter != null && adapter.itemFilter != null) {
                adapter.itemFilter.filterListener = null;
            }
        }

        if (mFilterListener != null) {
            mFilterListener = null;
        }

        if (mFastAdapter != null) {
            mFastAdapter = null;
        }

        if (mActionModeHelper != null) {
            mActionModeHelper.finish();
        }

        for (int i = 0; i < mCountDownTimerSparseArray.size(); i++) {
            mCountDownTimerSparseArray.valueAt(i).cancel();
        }
    }

}
