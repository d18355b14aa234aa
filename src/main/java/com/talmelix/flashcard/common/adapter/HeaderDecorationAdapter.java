/*
 * Wraps another adapter and builds header views for a list, one header id per CardItemAdapter in
 * mItemAdapters. For a position, getHeaderId finds the adapter that owns it and returns that
 * adapter's index in mItemAdapters. onBindHeaderViewHolder then colours the header and may set its
 * title. It passes the header id to updateHeaderView, which shows, hides or highlights the select,
 * delete, sort and filter controls. mItemAdapters, mSortingStrategy and mFilterConstraint are
 * public state set from outside and read on every bind.
 */
package com.talmelix.flashcard.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;
import com.mikepenz.fastadapter.commons.adapters.BaseWrapAdapter;

import java.util.List;

import headers.HeaderAdapter;

import com.mikepenz.fastadapter.IAdapter;
import items.FastItem;

import adapter.CardItemAdapter;

import sorting.SortingItemAdapter;

public class HeaderDecorationAdapter<Item extends FastItem> extends BaseWrapAdapter<Item> implements HeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Header id of the first entry in mItemAdapters; every other id gets the secondary colour and
     * title, so ids 1 and 2 look alike.
     */
    public static final int PRIMARY_HEADER_TYPE_ID = 0;

    private final boolean hasTitle;
    public final boolean isOnlySortAndFilter;
    /**
     * Must be set before headers are bound, because getHeaderId reads it for every position inside
     * a CardItemAdapter.
     */
    public List<CardItemAdapter<Item>> mItemAdapters;

    /**
     * Indexed by header id; a null array or a null or empty entry means no filter highlight.
     */
    public CharSequence[] mFilterConstraint;
    public int[] mTitle;
    /**
     * Indexed by header id; a value above zero highlights that header's sort icon, e.g. {0, 2}
     * highlights header 1 only; null disables it.
     */
    public int[] mSortingStrategy;


    public HeaderDecorationAdapter() {
        this(false, false);
    }

    public HeaderDecorationAdapter(boolean isOnlySortAndFilter, boolean hasTitle) {

        this.isOnlySortAndFilter = isOnlySortAndFilter;
        this.hasTitle = hasTitle;

        mTitle = new int[]{R.string.primary_header_title, R.string.other_header_title};

    }

    @ColorInt
    public int getHeaderBackgroundColor(@NonNull Context context, int headerIndex) {
        return ContextCompat.getColor(context, headerIndex == PRIMARY_HEADER_TYPE_ID ? R.color.primary_background_color : R.color.other_background_color);
    }

    @Override
    public long getHeaderId(int position) {
        IAdapter<Item> adapter = mFastAdapter.getAdapter(position);
        // Positions owned by other adapter types get -1; indexOf also yields -1 for a
        // CardItemAdapter missing from mItemAdapters.
        return adapter instanceof CardItemAdapter ? mItemAdapters.indexOf(adapter) : -1;
    }

    public String getHeaderTitle(@NonNull RecyclerView.ViewHolder holder, int position, int headerIndex) {
        Resources resources = holder.itemView.getContext().getResources();
        return resources.getString(headerIndex == PRIMARY_HEADER_TYPE_ID ? mTitle[0] : mTitle[1]);
    }

    @LayoutRes
    public int getHeaderViewResource() {
        return R.layout.layout_header_view;
    }

    @Override
    public void onBindHeaderViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The long id is narrowed to an int; a negative id means the position gets no header
        // binding at all.
        int headerIndex = (int) getHeaderId(position);
        if (headerIndex < 0) {
            return;
        }

        holder.itemView.setBackgroundColor(getHeaderBackgroundColor(holder.itemView.getContext(), headerIndex));

        if (hasTitle) {
            ((TextView) holder.itemView.findViewById(R.id.tv_type)).setText(getHeaderTitle(holder, position, headerIndex));
        }

        if (mFastAdapter.getAdapter(position) instanceof CardItemAdapter) {
            CardItemAdapter<Item> adapter = (CardItemAdapter<Item>) mFastAdapter.getAdapter(position);
            updateHeaderView(holder.itemView, adapter, headerIndex);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent) {
        View headerView = LayoutInflater.from(parent.getContext()).inflate(getHeaderViewResource(), parent, false);
        return new HeaderViewHolder(headerView);
    }

    public void updateHeaderView(@NonNull View headerView, @Nullable CardItemAdapter<Item> adapter, int position) {

        if (adapter == null || position < 0) {
            return;
        }

        // Hides the selection, toggle and delete controls plus view_1 and view_2; the flag is
        // final, so this method never shows them again.
        if (isOnlySortAndFilter) {
            headerView.findViewById(R.id.iv_select_all_items).setVisibility(View.GONE);
            headerView.findViewById(R.id.iv_deselect_all_items).setVisibility(View.GONE);
            headerView.findViewById(R.id.iv_toggle_all_items).setVisibility(View.GONE);
            headerView.findViewById(R.id.view_1).setVisibility(View.GONE);
            headerView.findViewById(R.id.view_2).setVisibility(View.GONE);
            headerView.findViewById(R.id.iv_delete_all_items).setVisibility(View.GONE);
        }

        // Tags cache the last state so the views are only updated when it changes
        boolean isShowSelectedItems = !adapter.getSelectedItems().isEmpty();
        // A null tag forces the first bind to apply the views; the cast relies on only Boolean
        // values being stored under this key.
        if (headerView.getTag(R.id.header_tag_is_show_selected_items) == null ||
                ((boolean) headerView.getTag(R.id.header_tag_is_show_selected_items)) != isShowSelectedItems) {
            headerView.findViewById(R.id.iv_switch_all_items).setVisibility(mItemAdapters.size() > 1 ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the icon's space, so neighbouring header views do
            // not move as the selection empties or fills.
            headerView.findViewById(R.id.iv_switch_selected_items).setVisibility(isShowSelectedItems && mItemAdapters.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            headerView.findViewById(R.id.iv_delete_selected_items).setVisibility(isShowSelectedItems ? View.VISIBLE : View.INVISIBLE);
            headerView.setTag(R.id.header_tag_is_show_selected_items, isShowSelectedItems);
        }

        boolean hasAdapterSortMode = false;
        if (mSortingStrategy != null && mSortingStrategy[position] > 0) {
            hasAdapterSortMode = true;
        }
        if (headerView.getTag(R.id.header_tag_has_adapter_sort_mode) == null ||
                ((boolean) headerView.getTag(R.id.header_tag_has_adapter_sort_mode)) != hasAdapterSortMode) {
            View view = headerView.findViewById(R.id.iv_sort_items);
            // Visibility depends only on the primary adapter's subAdapter, whichever header is
            // updated; the colour alone reflects this header's sort state.
            view.setVisibility(mItemAdapters.get(PRIMARY_HEADER_TYPE_ID).subAdapter instanceof SortingItemAdapter ? View.VISIBLE : View.GONE);
            int backgroundColor = hasAdapterSortMode ? ContextCompat.getColor(headerView.getContext(), R.color.selected_background_color) : Color.TRANSPARENT;
            view.setBackgroundColor(backgroundColor);
            headerView.setTag(R.id.header_tag_has_adapter_sort_mode, hasAdapterSortMode);
        }

        boolean hasFilterConstraint = false;
        // TextUtils.isEmpty treats a null entry like an empty one, so both leave the filter icon
        // unhighlighted.
        if (mFilterConstraint != null && !TextUtils.isEmpty(mFilterConstraint[position])) {
            hasFilterConstraint = true;
        }
        if (headerView.getTag(R.id.header_tag_has_filter_constraint) == null ||
                ((boolean) headerView.getTag(R.id.header_tag_has_filter_constraint)) != hasFilterConstraint) {
            View view = headerView.findViewById(R.id.iv_filter_items);
            // Shown only when this adapter has an itemFilter, even if a constraint is stored for
            // its header.
            view.setVisibility(adapter.itemFilter != null ? View.VISIBLE : View.GONE);
            int backgroundColor = hasFilterConstraint ? ContextCompat.getColor(headerView.getContext(), R.color.selected_background_color) : Color.TRANSPARENT;
            view.setBackgroundColor(backgroundColor);
            headerView.setTag(R.id.header_tag_has_filter_constraint, hasFilterConstraint);
        }

    }

}
