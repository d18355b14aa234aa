package app.database;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Migration of the memory Realm to schema version 3 (MemoryDatabase.createRealmConfig). Version 3
 * is the only schema the app holds, so there is no older schema to convert from; a file that
 * would need converting is dropped by getRealm's fallback configuration
 * (deleteRealmIfMigrationNeeded).
 */
public class MemoryMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
