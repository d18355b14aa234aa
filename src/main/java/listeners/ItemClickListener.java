package listeners;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import items.FastItem;
import items.ItemInfo;

/**
 * FastAdapter's click listener as the app writes it: the adapter of the clicked row arrives as
 * the app's ItemInfo (every item adapter of the app is one).
 */
@SuppressWarnings("rawtypes")
public interface ItemClickListener<Item extends FastItem> extends OnClickListener {

    boolean onClick(@Nullable View v, @NonNull ItemInfo<Item> itemInfo, @NonNull Item item, int position);

    @SuppressWarnings("unchecked")
    @Override
    default boolean onClick(View v, IAdapter adapter, IItem item, int position) {
        return onClick(v, (ItemInfo<Item>) adapter, (Item) item, position);
    }
}
