/*
 * Stand-in for BaseWrapAdapter of the FastAdapter commons the app was built with (FastAdapter
 * 3.3.1 has no such class): a RecyclerView adapter that passes everything through to the
 * FastAdapter it wraps, so a subclass can add to it (here: the list headers).
 */
package com.mikepenz.fastadapter.commons.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;

import java.util.List;

import wrapper.WrapperAdapter;

/**
 * Each override forwards its call to the FastAdapter given to wrap, which returns this for
 * chaining; observers are also registered on this adapter itself, so change notifications from the
 * wrapped adapter reach the RecyclerView. Call wrap before the adapter is attached or observed.
 */
public abstract class BaseWrapAdapter<Item extends IItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements WrapperAdapter<RecyclerView.ViewHolder> {

    protected FastAdapter<Item> mFastAdapter;

    public BaseWrapAdapter<Item> wrap(@NonNull FastAdapter<Item> fastAdapter) {
        mFastAdapter = fastAdapter;
        return this;
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        mFastAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        mFastAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemCount() {
        return mFastAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mFastAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mFastAdapter.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mFastAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        mFastAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        mFastAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        mFastAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return mFastAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        mFastAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        mFastAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mFastAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mFastAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
