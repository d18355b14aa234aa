/*
 * Stand-in for Realm (io.realm): case sensitivity of string conditions.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
