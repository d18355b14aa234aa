package items;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;

/**
 * The adapter a clicked row belongs to, as the app's click listeners receive it: FastAdapter's
 * IAdapter, implemented by the app's item adapter (adapter.CardItemAdapter).
 */
public interface ItemInfo<Item extends IItem> extends IAdapter<Item> {
}
