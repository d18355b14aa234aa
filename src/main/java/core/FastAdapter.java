package core;

import androidx.annotation.NonNull;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;

import java.util.Collection;
import java.util.Collections;

import select.SelectExtension;

/**
 * FastAdapter as the list fragments use it: it also answers whether it selects several rows and
 * lets them be deselected, tells one listener about every change of the selection, and carries
 * the app's select.SelectExtension.
 */
public class FastAdapter<Item extends IItem> extends com.mikepenz.fastadapter.FastAdapter<Item> {

    private boolean multiSelect;
    private boolean allowDeselection = true;
    private SelectionStateListener selectionStateListener;

    public FastAdapter() {
        addExtension(new SelectExtension<Item>());
    }

    public static <Item extends IItem, A extends IAdapter> FastAdapter<Item> with(A adapter) {
        return with(Collections.singletonList(adapter));
    }

    @SuppressWarnings("unchecked")
    public static <Item extends IItem, A extends IAdapter> FastAdapter<Item> with(Collection<A> adapters) {
        FastAdapter<Item> fastAdapter = new FastAdapter<>();
        int order = 0;
        for (A adapter : adapters) {
            fastAdapter.addAdapter(order++, (IAdapter<Item>) adapter);
        }
        return fastAdapter;
    }

    @Override
    public com.mikepenz.fastadapter.FastAdapter<Item> withMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return super.withMultiSelect(multiSelect);
    }

    @Override
    public com.mikepenz.fastadapter.FastAdapter<Item> withAllowDeselection(boolean allowDeselection) {
        this.allowDeselection = allowDeselection;
        return super.withAllowDeselection(allowDeselection);
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isAllowDeselection() {
        return allowDeselection;
    }

    public FastAdapter<Item> withSelectionStateListener(@NonNull SelectionStateListener listener) {
        selectionStateListener = listener;
        withSelectionListener((item, selected) -> notifySelectionStateChanged());
        return this;
    }

    /** Tells the selection listener; utils.ItemSelectionUtils calls it after selecting many rows. */
    public void notifySelectionStateChanged() {
        if (selectionStateListener != null) {
            selectionStateListener.onSelectionStateChanged();
        }
    }
}
