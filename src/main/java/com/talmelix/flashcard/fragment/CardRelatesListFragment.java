/*
 * Lists the cards related to the item shown by the parent CardFragment. getRealmQuery reads the
 * parent's mItem and queries its relates list. When there is no parent, no item, an invalid Realm
 * object or no relates list, it returns a query that matches nothing. Each adapter then narrows
 * the query by its position in mItemAdapters. setRealmQuery is empty, so only getRealmQuery builds
 * the query, and deleting items unlinks them from the parent item's relates list. The parent
 * fragment must be a CardFragment, since every access to it is cast.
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
import io.realm.RealmObject;

import java.util.List;

import adapter.CardItemAdapter;
import log.Logger;

/**
 * 提供给 CardFragment 显示关联 Card 列表
 */
public class CardRelatesListFragment<Item extends RealmCardItem> extends CardListFragment<Item>
{
    /**
     * Turns off the empty view and two-pane mode and turns on undo; because enableTwoPane is
     * false, onCreateView always inflates the single-pane fragment_list layout.
     */
    public CardRelatesListFragment()
    {
        super();
        enableShowEmpty = false;
        enableTwoPane = false;
        enableUndoHelper = true;
    }

    @NonNull
    public static CardRelatesListFragment<RealmCardItem> newInstance()
    {
        return new CardRelatesListFragment<>();
    }

    @Override
    @NonNull
    public RealmQuery<Item> getRealmQuery(@Nullable CardItemAdapter<Item> adapter)
    {
        RealmQuery query;
        if(getParentFragment()!=null && ((CardFragment) getParentFragment()).mItem!=null)
        {
            RealmCardItem item = ((CardFragment)getParentFragment()).mItem;
            // The parent item's relates list is queried only when the item is a valid Realm object and has
            // a relates list. Otherwise the query starts from the RealmCardItem table.
            if(RealmObject.isValid(item)
                    && ((CardFragment)getParentFragment()).mItem.getRelates()!=null){
                query = ((CardFragment)getParentFragment()).mItem.getRelates().where();
            }else{
                query = mRealm.where(RealmCardItem.class);
                query.alwaysFalse();
            }
        }
        else
        {
            // alwaysFalse still returns a usable query, but it matches no rows, so the list stays
            // empty instead of showing the whole RealmCardItem table.
            query = mRealm.where(RealmCardItem.class);
            query.alwaysFalse();
        }

        // The adapter's index in mItemAdapters is the card type it shows: an adapter at index 2
        // keeps only cards with type 2, and an adapter that is not in the list gives -1.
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
        // Nothing is removed when neither an adapter list nor a single adapter is given.
        if(reverseItemAdapterList==null && adapter==null)
            return;

        // Removal touches only the parent item's relates list, and it needs the deleted items, the
        // parent item and its relates list to be non-null.
        if(deletedItemList!=null
                && getParentFragment()!=null
                && ((CardFragment)getParentFragment()).mItem!=null
                && ((CardFragment)getParentFragment()).mItem.getRelates()!=null)
        {
            ((CardFragment)getParentFragment()).mItem.getRelates().removeAll(deletedItemList);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        Logger.log("onCreate()#");
        // 在单窗格（手机）模式，支持ActionMode；但在双窗格（大屏设备，如平板）模式，不支持ActionMode。
        if(getResources().getInteger(R.integer.fragment_list_panel_number)>1)
            enableActionMode = false;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.log("onCreateView()#");
        // The menu is enabled, but onCreateOptionsMenu below adds no items to it.
        setHasOptionsMenu(true);

        // Generate Views
        return inflater.inflate((enableTwoPane && getResources().getInteger(R.integer.fragment_list_panel_number) > 1)? R.layout.fragment_list_two_panel: R.layout.fragment_list, container, false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        // do nothing.
    }

    @Override
    public void initHeaderDecorationAdapter()
    {
        innerInitHeaderDecorationAdapter(false, true);
        mHeaderDecorationAdapter.mTitle = new int[]{R.string.card_title_related};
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

}
