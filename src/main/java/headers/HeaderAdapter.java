package headers;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Supplies the sticky headers that cc.brainbook.android.headerdecoration.HeaderDecoration draws:
 * rows with the same header id share one header; -1 means no header.
 */
public interface HeaderAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(@NonNull ViewGroup parent);

    void onBindHeaderViewHolder(@NonNull VH holder, int position);
}
