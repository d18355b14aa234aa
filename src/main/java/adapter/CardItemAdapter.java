package adapter;

import androidx.annotation.NonNull;

import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemList;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import adapters.AdapterItemFilter;

import items.ItemInfo;

/**
 * The app's item adapter: a FastAdapter ItemAdapter with the list fragments' own filter, the
 * item list it was built on (a sorting.SortingItemAdapter when the list can be sorted) and the
 * shortcuts the fragments call. Positions are positions in this adapter's shown items.
 */
public class CardItemAdapter<Item extends IItem> extends ItemAdapter<Item> implements ItemInfo<Item> {

    /** The list fragments' filter of this adapter, or null. */
    public AdapterItemFilter<Item, Item> itemFilter;
    /** The item list this adapter keeps its items in. */
    public final IItemList<Item> subAdapter;

    public CardItemAdapter() {
        super();
        subAdapter = getItemList();
    }

    public CardItemAdapter(@NonNull IItemList<Item> itemList) {
        super(itemList);
        subAdapter = itemList;
    }

    /** Items set before the adapter joined a FastAdapter (the placeholder rows are set first). */
    private List<Item> pendingItems;

    @Override
    public AbstractAdapter<Item> withFastAdapter(FastAdapter<Item> fastAdapter) {
        AbstractAdapter<Item> adapter = super.withFastAdapter(fastAdapter);
        if (pendingItems != null && fastAdapter != null) {
            set(pendingItems);
            pendingItems = null;
        }
        return adapter;
    }

    @SafeVarargs
    public final void setItems(Item... items) {
        if (getFastAdapter() == null) {
            pendingItems = Arrays.asList(items);
        } else {
            set(Arrays.asList(items));
        }
    }

    /** A copy of the shown items. */
    public List<Item> getItems() {
        return new ArrayList<>(getAdapterItems());
    }

    @SafeVarargs
    public final void addItems(Item... items) {
        add(Arrays.asList(items));
    }

    @SafeVarargs
    public final void addFooters(Item... footers) {
        add(Arrays.asList(footers));
    }

    public void clearFooters() {
        clear();
    }

    public int getItemCount() {
        return getAdapterItemCount();
    }

    public int size() {
        return getAdapterItemCount();
    }

    public Item getItem(int position) {
        return getAdapterItem(position);
    }

    public int getPosition(Item item) {
        return getAdapterPosition(item);
    }

    public int getPosition(long identifier) {
        return getAdapterPosition(identifier);
    }

    public long getItemIdAt(int position) {
        return getAdapterItem(position).getIdentifier();
    }

    /** The shown items that are selected, in their order. */
    public List<Item> getSelectedItems() {
        List<Item> selected = new ArrayList<>();
        for (Item item : getAdapterItems()) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public Set<Long> getSelectedIdentifiers() {
        Set<Long> identifiers = new LinkedHashSet<>();
        for (Item item : getSelectedItems()) {
            identifiers.add(item.getIdentifier());
        }
        return identifiers;
    }
}
