package footer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;

import items.AbstractItem;

/**
 * Last row of a list once every page is loaded: says there is no more.
 */
public class EndOfListFooterItem extends AbstractItem<RecyclerView.ViewHolder> {

    public EndOfListFooterItem() {
        identifier = -R.layout.item_footer_end_of_list;
        selectable = false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_footer_end_of_list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
