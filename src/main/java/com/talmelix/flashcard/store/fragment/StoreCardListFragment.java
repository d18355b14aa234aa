/*
 * Shows the cards of one store deck in a paged, multi-select list. newInstance stores the deck id
 * in the arguments. onCreate combines a CardItemAdapter with the footer adapter in one
 * FastAdapter. Each load runs on a background executor and calls doGetData with a fresh list; the
 * asynchronous request's StoreCardListCallback fills that list and posts it back. A click on a
 * card requests a rebind with a payload, which StoreCardItem handles as a flip.
 */
package com.talmelix.flashcard.store.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.util.HttpHelper;

import com.talmelix.flashcard.common.fragment.BaseFastAdapterFragment;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.store.item.StoreCardItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import adapter.CardItemAdapter;

import config.AppConfigManager;

import core.FastAdapter;

import app.concurrent.ToastManager;

import items.ItemInfo;

import log.Logger;

import sorting.SortingItemAdapter;

public class StoreCardListFragment<Item extends StoreCardItem> extends BaseFastAdapterFragment<Item> {

    // arguments keys
    private static final String ARG_PARAM1 = "param1";

    @NonNull
    public static StoreCardListFragment<StoreCardItem> newInstance(long deck_id) {
        StoreCardListFragment<StoreCardItem> fragment = new StoreCardListFragment<>();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, deck_id);
        fragment.setArguments(args);
        return fragment;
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

    /**
     * Turns on the base class's asynchronous loading, loading indicator, load-more and no-more
     * footer; each page asks for 10 cards, and 5 is set as the back-to-top position.
     */
    public StoreCardListFragment() {
        enableAsyncLoadData = true;
        enableShowLoading = true;
        enableLoadMore = true;
        enableShowNoMore = true;

        mPagingPageCount = 10;
        mBackTopPosition = 5;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.info("onCreate()#");
        // create the ItemAdapter holding your Items
        CardItemAdapter<Item> card_item_adapter = enableSortingStrategy ? new CardItemAdapter<>(new SortingItemAdapter())
                : new CardItemAdapter<>();

        // register the item adapter
        mItemAdapters.add(card_item_adapter);

        // create our FastAdapter
        mFastAdapter = FastAdapter.with(Arrays.asList(card_item_adapter, mFootAdapter));

        mFastAdapter.withSelectable(true)
                .withAllowDeselection(true)
                .withMultiSelect(true);

        // Called last, so the item adapter, mFastAdapter and its selection settings already exist
        // when the base onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("onCreateView()#");
        return inflater.inflate(R.layout.fragment_simple_list, container, false);
    }

    @Override
    public void onFastAdapterOnClick(@Nullable View v, @NonNull ItemInfo<Item> adapter, @NonNull Item item, int position) {
        if (position != RecyclerView.NO_POSITION) {
            // The non-null payload makes the rebind reach StoreCardItem.bindView with a non-empty
            // payload list, which flips the card instead of rebinding its content.
            mFastAdapter.notifyAdapterItemChanged(position, 1);
        }
    }

    // loads the data on a background executor
    @Override
    public void AsyncLoadData(@NonNull final CardItemAdapter<Item> item_adapter) {
        ToastManager.getInstance().executor.execute(new Runnable() {
            @Override
            public final void run() {
                // A new list per load, so the callback appends only this page's items to it.
                ArrayList list = new ArrayList<>();
                StoreCardListFragment.this.doGetData(item_adapter, list);
            }
        });
    }

    @Override
    public void doGetData(@NonNull CardItemAdapter<Item> item_adapter, @NonNull final List<Item> list) {
        // Without an Activity the config can't be read, so no request is sent.
        if (getActivity() == null) return;
        final String url = AppConfigManager.getInstance(getActivity()).store_card_url;
        final int timeout = AppConfigManager.getInstance(getActivity()).http_timeout;

        // params
        final HashMap<String, String> params = new HashMap<>();
        params.put("deck_id", String.valueOf(getArguments().get(ARG_PARAM1)));
        // The paging offset is the number of items already in the adapter, e.g. after two pages of
        // 10 the request sends start=20.
        params.put("start", String.valueOf(item_adapter.getItemCount()));
        // count is sent only for a page size from 2 to Integer.MAX_VALUE - 1; with the default of
        // 10 it sends count=10, otherwise the parameter is omitted.
        if ((mPagingPageCount > 1) && (mPagingPageCount < Integer.MAX_VALUE)) {
            params.put("count", String.valueOf(mPagingPageCount));
        }

        HttpHelper.getAsync(url, params, timeout, new StoreCardListCallback(this, list, item_adapter));
    }

}
