/*
 * Lists the cards held in the shared relate pool that MemoryDatabase returns for this fragment's
 * Realm. Both queries and deletions go through getOrCreateRelatePool. Adapters filter by their
 * index in mItemAdapters, used as the card type. Deleting unlinks items from the pool's relates
 * list. After the view is created, a tour guide for the pool is queued on the list view.
 */
package com.talmelix.flashcard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.RealmQuery;

import java.util.List;

import adapter.CardItemAdapter;
import app.database.MemoryDatabase;
import app.concurrent.TourGuideHelper;
import log.Logger;

public class CardRelationPoolFragment<Item extends RealmCardItem> extends CardListFragment<Item>
{
    public CardRelationPoolFragment()
    {
        super();
        enableUndoHelper = true;
    }

    @NonNull
    public static CardRelationPoolFragment<RealmCardItem> newInstance()
    {
        return new CardRelationPoolFragment<>();
    }

    @Override
    @NonNull
    public RealmQuery<Item> getRealmQuery(@Nullable CardItemAdapter<Item> adapter)
    {
        // The pool is fetched, or created, on every call, so the query always starts from an
        // existing relates list.
        RealmQuery query = MemoryDatabase.getInstance().getOrCreateRelatePool(this.mRealm).getRelates().where();
        if(adapter!=null)
            query.equalTo("type", mItemAdapters.indexOf(adapter));

        return query;
    }

    @Override
    public void setRealmQuery(@NonNull RealmQuery<Item> query)
    {
        // do nothing.
    }

    @Override
    public void realmDeleteItems(@Nullable List<CardItemAdapter<Item>> reverseItemAdapterList, @Nullable CardItemAdapter<Item> adapter, @Nullable List<Item> deletedItemList)
    {
        // Returns early, leaving the pool unchanged, when neither an adapter list nor a single
        // adapter is given.
        if(reverseItemAdapterList==null && adapter==null)
            return;

        if(deletedItemList!=null)
        {
            MemoryDatabase.getInstance().getOrCreateRelatePool(this.mRealm).getRelates().removeAll(deletedItemList);
        }
    }

    @Override
    public Integer[] getActionModeMenu()
    {
        // Action mode uses this single menu resource.
        return new Integer[]{R.menu.action_mode_menu};
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.log("onCreateView()#");
        setHasOptionsMenu(true);

        // Generate Views
        return inflater.inflate((enableTwoPane && getResources().getInteger(R.integer.fragment_list_panel_number) > 1)? R.layout.fragment_list_two_panel: R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Posting puts the tour guide on the RecyclerView's message queue, so it runs after the
        // current view setup has finished.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Tour Guide
                TourGuideHelper.showTourIfNeeded(getActivity(), getString(R.string.ppw_tour_guide_relate_pool_text));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        // do nothing.
    }

}
