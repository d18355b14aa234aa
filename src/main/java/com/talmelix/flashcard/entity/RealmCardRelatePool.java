/*
 * Keeps a Realm-stored pool of related cards. When one card is added on its own, it is
 * cross-linked both ways with every card already in the pool. Both add methods use the caller's
 * Realm if it is open; otherwise they open one from MemoryDatabase and close it before returning.
 * They begin and commit a transaction only when none is already running, so they can be called
 * inside a caller's transaction. The batch path with one_by_one false only merges and
 * de-duplicates the pool list, with no cross-linking.
 */
package com.talmelix.flashcard.entity;

import com.talmelix.flashcard.item.RealmCardItem;

import app.database.MemoryDatabase;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.HashSet;
import java.util.List;

public class RealmCardRelatePool extends RealmObject {

    /** 关联卡序列。 */
    private RealmList<RealmCardItem> relates;

    /**
     * 添加一个关联。
     */
    public final void addRelate(Realm realm, RealmCardItem item)
    {
        // Records whether the Realm came from the caller. Only a Realm opened here is closed at
        // the end.
        boolean inside_realm = realm != null && !realm.isClosed();
        if (!inside_realm) {
            realm = MemoryDatabase.getRealm();
        }

        // A card already in the pool causes no write and no transaction.
        if (!getRelates().contains(item)) {
            boolean was_transaction = realm.isInTransaction();
            if (!was_transaction) {
                realm.beginTransaction();
            }
            RealmCardItem relate;
            // The links are made before the item joins the pool, so it is never linked to itself.
            for (int i = 0; i < getRelates().size(); i++) {
                relate = (RealmCardItem) getRelates().get(i);
                if (!relate.getRelates().contains(item)) {
                    relate.getRelates().add(item);
                }
                if (!item.getRelates().contains(relate)) {
                    item.getRelates().add(relate);
                }
            }
            getRelates().add(item);
            if (!was_transaction) {
                realm.commitTransaction();
            }
        }

        if (!inside_realm) {
            MemoryDatabase.closeRealm(realm);
        }
    }

    /**
     * 添加一组关联。
     */
    public final void addRelates(Realm realm, List<RealmCardItem> items, boolean one_by_one)
    {
        if (items == null || items.isEmpty()) {
            return;
        }

        boolean inside_realm = realm != null && !realm.isClosed();
        if (!inside_realm) {
            realm = MemoryDatabase.getRealm();
        }

        if (one_by_one) {
            for (RealmCardItem item : items) {
                addRelate(realm, item);
            }
        }
        else { // 显著减少频繁写入次数。
            // Example: pool [A,B] plus items [B,C] gives [A,B,B,C], which the set reduces to A, B,
            // C. Set order is not insertion order, so the list order may change.
            boolean was_transaction = realm.isInTransaction();
            if (!was_transaction) {
                realm.beginTransaction();
            }
            getRelates().addAll(items);
            // 去除重复的关联。
            HashSet<RealmCardItem> unique_set = new HashSet<RealmCardItem>(getRelates());
            getRelates().clear();
            getRelates().addAll(unique_set);
            if (!was_transaction) {
                realm.commitTransaction();
            }
        }

        if (!inside_realm) {
            MemoryDatabase.closeRealm(realm);
        }
    }

    /**
     * Starts with an empty list, so a new object never returns null from getRelates.
     */
    public RealmCardRelatePool() {
        setRelates(new RealmList<>());
    }

    public void setRelates(RealmList relates) {
        this.relates = relates;
    }

    public RealmList getRelates() {
        return relates;
    }

}
