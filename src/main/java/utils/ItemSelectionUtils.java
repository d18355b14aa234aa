/*
 * Keeps a CardItemAdapter's items right whether or not its item filter is active. activeFilter
 * chooses the path for each method that changes items. While filtering, changes go to the filter's
 * constraintItems, which is the full list, and refilter() then rebuilds the shown rows. Without a
 * filter, changes go straight to the adapter. The selection methods walk only the rows shown and
 * select or deselect them through the FastAdapter by global position. Each then notifies once
 * through selectionChanged.
 */
package utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adapter.CardItemAdapter;

import adapters.AdapterItemFilter;

/**
 * Item and selection work on one item adapter that keeps an active filter right: items are
 * added to and removed from all of the adapter's items, and the filter then decides what shows.
 * Selecting works on the rows shown.
 */
public final class ItemSelectionUtils {

    private ItemSelectionUtils() {
    }

    @Nullable
    private static <Item extends IItem> AdapterItemFilter<Item, Item> activeFilter(@NonNull CardItemAdapter<Item> adapter) {
        // A filter that exists but is not filtering counts as none, so the adapter's own list is
        // the full list.
        return adapter.itemFilter != null && adapter.itemFilter.isFiltering() ? adapter.itemFilter : null;
    }

    /** All items of the adapter, filtered out or not; the list itself, not a copy. */
    @NonNull
    public static <Item extends IItem> List<Item> getAdapterItems(@NonNull CardItemAdapter<Item> adapter) {
        AdapterItemFilter<Item, Item> filter = activeFilter(adapter);
        // While filtering, the adapter holds only the shown rows, so the filter's list is the full
        // one.
        return filter != null ? filter.constraintItems : adapter.getAdapterItems();
    }

    public static <Item extends IItem> void addItems(@NonNull CardItemAdapter<Item> adapter, @NonNull List<Item> items) {
        AdapterItemFilter<Item, Item> filter = activeFilter(adapter);
        if (filter != null) {
            filter.constraintItems.addAll(items);
            // Changing constraintItems alone changes nothing on screen; refilter brings the shown
            // rows up to date.
            filter.refilter();
        } else {
            adapter.add(items);
        }
    }

    /** Inserts at a position among all of the adapter's items. */
    public static <Item extends IItem> void insertItems(@NonNull CardItemAdapter<Item> adapter, int position, @NonNull List<Item> items) {
        AdapterItemFilter<Item, Item> filter = activeFilter(adapter);
        if (filter != null) {
            // The position is clamped to the list size, so a position past the end appends:
            // position 9 on 4 items inserts at 4. It counts in the full list, not among the shown
            // rows.
            filter.constraintItems.addAll(Math.min(position, filter.constraintItems.size()), items);
            filter.refilter();
        } else {
            // getGlobalPosition turns the adapter-local position into the FastAdapter's position,
            // which also counts the rows of any adapters before this one.
            adapter.add(adapter.getGlobalPosition(Math.min(position, adapter.getAdapterItemCount())), items);
        }
    }

    public static <Item extends IItem> void clearItems(@NonNull CardItemAdapter<Item> adapter) {
        AdapterItemFilter<Item, Item> filter = activeFilter(adapter);
        if (filter != null) {
            filter.constraintItems.clear();
            filter.refilter();
        } else {
            adapter.clear();
        }
    }

    /** Replaces all items of the adapter; null clears it. */
    public static <Item extends IItem> void replaceItems(@NonNull CardItemAdapter<Item> adapter, @Nullable List<Item> items) {
        if (items == null) {
            clearItems(adapter);
            return;
        }
        AdapterItemFilter<Item, Item> filter = activeFilter(adapter);
        if (filter != null) {
            // The list is copied, so later changes to the caller's list do not reach the adapter.
            filter.constraintItems = new ArrayList<>(items);
            filter.refilter();
        } else {
            adapter.setNewList(new ArrayList<>(items));
        }
    }

