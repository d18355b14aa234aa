/*
 * Placeholder row that carries one text, the message, and shows it in its layout's message view
 * when bound. Its identifier is derived from its layout, and it cannot be selected. Its hook
 * reacts only to holders of this row.
 */
package listitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.List;

import hook.ItemClickHook;

import items.AbstractItem;

/**
 * The only row of a list whose loading failed: shows the message; a tap on it runs OnClickHook.
 */
public class ErrorItem extends AbstractItem<ErrorItem.ViewHolder> {

    /**
     * May stay null; binding then falls back to the list_error string.
     */
    public String message;

    public ErrorItem() {
        // Negated resource id, so it is negative and distinct from the other placeholder rows.
        identifier = -R.layout.item_list_error;
        selectable = false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_error;
    }

    @NonNull
    @Override
    public ViewHolder createViewHolder(@NonNull View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onPreBindView(@NonNull ViewHolder holder, @NonNull List<Object> payloads) {
        // TextUtils.isEmpty treats null and "" alike: a message of "" shows R.string.list_error,
        // while "Timeout" is shown as given. The fallback is read from the view's context on each
        // bind.
        holder.message.setText(TextUtils.isEmpty(message) ? holder.itemView.getContext().getString(R.string.list_error) : message);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView message;

        public ViewHolder(@NonNull View view) {
            super(view);
            // Looked up once per holder, so rebinding does not search the view tree again.
            message = view.findViewById(R.id.tv_list_message);
        }
    }

    /** A tap on the error row. */
    public abstract static class OnClickHook extends ItemClickHook {
        @Nullable
        @Override
        public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
            // Only this row's holders yield a view; holders of any other row type give null.
            return viewHolder instanceof ViewHolder ? viewHolder.itemView : null;
        }
    }
}
