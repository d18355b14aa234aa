package wrapper;

import androidx.recyclerview.widget.RecyclerView;

import headers.HeaderAdapter;

/**
 * An adapter that wraps a FastAdapter (com.mikepenz.fastadapter.commons.adapters.BaseWrapAdapter)
 * and supplies the headers of its rows.
 */
public interface WrapperAdapter<VH extends RecyclerView.ViewHolder> extends HeaderAdapter<VH> {
}
