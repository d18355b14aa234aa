/*
 * Stand-in for Realm (io.realm): sort order.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
