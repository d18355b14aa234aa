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
}
