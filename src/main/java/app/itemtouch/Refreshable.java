/*
 * Declares one no-argument refresh operation; implementers decide what refreshing does.
 */
package app.itemtouch;

import items.FastItem;

public interface Refreshable<T, Item extends FastItem> {

    void refresh();
}
