package com.talmelix.flashcard.realm;

import com.talmelix.flashcard.entity.RealmCardRelatePool;
import com.talmelix.flashcard.entity.RealmQueryCondition;
import com.talmelix.flashcard.entity.RealmReportItem;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.item.RealmLogItem;

import io.realm.annotations.RealmModule;

/**
 * The schema of the memory Realm (MemoryDatabase): the cards, decks, review logs, the relate
 * pool, the saved query conditions and the usage reports.
 */
@RealmModule(classes = {RealmCardItem.class, RealmDeckItem.class, RealmLogItem.class,
        RealmCardRelatePool.class, RealmQueryCondition.class, RealmReportItem.class})
public class MemoryRealmModule {
}
