/*
 * Stand-in for the cc.brainbook header decoration library: draws a header above the first row
 * of each group of rows with the same header id, keeps the header of the topmost group stuck to
 * the top of the list, and reports where headers and their child views are drawn so that
 * touches on them can be handled.
 */
package cc.brainbook.android.headerdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import headers.HeaderAdapter;

public class HeaderDecoration extends RecyclerView.ItemDecoration {

    @SuppressWarnings("rawtypes")
    private final HeaderAdapter adapter;
    /** Header id -> its view holder, created and bound once. */
    private final LongSparseArray<RecyclerView.ViewHolder> headers = new LongSparseArray<>();
    /** Adapter position of the row a header was last drawn for -> where it was drawn. */
    private final SparseArray<Rect> drawn = new SparseArray<>();

    @SuppressWarnings("rawtypes")
    public HeaderDecoration(@NonNull HeaderAdapter adapter) {
        this.adapter = adapter;
    }

    private boolean startsGroup(int position) {
        long id = adapter.getHeaderId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    @SuppressWarnings("unchecked")
    private View header(@NonNull RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(id, holder);
        }
        View view = holder.itemView;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (view.getWidth() != width || view.isLayoutRequested()) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
            int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    0, view.getLayoutParams().height);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = header(parent, position).getMeasuredHeight();
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        drawn.clear();
        long previousId = Long.MIN_VALUE;
        int left = parent.getPaddingLeft();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            if (id < 0 || id == previousId || (i > 0 && !startsGroup(position))) {
                continue;
            }
            View header = header(parent, position);
            int height = header.getMeasuredHeight();
            int top = child.getTop() - height;
            if (i == 0) {
                // the topmost header sticks to the top until the next group pushes it up
                top = Math.max(parent.getPaddingTop(), top);
                int next = nextGroupTop(parent, i, id);
                if (next != Integer.MAX_VALUE) {
                    top = Math.min(top, next - height);
                }
            }
            c.save();
            c.translate(left, top);
            header.draw(c);
            c.restore();
            drawn.put(position, new Rect(left, top, left + header.getMeasuredWidth(), top + height));
            previousId = id;
        }
    }

    /** Top of the header of the first group below the child at index i, or MAX_VALUE. */
    private int nextGroupTop(RecyclerView parent, int i, long id) {
        for (int j = i + 1; j < parent.getChildCount(); j++) {
            View child = parent.getChildAt(j);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.getHeaderId(position) != id && startsGroup(position)) {
                return child.getTop() - header(parent, position).getMeasuredHeight();
            }
        }
        return Integer.MAX_VALUE;
    }

    /** The adapter position whose drawn header is under the point, or -1. */
    public int findHeaderPositionUnder(int x, int y) {
        for (int i = 0; i < drawn.size(); i++) {
            if (drawn.valueAt(i).contains(x, y)) {
                return drawn.keyAt(i);
            }
        }
        return -1;
    }

    /** Where a visible child view of the drawn header of that position is, or null. */
    @Nullable
    public Rect getHeaderChildRect(@NonNull RecyclerView parent, int headerPosition, @IdRes int childId) {
        Rect rect = drawn.get(headerPosition);
        if (rect == null) {
            return null;
        }
        View header = header(parent, headerPosition);
        View child = header.findViewById(childId);
        if (child == null || child.getVisibility() != View.VISIBLE) {
            return null;
        }
        int left = rect.left;
        int top = rect.top;
        for (View v = child; v != header && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
    }

    public View getHeaderView(@NonNull RecyclerView parent, int position) {
        return header(parent, position);
    }

    /** Header id -> header view, for the headers made so far. */
    public LongSparseArray<View> getHeaderViews() {
        LongSparseArray<View> views = new LongSparseArray<>();
        for (int i = 0; i < headers.size(); i++) {
            views.put(headers.keyAt(i), headers.valueAt(i).itemView);
        }
        return views;
    }
}
