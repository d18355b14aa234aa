/*
 * Jumps a RecyclerView so the item at a position sits at the start edge. It handles linear
 * layouts, grid layouts included, and staggered-grid layouts.
 */
package app.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class RecyclerUtils {
    public static void scrollToPosition(RecyclerView mRecyclerView, int position) {
        if (mRecyclerView == null) {
            return;
        }
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (null != linearLayoutManager) {
                // Offset 0 aligns the item with the list's start edge, unlike plain
                // scrollToPosition, which only scrolls until the item is visible.
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        } else if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
            if (null != staggeredGridLayoutManager) {
                staggeredGridLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }
}
