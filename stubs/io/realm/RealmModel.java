/*
 * Stand-in for Realm (io.realm): marker interface of the model classes.
 */
package io.realm;

public interface RealmModel {
}
