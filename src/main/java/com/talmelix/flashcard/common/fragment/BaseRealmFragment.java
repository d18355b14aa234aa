/*
 * Binds Realm query results to the card item adapters of a paged list fragment, keeps them in step
 * with live database changes, and deletes rows or changes their type in Realm transactions.
 * doGetData runs each adapter's query, limited to the rows already loaded plus one page, appends
 * the new slice to the data list and registers a change listener. On an UPDATE change set,
 * doUpdate removes rows that are gone or moved, inserts new rows, notifies changed ones, refilters
 * and moves the current item. mRealmResultsList is indexed in parallel with mItemAdapters. clear
 * and onDestroy detach every listener.
 */
package com.talmelix.flashcard.common.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import utils.ItemSelectionUtils;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import adapter.CardItemAdapter;
import adapters.AdapterItemFilter;

import items.FastItem;

import log.Logger;

import app.util.RecyclerUtils;

/**
 * Item must be both a FastItem and a RealmModel; items are cast to RealmObject for isValid checks,
 * so they are expected to be RealmObject subclasses.
 */
public abstract class BaseRealmFragment<Item extends FastItem & RealmModel>
        extends BaseFastAdapterFragment<Item> {

    /**
     * Checked for null or closed before use in doGetData, innerDeleteItems, realmSwitchItems and
     * the filter runnable; when unusable those steps do nothing.
     */
    public Realm mRealm;
    /**
     * One slot per adapter at the adapter's index in mItemAdapters; a null slot means not queried
     * yet or cleared. Slots are replaced with set, so the list must already hold a slot for each
     * adapter.
     */
    public List<RealmResults<Item>> mRealmResultsList;

    /**
     * Position of mCurrentItemId in the ordered map, or -1 when unknown. It is captured once and
     * afterwards only shifted by doUpdate; clear resets it.
     */
    private int currentItemIndex = -1;

    /**
     * When true the adapter holds detached copies from copyFromRealm, so edits are detected
     * through changeFromRealm and filtering runs on the caller's thread; when false it holds live
     * managed objects.
     */
    public boolean enableCopyFromRealm = false;

    /**
     * Carries the predicate result from the UI thread back to predicateFilter; if the Realm is
     * closed the previous value is returned unchanged.
     */
    private boolean result;

    public BaseRealmFragment<Item> withEnableCopyFromRealm(boolean enableCopyFromRealm) {
        this.enableCopyFromRealm = enableCopyFromRealm;
        return this;
    }

    public abstract @NonNull
    RealmQuery<Item> getRealmQuery(@Nullable CardItemAdapter<Item> adapter);

    /**
     * Example: with 40 rows found and a page count of 20 the query is limited to 60 rows. A page
     * count of Integer.MAX_VALUE means no limit, which also keeps found + count from overflowing.
     */
    public RealmResults<Item> findAllRealmResults(
            @NonNull CardItemAdapter<Item> itemAdapter, int found) {
        // Build RealmQuery
        RealmQuery<Item> realmQuery = getRealmQuery(itemAdapter);
        setRealmQuery(realmQuery);

        // Limit the results to the items already loaded plus one more page
        if (mPagingPageCount < Integer.MAX_VALUE) {
            realmQuery.limit(found + mPagingPageCount);
        }

        return realmQuery.findAll();
    }

    /**
     * Empty hook that receives the query before findAll in findAllRealmResults, doSwitchItems and
     * whole-adapter deletes; the identifier-filtered delete and realmSwitchItems do not call it.
     */
    public void setRealmQuery(@NonNull RealmQuery<Item> realmQuery) {

    }

    @Override
    public void initOrderedItemsMapList(
            @NonNull CardItemAdapter<Item> itemAdapter
            , @NonNull List<Item> dataList) {
        super.initOrderedItemsMapList(itemAdapter, dataList);
        int index = mItemAdapters.indexOf(itemAdapter);
        // Only the first time, while currentItemIndex is still negative, is the position of
        // mCurrentItemId taken from this adapter's identifier-to-position map; later shifts come
        // from doUpdate.
        if(mCurrentItemId != -1
                && currentItemIndex < 0
                && mOrderedItemsMapList.get(index) != null
                && !mOrderedItemsMapList.get(index).isEmpty()
                && mOrderedItemsMapList.get(index).get(mCurrentItemId) != null) {
            currentItemIndex = mOrderedItemsMapList.get(index)
                    .get(mCurrentItemId);
        }
    }

    @Override
    public void doGetData(
            @NonNull CardItemAdapter<Item> itemAdapter
            , @NonNull List<Item> dataList) {
        // Without an open Realm the data list is left unchanged and no listener is registered.
        if(mRealm != null && !mRealm.isClosed()) {
            int index = mItemAdapters.indexOf(itemAdapter);
            // found is the number of rows delivered by the previous query, 0 on the first load,
            // and becomes the start of the next slice.
            int found = mRealmResultsList.get(index) != null ?
                    mRealmResultsList.get(index).size() : 0;
            // Find new data by RealmQuery
            if(mRealmResultsList.get(index) != null) {
                // The old results are replaced below; without removing their listener they would
                // keep calling doUpdate for this adapter.
                mRealmResultsList.get(index).removeAllChangeListeners();
            }
            mRealmResultsList.set(index, findAllRealmResults(itemAdapter, found));

            initOrderedItemsMapList(itemAdapter, mRealmResultsList.get(index));

            // Only when the wider query returned more rows than before is anything appended.
            if(found < mRealmResultsList.get(index).size()) {
                List<Item> copyFromRealm = enableCopyFromRealm ?
                        mRealm.copyFromRealm(mRealmResultsList.get(index)) :
                        new ArrayList<>(mRealmResultsList.get(index));
                // Example: found 40, page 20, size 55 gives rows 40..54. If found plus the page
                // count overflows to a negative number, the page count alone is used as the end
                // before clamping to the size.
                dataList.addAll(copyFromRealm.subList(
                        found
                        , Math.min(found + mPagingPageCount >= 0 ? found + mPagingPageCount : mPagingPageCount
                                , mRealmResultsList.get(index).size())));
            }

            mRealmResultsList.get(index).addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<Item>>() {
                @Override
                public final void onChange(
                        @NonNull RealmResults<Item> collection
                        , @NonNull OrderedCollectionChangeSet changeSet) {
                    // Locks the listener instance itself, so only overlapping calls of this one
                    // listener are serialized.
                    synchronized (this) {
                        Logger.log("ChangeListener# onChange()#");
                        flag = true;
                        // The ordered map is rebuilt from the new collection first, so doUpdate's
                        // identifier lookups see the post-change positions.
                        initOrderedItemsMapList(itemAdapter, collection);
                        // The INITIAL state falls to default and only rebuilds the map.
                        switch(changeSet.getState()) {
                            case UPDATE:
                                doUpdate(itemAdapter, collection, changeSet);
                                break;
                            case ERROR:
                                throw new IllegalStateException("OrderedRealmCollectionChangeListener# ERROR");
                            default:break;
                        }
                        // Set after doUpdate returns, so the change notifications inside doUpdate
                        // see the value from before this call.
                        isNeedFastAdapterNotify = true;
                    } // synchronized
                } // onChange
            });
        } // if
    } // doGetData

    /**
     * Steps run in a fixed order: remove deleted or moved rows and shift currentItemIndex, insert
     * new rows, notify changed rows, refilter, move the current item, then call update().
     */
    private void doUpdate(
            @NonNull CardItemAdapter<Item> itemAdapter
            , @NonNull RealmResults<Item> collection
            , @NonNull OrderedCollectionChangeSet changeSet) {
        Logger.log("ChangeListener# doUpdate()#");
        int firstDeletedPosition = Integer.MAX_VALUE
                , lastDeletedPosition = Integer.MIN_VALUE;
        // The removal pass runs only when the change set has deletion ranges, so a moved row is
        // dropped only when it comes with a deletion.
        if(changeSet.getDeletionRanges().length > 0) {
            List<Item> oldList = ItemSelectionUtils.getAdapterItems(itemAdapter);
            // A row that moved in the collection comes as a deletion plus an insertion. The list
            // may be sorted or filtered, so its index says nothing about the deletion ranges: the
            // moved row is found by its identifier among the inserted ones.
            HashSet<Long> insertedIds = new HashSet<>();
            for(OrderedCollectionChangeSet.Range range : changeSet.getInsertionRanges()) {
                for(int i = 0; i < range.length; ++i) {
                    insertedIds.add(collection.get(range.startIndex + i).getIdentifier());
                }
            }
            // Walking backward keeps the indices not yet visited valid while items are removed.
            for(int i = oldList.size() - 1; i >= 0; --i) {
                HashMap<Long, Integer> hashMap =
                        getOrderedItemsMap(itemAdapter);
                // && binds tighter than ||, so there are three ways to drop an item: it is no
                // longer a valid Realm object, its id is missing from the rebuilt ordered map, or
                // it moved and is inserted again below.
                if(!RealmObject.isValid(((RealmObject) oldList.get(i)))
                        || hashMap != null
                        && hashMap.get(oldList.get(i).getIdentifier()) == null
                        || insertedIds.contains(oldList.get(i).getIdentifier())) {
                    oldList.remove(i);
                    int position = itemAdapter.getGlobalPosition(i);
                    mFastAdapter.notifyAdapterItemRemoved(position);
                }
            }

            // Snapshot so every deletion range is compared with the index from before any range
            // was applied.
            int oldCurrentItemIndex = currentItemIndex;
            for(OrderedCollectionChangeSet.Range range : changeSet.getDeletionRanges()) {
                // end is inclusive: startIndex 5 with length 3 covers 5..7.
                int start = range.startIndex
                        , end = range.startIndex + range.length - 1;
                if(firstDeletedPosition > start) {
                    firstDeletedPosition = start;
                }
                if(lastDeletedPosition < end) {
                    lastDeletedPosition = end;
                }
                // Each range is compared with the index from before the deletions. With one range
                // 2..4 and currentItemIndex 7, the index becomes 7 - (4 - 2 + 1) = 4.
                if(currentItemIndex >= 0) {
                    if(end < oldCurrentItemIndex) {
                        currentItemIndex -= range.length;
                    } else if(start <= oldCurrentItemIndex
                            && oldCurrentItemIndex <= end) {
                        // A current item inside a deleted range moves to the range start: range
                        // 2..4 with index 3 gives 3 - (3 - 2) = 2.
                        currentItemIndex -= oldCurrentItemIndex - start;
                    }
                } // if
            } // for
        } // if
        // Sentinels mean no insertion range was seen; they stay untouched when there are none.
        int firstInsertedPosition = Integer.MAX_VALUE
                , lastInsertedPosition = Integer.MIN_VALUE;
        for(OrderedCollectionChangeSet.Range range : changeSet.getInsertionRanges()) {
            int start = range.startIndex
                    , end = range.startIndex + range.length - 1;
            if(firstInsertedPosition > start) {
                firstInsertedPosition = start;
            }
            if(lastInsertedPosition < end) {
                lastInsertedPosition = end;
            }
            for(int i = 0; i < range.length; ++i) {
                // Each row is inserted at its index in the collection, one at a time, so later
                // rows of a range land after earlier ones.
                Item item = enableCopyFromRealm ?
                        mRealm.copyFromRealm(collection.get(range.startIndex + i))
                        : collection.get(range.startIndex + i);
                preAddItem(item);
                // A failed insert is printed and the loop moves on to the next row.
                try {
                    ItemSelectionUtils.insertItems(itemAdapter
                            , range.startIndex + i
                            , Collections.singletonList(item));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } // for
        } // for

        if(enableCopyFromRealm) {
            // Save the adapter state and restore it after the changed items are notified
            Bundle savedInstanceState = null;
            // A bundle is made only when rows changed, so state is saved and restored only around
            // change notifications.
            if (changeSet.getChangeRanges().length > 0) {
                savedInstanceState = new Bundle();
                mFastAdapter.saveInstanceState(savedInstanceState);
            }

            for(OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
                for(int i = 0; i < range.length; ++i) {
                    Item item = collection.get(range.startIndex + i);
                    int position = -1;
                    List<Item> oldList = ItemSelectionUtils.getAdapterItems(itemAdapter);
                    // Linear search by identifier; position is kept only when changeFromRealm
                    // reports a difference, and with the default false no notification is sent.
                    for(int j = 0, root = oldList.size(); j < root; ++j) {
                        Item itm = oldList.get(j);
                        if(itm.getIdentifier() != item.getIdentifier()) {
                            continue;
                        }
                        if(changeFromRealm(itm, item)) {
                            position = j;
                        }
                        break;
                    }
                    if(isNeedFastAdapterNotify
                            && position != -1) {
                        int indexPos = itemAdapter.getGlobalPosition(position);
                        mFastAdapter.notifyAdapterItemChanged(indexPos);
                    }
                } // for
            } // for

            if (savedInstanceState != null) {
                mFastAdapter.withSavedInstanceState(savedInstanceState);
            }
        } else {
            // Managed objects already show the new values, so each changed row only needs a
            // notification at its position.
            for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
                if (isNeedFastAdapterNotify) {
                    // Each changed row is looked up by its identifier to find its adapter
                    // position.
                    for (int i = 0; i < range.length; ++i) {
                        int position = mFastAdapter.getPosition(
                                collection.get(range.startIndex + i).getIdentifier());
                        // Rows for which getPosition returns -1 have no position in the fast
                        // adapter and are skipped.
                        if (position != -1) {
                            mFastAdapter.notifyAdapterItemChanged(position);
                        }
                    }
                }
            }
        } // if

        // Filter update
        AdapterItemFilter<Item, Item> adapterPredicate =
                itemAdapter.itemFilter;
        // A range was seen when either sentinel moved away from its start value.
        boolean deletedSomething = firstDeletedPosition != Integer.MAX_VALUE
                || lastDeletedPosition != Integer.MIN_VALUE;
        boolean insertedSomething = firstInsertedPosition != Integer.MAX_VALUE
                || lastInsertedPosition != Integer.MIN_VALUE;
        if(adapterPredicate != null
                && (deletedSomething
                || insertedSomething)) {
            // Refiltering runs only when rows were added or removed, not for changes alone.
            adapterPredicate.refilter();
        }

        if(currentItemIndex >= 0) {
            // When all insertions lie before the first deletion, or nothing was deleted, the first
            // inserted row becomes current and the list scrolls to it. Example: inserts 0..1 with
            // no deletions make row 0 current.
            if(insertedSomething
                    && lastInsertedPosition < firstDeletedPosition) {
                if(collection.get(firstInsertedPosition) != null) {
                    mCurrentItemId =
                            collection.get(firstInsertedPosition).getIdentifier();
                    int position = mCurrentItemId == -1
                            ? -1
                            : mFastAdapter.getPosition(mCurrentItemId);
                    if(position != -1) {
                        RecyclerUtils
                                .scrollToPosition(mRecyclerView, position);
                    }
                }
            } else if(deletedSomething
                    && lastDeletedPosition < firstInsertedPosition) {
                while(currentItemIndex
                        >= collection.size()) {
                    --currentItemIndex;
                }
                if(currentItemIndex < 0) {
                    mCurrentItemId = -1;
                } else if(collection
                        .get(currentItemIndex) != null) {
                    mCurrentItemId =
                            collection.get(currentItemIndex)
                                    .getIdentifier();
                }
            }
        }
        // Update
        update();

    } // doUpdate

    /**
     * Default false, so copied items are never notified as changed unless a subclass compares the
     * old copy with the new row.
     */
    public boolean changeFromRealm(
            @NonNull Item oldItem
            , @NonNull Item newItem) {
        return false;
    }

    @Override
    public void clear() {
        super.clear();
        // Listeners are removed and slots nulled while the list keeps its size, so indices still
        // match mItemAdapters and the next doGetData starts from 0.
        if(mRealmResultsList != null) {
            for(int i = 0; i < mRealmResultsList.size(); ++i) {
                if(mRealmResultsList.get(i) != null) {
                    mRealmResultsList.get(i).removeAllChangeListeners();
                    mRealmResultsList.set(i, null);
                }
            }
        }
        currentItemIndex = -1;
    } // clear

    @Override
    public boolean predicateFilter(
            @NonNull Item item, @Nullable CharSequence constraint) {
        // Copied items are detached from Realm, so the superclass predicate runs directly on the
        // calling thread.
        if(enableCopyFromRealm) {
            return super.predicateFilter(item, constraint);
        }
        // Otherwise the predicate runs on the UI thread while the caller blocks on the latch;
        // after an interrupt the current result is returned.
        CountDownLatch latch = new CountDownLatch(1);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if(mRealm != null && !mRealm.isClosed()) {
                    result = innerPredicateFilter(item, constraint);
                }
                // Counted down even when the Realm is closed, so the waiting caller is always
                // released.
                latch.countDown();
            } // run
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    } // predicateFilter

    /**
     * Collects, per adapter index, the identifiers of items whose type equals that index, from the
     * given items or from the adapter's full query when items is null; a non-null dstAdapter
     * limits this to that adapter.
     */
    @Override
    public void doSwitchItems(
            @Nullable CardItemAdapter<Item> dstAdapter
            , @Nullable List<Item> items) {
        SparseArrayCompat<List<Long>> ids =
                new SparseArrayCompat<>();
        for(int i = 0; i < mItemAdapters.size(); ++i) {
            if(dstAdapter != null && dstAdapter != mItemAdapters.get(i)) {
                continue;
            }
            List<Long> list = new ArrayList<>();
            RealmQuery<Item> realmQuery =
                    getRealmQuery(mItemAdapters.get(i));
            setRealmQuery(realmQuery);
            for(Item item :
                    items == null ? realmQuery.findAll() : items) {
                if(item.getType() == i) {
                    list.add(item.getIdentifier());
                }
            }
            ids.put(i, list);
        } // for
        for(int i = 0; i < mItemAdapters.size(); ++i) {
            if(ids.get(i) == null || ids.get(i).isEmpty()) {
                continue;
            }
            // Adapters with no collected identifiers are skipped, so no empty transaction is
            // opened for them.
            realmSwitchItems(mItemAdapters.get(i), ids.get(i));
        } // for
    } // doSwitchItems

    /**
     * Must run inside an open transaction, which innerDeleteItems provides. With no source
     * adapter, each adapter either loses its whole query or recurses with itself as the source for
     * the listed items.
     */
    public void realmDeleteItems(
            @Nullable List<CardItemAdapter<Item>> srcAdapters
            , @Nullable CardItemAdapter<Item> realSrcAdapter
            , @Nullable List<Item> items) {
        if(srcAdapters == null && realSrcAdapter == null) {
            return;
        }
        if(realSrcAdapter == null){
            for (CardItemAdapter<Item> srcAdapter : srcAdapters) {
                if(items == null) {
                    RealmQuery<Item> realmQuery = getRealmQuery(srcAdapter);
                    setRealmQuery(realmQuery);
                    realmQuery.findAll().deleteAllFromRealm();
                } else {
                    realmDeleteItems(srcAdapters, srcAdapter, items);
                }
            }
        } else {
            RealmQuery<Item> realmQuery;
            if(items == null) {
                realmQuery = getRealmQuery(realSrcAdapter);
                setRealmQuery(realmQuery);
            } else {
                if(items.isEmpty()) {
                    return;
                }
                realmQuery = getRealmQuery(realSrcAdapter);
                // The group keeps the identifier ORs bracketed, so they combine by AND with the
                // adapter query's own conditions: ids 3 and 8 give (identifier == 3 OR identifier
                // == 8).
                realmQuery.beginGroup();
                boolean needToExecute = false;
                for (Iterator<Item> iterator = items.iterator(); iterator.hasNext(); ) {
                    Item item = iterator.next();
                    // Only items that are still valid Realm objects add a condition; when none are
                    // valid the query is not executed.
                    if(RealmObject.isValid(((RealmObject) item))) {
                        if (needToExecute) {
                            realmQuery.or();
                        }
                        needToExecute = true;
                        realmQuery.equalTo("identifier", item.getIdentifier());
                    }
                }
                realmQuery.endGroup();
                if(!needToExecute) {
                    return;
                }
            }
            realmQuery.findAll().deleteAllFromRealm();
        }
    } // realmDeleteItems

    /**
     * The collection argument is unused; the adapter order is simply set to 0.
     */
    public void resetOriginalItems(
            @NonNull CardItemAdapter<Item> itemAdapter
            , RealmResults<Item> collection) {
        setAdapterOrder(itemAdapter, 0);
    }

    @Override
    public void innerDeleteItems(
            @Nullable CardItemAdapter<Item> srcAdapter
            , @Nullable List<Item> items) {
        // Nothing is deleted while the activity is gone or finishing or the Realm is unusable.
        if(getActivity() == null || getActivity().isFinishing()
                || mRealm == null || mRealm.isClosed()) {
            return;
        }
        mRealm.beginTransaction();
        try {
            realmDeleteItems(mItemAdapters, srcAdapter, items);
        } catch (RuntimeException e) {
            mRealm.cancelTransaction();
            throw e;
        }
        mRealm.commitTransaction();
        postRealmDeleteItems();
    }

    public void postRealmDeleteItems() {

    }

    /**
     * In its own transaction, sets the type field to getSwitchAdapterIndex(dstAdapter) on every
     * row matching the adapter's query and any listed identifier.
     */
    public void realmSwitchItems(
            @NonNull CardItemAdapter<Item> dstAdapter
            , @NonNull List<Long> ids) {
        if(mRealm == null || mRealm.isClosed()) {
            return;
        }
        mRealm.beginTransaction();
        RealmQuery<Item> realmQuery =
                getRealmQuery(dstAdapter);
        realmQuery.beginGroup();
        boolean needToExecute = false;
        for (Iterator<Long> iterator = ids.iterator(); iterator.hasNext(); ) {
            long id = iterator.next();
            realmQuery.equalTo("identifier", id);
            // or() is added only between identifiers, so the group never ends with a dangling or.
            if (iterator.hasNext()) {
                realmQuery.or();
            }
            needToExecute = true;
        }
        realmQuery.endGroup();
        // With an empty id list nothing is updated, but the transaction is still committed.
        if(needToExecute) {
            realmQuery.findAll().setInt("type"
                    , getSwitchAdapterIndex(dstAdapter));
        }

        mRealm.commitTransaction();
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");
        super.onDestroy();
        // Listeners are detached after super.onDestroy so no further change reaches doUpdate for a
        // destroyed fragment.
        if(mRealmResultsList != null) {
            for(int i = 0; i < mItemAdapters.size(); ++i) {
                if(mRealmResultsList.get(i) != null) {
                    mRealmResultsList.get(i).removeAllChangeListeners();
                    mRealmResultsList.set(i, null);
                }
            }
        }
    }

}
