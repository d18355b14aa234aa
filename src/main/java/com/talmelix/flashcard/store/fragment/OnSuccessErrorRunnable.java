/*
 * Runnable posted to the main thread when a successful response can't be parsed or converted,
 * showing the exception's message through the fragment's error method.
 */
package com.talmelix.flashcard.store.fragment;

public final class OnSuccessErrorRunnable implements Runnable {
    public final StoreCardListCallback callback;
    public final Exception e;

    public OnSuccessErrorRunnable(StoreCardListCallback callback, Exception e) {
        this.callback = callback;
        this.e = e;
    }

    @Override
    public final void run() {
        callback.fragment.error(e.getMessage());
    }

}
