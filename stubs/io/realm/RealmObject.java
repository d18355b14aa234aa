/*
 * Stand-in for Realm (io.realm): base class of the model classes. Managed objects are the
 * instances a Realm store holds; deleting one makes it invalid.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient MemoryStore realmStore;
    transient boolean realmDeleted;

    public static <E extends RealmModel> boolean isValid(E object) {
        if (object instanceof RealmObject) {
            return !((RealmObject) object).realmDeleted;
        }
        return object != null;
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return MemoryStore.storeOf(object) != null;
    }

    public static <E extends RealmModel> boolean isLoaded(E object) {
        return true;
    }

    public static <E extends RealmModel> boolean isFrozen(E object) {
        return false;
    }

    /** Deletes a managed object; must run inside a write transaction. */
    public static <E extends RealmModel> void deleteFromRealm(E object) {
        MemoryStore store = MemoryStore.storeOf(object);
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Realm.checkInTransaction(store);
        store.deleteObject(object);
    }

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final boolean isLoaded() {
        return true;
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }
}
