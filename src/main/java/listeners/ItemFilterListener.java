package listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.fastadapter.IItem;

import java.util.List;

/**
 * Told about a filter run of adapters.AdapterItemFilter: before the result is taken (false keeps
 * the one shown) and after it is shown.
 */
public interface ItemFilterListener<Item extends IItem> {

    boolean onBeforeFilter(@Nullable CharSequence constraint, @NonNull List<Item> filteredItems, @NonNull List<Item> constraintItems);

    void onAfterFilter(@Nullable CharSequence constraint, @NonNull List<Item> filteredItems);
}
