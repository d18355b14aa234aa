/*
 * Runs on the main thread after ReviewQueueRunnable posts it, passing the found card id plus the
 * queue's receiver, context and reminder time to startReview.
 */
package com.talmelix.flashcard.review.receiver;

public final class ReviewStartRunnable implements Runnable {
    public final ReviewQueueRunnable queue;
    public final long itemId;

    public ReviewStartRunnable(ReviewQueueRunnable queue, final long itemId) {
        this.queue = queue;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        queue.receiver.startReview(queue.context, itemId, queue.reminderSetMillis);
    }
}
