/*
 * Rows extend this class by naming a layout and wrapping the inflated view in a holder.
 * FastAdapter then drives them: getViewHolder builds the holder, bindView marks selection and
 * hands off to the subclass, and unbindView hands the holder back through onViewRecycled. The
 * with-setters return the row itself so calls can be chained.
 */
package items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base of the simple rows: keeps identifier and selection in fields, inflates getLayoutResId()
 * and leaves the binding to onPreBindView. The view type defaults to the layout.
 */
public abstract class AbstractItem<VH extends RecyclerView.ViewHolder> implements FastItem<VH> {

    /**
     * Stays -1 until withIdentifier or a subclass constructor sets it.
     */
    public long identifier = -1L;
    public boolean selected;
    public boolean selectable = true;

    @LayoutRes
    public abstract int getLayoutResId();

    @NonNull
    public abstract VH createViewHolder(@NonNull View view);

    public void onPreBindView(@NonNull VH holder, @NonNull List<Object> payloads) {
    }

    public void onViewRecycled(@NonNull VH holder) {
    }

    @Override
    public int getType() {
        // Two row classes that share a layout also share a view type, so RecyclerView may hand
        // one's holder to the other; give such rows distinct types by overriding this.
        return getLayoutResId();
    }

    @Override
    public int getLayoutRes() {
        return getLayoutResId();
    }

    @Override
    public VH getViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is
        // passed so the layout's own params are applied.
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false));
    }

    @Override
    public void bindView(VH holder, List<Object> payloads) {
        // Runs before the subclass binding, so onPreBindView sees the view already marked and may
        // change it.
        holder.itemView.setSelected(selected);
        onPreBindView(holder, payloads);
    }

    @Override
    public void unbindView(VH holder) {
        onViewRecycled(holder);
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }

    @Override
    public Object withIdentifier(long identifier) {
        this.identifier = identifier;
        return this;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public Object withSetSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Overrides FastItem's default, which ignores the flag, so the value is actually kept here.
     */
    @Override
    public Object withSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }
}