    /**
     * Removes the given items (all items when null) from the adapter, or from each of the
     * adapters when no adapter is given. Items are matched by identifier.
     */
    public static <Item extends IItem> void removeItems(@Nullable List<CardItemAdapter<Item>> adapters,
                                                       @Nullable CardItemAdapter<Item> adapter,
                                                       @Nullable List<Item> items) {
        // A single adapter wins over the list. With neither, the loop has no targets and nothing
        // changes.
        List<CardItemAdapter<Item>> targets = new ArrayList<>();
        if (adapter != null) {
            targets.add(adapter);
        } else if (adapters != null) {
            targets.addAll(adapters);
        }
        for (CardItemAdapter<Item> target : targets) {
            // Null items clears each target completely.
            if (items == null) {
                clearItems(target);
                continue;
            }
            // Rows are matched by identifier, not by object equality, so an item with the same
            // identifier removes the row even if it is a different object.
            Set<Long> identifiers = new HashSet<>();
            for (Item item : items) {
                identifiers.add(item.getIdentifier());
            }
            AdapterItemFilter<Item, Item> filter = activeFilter(target);
            if (filter != null) {
                // The walk goes backwards so that removing index i does not shift the indexes
                // still to be checked.
                for (int i = filter.constraintItems.size() - 1; i >= 0; i--) {
                    if (identifiers.contains(filter.constraintItems.get(i).getIdentifier())) {
                        filter.constraintItems.remove(i);
                    }
                }
                filter.refilter();
            } else {
                // The walk goes backwards for the same reason. Each removal is made by global
                // position, because remove takes the FastAdapter's position.
                for (int i = target.getAdapterItemCount() - 1; i >= 0; i--) {
                    if (identifiers.contains(target.getAdapterItem(i).getIdentifier())) {
                        target.remove(target.getGlobalPosition(i));
                    }
                }
            }
        }
    }

    /** The shown rows of the adapter that are selected. */
    @NonNull
    public static <Item extends IItem> List<Item> getSelectedItems(@NonNull CardItemAdapter<Item> adapter, @NonNull FastAdapter<Item> fastAdapter) {
        return adapter.getSelectedItems();
    }

    public static <Item extends IItem> void selectAll(@NonNull CardItemAdapter<Item> adapter, @NonNull FastAdapter<Item> fastAdapter) {
        for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
            Item item = adapter.getAdapterItem(i);
            // Rows that are already selected or not selectable are skipped. Selection listeners
            // hear once at the end, not once per row.
            if (item.isSelectable() && !item.isSelected()) {
                fastAdapter.select(adapter.getGlobalPosition(i), false, true);
            }
        }
        // This runs even when no row changed.
        selectionChanged(fastAdapter);
    }

    public static <Item extends IItem> void deselectAll(@NonNull CardItemAdapter<Item> adapter, @NonNull FastAdapter<Item> fastAdapter) {
        for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
            if (adapter.getAdapterItem(i).isSelected()) {
                fastAdapter.deselect(adapter.getGlobalPosition(i));
            }
        }
        selectionChanged(fastAdapter);
    }

    /** Selects the unselected rows and deselects the selected ones. */
    public static <Item extends IItem> void toggleAll(@NonNull CardItemAdapter<Item> adapter, @NonNull FastAdapter<Item> fastAdapter) {
        for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
            Item item = adapter.getAdapterItem(i);
            // A selected row is deselected even if it is not selectable, while an unselected row
            // is selected only if it is selectable.
            if (item.isSelected()) {
                fastAdapter.deselect(adapter.getGlobalPosition(i));
            } else if (item.isSelectable()) {
                fastAdapter.select(adapter.getGlobalPosition(i), false, true);
            }
        }
        selectionChanged(fastAdapter);
    }

    private static void selectionChanged(FastAdapter<?> fastAdapter) {
        // Only core.FastAdapter has notifySelectionStateChanged; any other FastAdapter gets no
        // extra notice.
        if (fastAdapter instanceof core.FastAdapter) {
            ((core.FastAdapter<?>) fastAdapter).notifySelectionStateChanged();
        }
    }
}
