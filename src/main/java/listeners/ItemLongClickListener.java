package listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;

import items.FastItem;

/**
 * FastAdapter's long-click listener as the app writes it: with the row and its position only.
 */
@SuppressWarnings("rawtypes")
public interface ItemLongClickListener<Item extends FastItem> extends OnLongClickListener {

    boolean onLongClick(@NonNull Item item, int position);

    @SuppressWarnings("unchecked")
    @Override
    default boolean onLongClick(View v, IAdapter adapter, IItem item, int position) {
        return onLongClick((Item) item, position);
    }
}
