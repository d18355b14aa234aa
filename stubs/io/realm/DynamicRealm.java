/*
 * Stand-in for Realm (io.realm): the untyped Realm a RealmMigration receives. The in-memory
 * stand-in never migrates, so it holds nothing.
 */
package io.realm;

public class DynamicRealm {
    private DynamicRealm() {
    }
}
