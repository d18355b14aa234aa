/*
 * Placeholder row with a fixed layout and nothing to bind. Its identifier is derived from that
 * layout, and it cannot be selected.
 */
package listitem;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;

import items.AbstractItem;

/**
 * The only row of a list while its first page loads.
 */
public class LoadingItem extends AbstractItem<RecyclerView.ViewHolder> {

    public LoadingItem() {
        identifier = -R.layout.item_list_loading;
        selectable = false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_loading;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull View view) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
