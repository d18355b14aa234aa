/*
 * createSnackbar walks each sub-adapter of the FastAdapter. It records every CardItemAdapter row
 * whose identifier is in the set, together with its index, and removes those rows at once. The
 * shared removed list is read by two handlers: the snackbar action reinserts the rows, and any
 * other dismissal passes them to the callback.
 */
package helpers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import adapter.CardItemAdapter;

import utils.ItemSelectionUtils;

/**
 * Removes rows from a list for a moment: they leave the list at once and a snackbar offers to
 * undo; undo puts them back where they were, otherwise the callback commits the removal when
 * the snackbar goes away. Rows are named by their identifiers.
 */
public class UndoHelper<Item extends IItem> {

    /**
     * Receives the removed rows once the snackbar is dismissed other than by its action.
     */
    public interface UndoCallback<Item> {
        void commitRemove(Set<Item> items);
    }

    /** The snackbar shown for one removal. */
    public static final class UndoSnackbar {
        public final Snackbar snackbar;

        UndoSnackbar(Snackbar snackbar) {
            this.snackbar = snackbar;
        }

        /**
         * Returns this so it can be chained after createSnackbar; a null anchor clears it.
         */
        public UndoSnackbar anchorTo(@Nullable View anchor) {
            snackbar.setAnchorView(anchor);
            return this;
        }
    }

    /**
     * One removed row: its adapter, its index in that adapter before removal, and the row itself.
     */
    private static final class Removed<Item extends IItem> {
        final CardItemAdapter<Item> adapter;
        final int position;
        final Item item;

        Removed(CardItemAdapter<Item> adapter, int position, Item item) {
            this.adapter = adapter;
            this.position = position;
            this.item = item;
        }
    }

    private final FastAdapter<Item> fastAdapter;
    private final UndoCallback<Item> callback;

    public UndoHelper(@NonNull FastAdapter<Item> fastAdapter, @NonNull UndoCallback<Item> callback) {
        this.fastAdapter = fastAdapter;
        this.callback = callback;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public UndoSnackbar createSnackbar(@NonNull View view, String text, String action, @NonNull Set identifiers) {
        List<Removed<Item>> removed = new ArrayList<>();
        // Stops at the first order with no adapter; only CardItemAdapter instances are searched.
        for (int order = 0; fastAdapter.adapter(order) != null; order++) {
            IAdapter<Item> a = fastAdapter.adapter(order);
            if (!(a instanceof CardItemAdapter)) {
                continue;
            }
            CardItemAdapter<Item> adapter = (CardItemAdapter<Item>) a;
            List<Item> all = ItemSelectionUtils.getAdapterItems(adapter);
            List<Item> items = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                if (identifiers.contains(all.get(i).getIdentifier())) {
                    removed.add(new Removed<>(adapter, i, all.get(i)));
                    items.add(all.get(i));
                }
            }
            if (!items.isEmpty()) {
                // All matches of one adapter are removed in one call after the scan, so the
                // recorded indices refer to the unchanged list.
                ItemSelectionUtils.removeItems(null, adapter, items);
            }
        }
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        snackbar.setAction(action, v -> {
            for (Removed<Item> r : removed) {
                // Inserting in ascending index order restores positions, e.g. b and d removed from
                // [a,b,c,d,e] leave [a,c,e]; b at 1 gives [a,b,c,e], then d at 3 gives
                // [a,b,c,d,e].
                ItemSelectionUtils.insertItems(r.adapter, r.position, java.util.Collections.singletonList(r.item));
            }
        });
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // A timeout, swipe, manual dismiss or replacement by another snackbar all commit;
                // a LinkedHashSet keeps removal order and drops duplicates.
                if (event != DISMISS_EVENT_ACTION) {
                    Set<Item> items = new LinkedHashSet<>();
                    for (Removed<Item> r : removed) {
                        items.add(r.item);
                    }
                    callback.commitRemove(items);
                }
            }
        });
        snackbar.show();
        return new UndoSnackbar(snackbar);
    }
}
