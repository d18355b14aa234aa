/*
 * Handles an intent, which it never reads, by loading cards from the MemoryDatabase review query
 * and passing them to applyDailyReviewLimit. It then closes the Realm and shows a done toast.
 */
package com.talmelix.flashcard.main.service;

import android.content.Intent;

import androidx.annotation.Nullable;

import app.concurrent.ToastManager;
import app.database.MemoryDatabase;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import base.BaseIntentService;

import log.Logger;

public class LoadBeforeIntentService extends BaseIntentService {

    public LoadBeforeIntentService() {
        super(LoadBeforeIntentService.class.getSimpleName());
    }

    @Override
    public final void onHandleIntent(@Nullable Intent intent) {
        Logger.log("onHandleIntent()#");

        Realm realm = MemoryDatabase.getRealm();
        RealmQuery<RealmCardItem> query = MemoryDatabase.getInstance().buildCardReviewQuery(realm, true);
        // At most 99 cards reach applyDailyReviewLimit.
        query.limit(99);
        RealmResults<RealmCardItem> cardItems = query.findAll();
        MemoryDatabase.getInstance().applyDailyReviewLimit(realm, cardItems);
        // Closed only after the results are used, since Realm results become invalid once their
        // Realm is closed.
        MemoryDatabase.closeRealm(realm);

        ToastManager.getInstance().showToast(this, getString(R.string.done));
    }
}
