package hook;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.listeners.ClickEventHook;

import items.FastItem;

/**
 * A click on one view of a row: FastAdapter's ClickEventHook over the app's rows. The view is
 * named by onBind (or getTargetView).
 */
public abstract class ItemClickHook extends ClickEventHook<FastItem> {

    @Nullable
    public View getTargetView(@NonNull RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    @Nullable
    @Override
    public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
        return getTargetView(viewHolder);
    }
}
