package sorting;

import androidx.annotation.Nullable;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.utils.ComparableItemListImpl;

import java.util.Collections;
import java.util.Comparator;

/**
 * The item list of a sortable item adapter: FastAdapter's ComparableItemListImpl (items are
 * kept in comparator order as they are added) whose comparator the fragments set and read.
 */
public class SortingItemAdapter<Item extends IItem> extends ComparableItemListImpl<Item> {

    /** The current order, or null for the order the items came in. */
    @Nullable
    public Comparator<Item> comparator;

    public SortingItemAdapter() {
        super(null);
    }

    @Override
    public ComparableItemListImpl<Item> withComparator(@Nullable Comparator<Item> comparator, boolean sortNow) {
        this.comparator = comparator;
        return super.withComparator(comparator, sortNow);
    }

    /**
     * Sets the comparator; sortNow sorts the items at once and notify redraws the list.
     */
    public void sort(@Nullable Comparator<Item> comparator, boolean sortNow, boolean notify) {
        withComparator(comparator, false);
        if (sortNow && comparator != null) {
            Collections.sort(mItems, comparator);
        }
        if (notify && getFastAdapter() != null) {
            getFastAdapter().notifyAdapterDataSetChanged();
        }
    }
}
