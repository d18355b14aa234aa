/*
 * Base for the card editor's fragments. onCreate opens a Realm and loads the card whose id
 * withItemId stored, before the subclass builds its view. onCreateView inflates the subclass
 * layout, and onViewCreated passes the result to initView. The Realm stays open for the fragment's
 * lifetime: onStop uses it to refresh the badge count, and onDestroy closes it.
 */
package com.talmelix.flashcard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.database.MemoryDatabase;

import com.talmelix.flashcard.item.RealmCardItem;

import io.realm.Realm;

import log.Logger;

/**
 * The base fragment for "CardEditActivity".
 */
public abstract class CardFragment extends Fragment {
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Data
     */
    public RealmCardItem mItem;

    public Realm mRealm;

    @LayoutRes
    public abstract int getLayoutResId();

    public void initView(@NonNull View rootView, @Nullable final Bundle savedInstanceState) {}

    public long getItemId() {
        // Returns -1 when there are no arguments or no stored id.
        long itemId = -1L;
        if (getArguments() != null) {
            itemId = getArguments().getLong(ARG_ITEM_ID, -1L);
        }
        return itemId;
    }

    public CardFragment withItemId(final long itemId) {
        // Replaces any previous arguments. Fragment.setArguments rejects calls made after the
        // fragment's state is saved, so this must be called before that point.
        Bundle args = new Bundle();
        args.putLong(ARG_ITEM_ID, itemId);
        setArguments(args);

        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        // The Realm is opened and the card loaded before super.onCreate, so mItem is ready before
        // any view code runs.
        mRealm = MemoryDatabase.getRealm();
        mItem = MemoryDatabase.getInstance().findCard(mRealm, getItemId(), false);
        super.onCreate(savedInstanceState);
    }

    // Ensure mItem is up to date
    public void resetView(@Nullable View rootView, @Nullable final Bundle savedInstanceState) {
        // Reloads mItem from the same open Realm; no view is touched.
        mItem = MemoryDatabase.getInstance().findCard(mRealm, getItemId(), false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("onCreateView()#");
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable final Bundle savedInstanceState) {
        Logger.log("onViewCreated()#");
        super.onViewCreated(rootView, savedInstanceState);
        initView(rootView, savedInstanceState);
    }

    @Override
    public void onStop() {
        Logger.log("onStop()#");
        super.onStop();
        if(getContext() != null) {
            MemoryDatabase.getInstance().updateBadgeCount(getContext(), mRealm);
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");
        super.onDestroy();
        MemoryDatabase.closeRealm(mRealm);
    }
}
