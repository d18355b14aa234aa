package select;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapterExtension;
import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The selection of a core.FastAdapter as the list fragments read it: positions, the selected
 * rows as a list in position order, and their identifiers. The selecting itself is done by
 * FastAdapter's own select extension; this one only reads it.
 */
public class SelectExtension<Item extends IItem> implements IAdapterExtension<Item> {

    private FastAdapter<Item> fastAdapter;

    @Override
    public IAdapterExtension<Item> init(FastAdapter<Item> fastAdapter) {
        this.fastAdapter = fastAdapter;
        return this;
    }

    /** Global positions of the selected rows, ascending; none when the list has selection off. */
    public Set<Integer> getSelections() {
        return fastAdapter.isSelectable() ? new TreeSet<>(fastAdapter.getSelections()) : new TreeSet<>();
    }

    /** The selected rows in position order. */
    public List<Item> getSelectedItems() {
        List<Item> items = new ArrayList<>();
        for (int position : getSelections()) {
            items.add(fastAdapter.getItem(position));
        }
        return items;
    }

    public Set<Long> getSelectedIdentifiers() {
        Set<Long> identifiers = new LinkedHashSet<>();
        for (Item item : getSelectedItems()) {
            identifiers.add(item.getIdentifier());
        }
        return identifiers;
    }

    @Override
    public void withSavedInstanceState(Bundle savedInstanceState, String prefix) {
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState, String prefix) {
    }

    @Override
    public boolean onClick(View v, int pos, FastAdapter<Item> fastAdapter, Item item) {
        return false;
    }

    @Override
    public boolean onLongClick(View v, int pos, FastAdapter<Item> fastAdapter, Item item) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event, int position, FastAdapter<Item> fastAdapter, Item item) {
        return false;
    }

    @Override
    public void notifyAdapterDataSetChanged() {
    }

    @Override
    public void notifyAdapterItemRangeInserted(int position, int itemCount) {
    }

    @Override
    public void notifyAdapterItemRangeRemoved(int position, int itemCount) {
    }

    @Override
    public void notifyAdapterItemMoved(int fromPosition, int toPosition) {
    }

    @Override
    public void notifyAdapterItemRangeChanged(int position, int itemCount, Object payload) {
    }

    @Override
    public void set(List<Item> items, boolean resetFilter) {
    }

    @Override
    public void performFiltering(CharSequence constraint) {
    }
}
