package items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;

import java.util.Collections;

/**
 * A list row handed to FastAdapter: FastAdapter's IItem with the parts every row of this app
 * leaves alone (tag, enabled and selectable switches, detached views, window callbacks) given
 * their plain behaviour. A row supplies its identifier, selection state, type, layout, view
 * holder and binding.
 */
public interface FastItem<VH extends RecyclerView.ViewHolder> extends IItem<Object, VH> {

    @Override
    default Object getTag() {
        return null;
    }

    @Override
    default Object withTag(Object tag) {
        return this;
    }

    @Override
    default boolean isEnabled() {
        return true;
    }

    @Override
    default Object withEnabled(boolean enabled) {
        return this;
    }

    @Override
    default Object withSelectable(boolean selectable) {
        return this;
    }

    @Override
    default View generateView(Context context) {
        return generateView(context, null);
    }

    @Override
    default View generateView(Context context, ViewGroup parent) {
        VH holder = getViewHolder(parent != null ? parent : new android.widget.FrameLayout(context));
        bindView(holder, Collections.emptyList());
        return holder.itemView;
    }

    @Override
    default void unbindView(VH holder) {
    }

    @Override
    default void attachToWindow(VH holder) {
    }

    @Override
    default void detachFromWindow(VH holder) {
    }

    @Override
    default boolean failedToRecycle(VH holder) {
        return false;
    }

    @Override
    default boolean equals(int id) {
        return getIdentifier() == id;
    }
}
