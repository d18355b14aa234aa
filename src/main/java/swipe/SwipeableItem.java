package swipe;

import androidx.annotation.Nullable;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter_extensions.swipe.ISwipeable;

/**
 * A row that can be swiped away: FastAdapter's ISwipeable (SimpleSwipeCallback leaves rows
 * alone that are not swipeable) plus the state of a swipe in progress. The swipe state is 0
 * while the row shows normally, else the ItemTouchHelper direction it was swiped in; the row
 * then shows an undo control that runs the finish callback.
 */
public interface SwipeableItem extends ISwipeable<Object, IItem> {

    int getSwipeState();

    void setSwipeState(int swipeState);

    void setSwipeFinishCallback(@Nullable Runnable callback);

    default void setSwipeEnabled(boolean enabled) {
        withIsSwipeable(enabled);
    }
}
