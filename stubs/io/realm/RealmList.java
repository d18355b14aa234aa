/*
 * Stand-in for Realm (io.realm): a list field of a model class, a plain ArrayList. A list held
 * by a managed object can be queried with where().
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    /** Set when a managed object holds this list of links, so that an empty list can be queried too. */
    MemoryStore ownerStore;
    Class<?> elementClass;

    public RealmList() {
    }

    /** A query over the objects in this list, which must hold managed objects. */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        if (ownerStore != null && elementClass != null) {
            return Realm.whereIn(this, (Class<E>) elementClass, ownerStore);
        }
        for (E e : this) {
            MemoryStore store = e == null ? null : MemoryStore.storeOf(e);
            if (store != null) {
                return Realm.whereIn(this, (Class<E>) e.getClass(), store);
            }
        }
        throw new IllegalStateException("This method is only available in managed mode.");
    }
}
