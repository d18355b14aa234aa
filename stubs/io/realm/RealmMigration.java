/*
 * Stand-in for Realm (io.realm): a schema migration. The in-memory stand-in keeps no files
 * between runs, so no migration is ever needed and this is never called.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
