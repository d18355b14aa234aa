/*
 * Stand-in for Realm (io.realm): called after a commit changed a RealmResults, with the
 * deletions (old indices), insertions and changes (new indices).
 */
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
