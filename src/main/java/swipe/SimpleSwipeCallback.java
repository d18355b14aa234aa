/*
 * Reports swipes of a RecyclerView row to a single ItemSwipeCallback and never to the parent's own
 * listener, which gets an empty lambda. onSwiped clears the row's offset, then passes on the
 * adapter position, the row's FastItem and the direction. onChildDraw passes each drawn frame of a
 * swipe to onSwiping before the parent draws the leave-behind.
 */
package swipe;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;

import items.FastItem;

/**
 * FastAdapter's SimpleSwipeCallback that also hands the swiped row to its callback and tells it
 * about every frame of a swipe.
 */
public class SimpleSwipeCallback extends com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeCallback {

    public interface ItemSwipeCallback {
        void itemSwiped(int position, FastItem item, int direction);

        void onSwiping(SimpleSwipeCallback simpleSwipeCallback, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                       float dX, float dY, int actionState, boolean isCurrentlyActive);
    }

    private final ItemSwipeCallback callback;

    public SimpleSwipeCallback(@NonNull ItemSwipeCallback callback, Drawable leaveBehindDrawable, int swipeDirs, int bgColor) {
        // The parent needs a listener, but this one is never reached: onSwiped below overrides the
        // parent's and does not call it.
        super((position, direction) -> {
        }, leaveBehindDrawable, swipeDirs, bgColor);
        this.callback = callback;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Puts the swiped view back at its resting place before the callback sees the row.
        viewHolder.itemView.setTranslationX(0);
        viewHolder.itemView.setTranslationY(0);
        int position = viewHolder.getAdapterPosition();
        // A holder that is no longer bound has NO_POSITION, and its swipe is dropped.
        if (position != RecyclerView.NO_POSITION) {
            // The cast needs every swipeable row's item to be a FastItem.
            callback.itemSwiped(position, (FastItem) FastAdapter.getHolderAdapterItem(viewHolder), direction);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        callback.onSwiping(this, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
