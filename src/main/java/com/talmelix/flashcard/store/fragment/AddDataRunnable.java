/*
 * Runnable posted to the main thread that passes the callback's adapter and filled list to the
 * fragment's doAddData.
 */
package com.talmelix.flashcard.store.fragment;

public final class AddDataRunnable implements Runnable {
    public final StoreCardListCallback callback;

    public AddDataRunnable(StoreCardListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.fragment.doAddData(callback.adapter, callback.list);
    }
}
