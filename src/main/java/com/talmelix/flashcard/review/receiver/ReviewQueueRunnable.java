/*
 * Builds the review queue off the main thread when no due card was found, then hands the first
 * card id back to the main thread. Its fields carry the receiver, context and reminder time
 * through to ReviewStartRunnable.
 */
package com.talmelix.flashcard.review.receiver;

import android.content.Context;

import com.talmelix.flashcard.item.RealmCardItem;

import app.concurrent.ToastManager;

import app.database.MemoryDatabase;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

/**
 * A runnable which retrieve a review queue on a background thread.
 */
public final class ReviewQueueRunnable implements Runnable {
    public final BaseReceiver receiver;
    public final Context context;
    public final long reminderSetMillis;

    public ReviewQueueRunnable(BaseReceiver receiver, Context context, long reminderSetMillis) {
        this.receiver = receiver;
        this.context = context;
        this.reminderSetMillis = reminderSetMillis;
    }

    @Override
    public final void run() {
        // Uses a Realm of its own because Realm instances are bound to the thread that opened
        // them. Only the plain id crosses to the main thread, so this Realm can be closed at the
        // end.
        Realm realm = MemoryDatabase.getRealm();
        RealmQuery<RealmCardItem> realmQuery = MemoryDatabase.getInstance()
                .buildCardReviewQuery(realm, true);
        // At most 99 candidates are loaded; with none, nothing is posted and review does not
        // start.
        realmQuery.limit(99);

        RealmResults<RealmCardItem> sortedList = realmQuery.findAll();

        if (sortedList.size() > 0) {
            MemoryDatabase.getInstance().applyDailyReviewLimit(realm, sortedList);

            long itemId = MemoryDatabase.getInstance().findNextReviewCardId(realm);

            if (itemId != -1L)
                ToastManager.getInstance().mainHandler.post(new ReviewStartRunnable(this, itemId));
        }

        MemoryDatabase.closeRealm(realm);
    }
}
