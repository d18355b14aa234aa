package adapters;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapter.CardItemAdapter;

import listeners.ItemFilterListener;

import sorting.SortingItemAdapter;

/**
 * Filters one item adapter by a text: while a filter is on, constraintItems keeps every item of
 * the adapter and filteredItems the ones filterDelegate lets through (in the adapter's sort
 * order), which the adapter shows. An empty text turns the filter off and shows all items again.
 * It runs on the calling thread.
 */
public class AdapterItemFilter<Model, Item extends IItem> {

    public IItemAdapter.Predicate<Item> filterDelegate;
    public ItemFilterListener<Item> filterListener;
    /** The items that pass the filter, or null when no filter is on. */
    public ArrayList<Item> filteredItems;
    /** All items of the adapter while a filter is on, or null. */
    public ArrayList<Item> constraintItems;
    public final CardItemAdapter<Item> orderRef;
    public CharSequence constraint;

    public AdapterItemFilter(@NonNull CardItemAdapter<Item> adapter) {
        orderRef = adapter;
    }

    public boolean isFiltering() {
        return constraintItems != null;
    }

    /** Filters by the text and shows the result. */
    public void filter(@Nullable CharSequence text) {
        performFiltering(text);
        refresh();
        if (filterListener != null) {
            filterListener.onAfterFilter(constraint, orderRef.getAdapterItems());
        }
    }

    /** Works out filteredItems for the text; refresh() shows them. */
    public void performFiltering(@Nullable CharSequence text) {
        constraint = text;
        if (TextUtils.isEmpty(text)) {
            filteredItems = null;
            return;
        }
        if (constraintItems == null) {
            constraintItems = new ArrayList<>(orderRef.getAdapterItems());
        }
        ArrayList<Item> result = new ArrayList<>();
        for (Item item : constraintItems) {
            if (filterDelegate == null || filterDelegate.filter(item, text)) {
                result.add(item);
            }
        }
        if (filterListener != null && !filterListener.onBeforeFilter(text, result, constraintItems)) {
            return;
        }
        sort(result);
        filteredItems = result;
    }

    private void sort(List<Item> items) {
        if (orderRef.subAdapter instanceof SortingItemAdapter) {
            Comparator<Item> comparator = ((SortingItemAdapter<Item>) orderRef.subAdapter).comparator;
            if (comparator != null) {
                Collections.sort(items, comparator);
            }
        }
    }

    /** Shows filteredItems, or all items again once the filter is off (the whole list is redrawn). */
    public void refresh() {
        if (filteredItems != null) {
            orderRef.setNewList(new ArrayList<>(filteredItems));
        } else if (constraintItems != null) {
            ArrayList<Item> all = constraintItems;
            constraintItems = null;
            orderRef.setNewList(all);
        }
    }

    /** Filters again by the current text, after the items changed. */
    public void refilter() {
        if (constraintItems != null) {
            performFiltering(constraint);
            refresh();
        }
    }
}
