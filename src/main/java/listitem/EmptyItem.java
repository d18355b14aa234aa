/*
 * Placeholder row with no data of its own and no binding. Its identifier is derived from its
 * layout, and it cannot be selected. Its hook reacts only to holders of this row.
 */
package listitem;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;

import hook.ItemClickHook;

import items.AbstractItem;

/**
 * The only row of a list with nothing in it; a tap on it runs OnClickHook.
 */
public class EmptyItem extends AbstractItem<EmptyItem.ViewHolder> {

    public EmptyItem() {
        // Android resource ids are positive, so the negated layout id is negative and differs from
        // the -1 default and from the other placeholder rows, which each negate their own layout.
        identifier = -R.layout.item_list_empty;
        selectable = false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_empty;
    }

    @NonNull
    @Override
    public ViewHolder createViewHolder(@NonNull View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View view) {
            super(view);
        }
    }

    /** A tap on the empty row. */
    public abstract static class OnClickHook extends ItemClickHook {
        @Nullable
        @Override
        public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
            // The instanceof check ties the hook to this row; holders of other rows, such as
            // ErrorItem's, give null.
            return viewHolder instanceof ViewHolder ? viewHolder.itemView : null;
        }
    }
}
