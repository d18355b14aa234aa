package app.itemtouch;

public interface ItemTouchCallback extends com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback {

    /**
     * Invoked when an item is moving from one position to another position in the list.
     *
     * @param oldPosition The previous position in the list.
     * @param newPosition The new position in the list.
     *
     * @see ItemTouchCallback#itemTouchDropped(int, int)
     */
    boolean itemTouchOnMove(int oldPosition, int newPosition);

    /**
     * Counterpart of itemTouchOnMove; receives the old and new positions when the item is dropped.
     */
    void itemTouchDropped(int oldPosition, int newPosition);
}
