/*
 * A spinner row with nothing to bind, so its view holder is an empty anonymous subclass.
 */
package footer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;

import items.AbstractItem;

/**
 * Last row of a list while more pages can be loaded: a spinner.
 */
public class LoadingFooterItem extends AbstractItem<RecyclerView.ViewHolder> {

    public LoadingFooterItem() {
        // The negated layout id gives every instance the same fixed identifier; selectable false
        // keeps the row out of selections.
        identifier = -R.layout.item_footer_loading;
        selectable = false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_footer_loading;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
