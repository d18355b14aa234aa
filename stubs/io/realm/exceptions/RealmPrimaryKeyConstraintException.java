/*
 * Stand-in for Realm (io.realm.exceptions): a second object with an existing primary key.
 */
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RealmException {

    public RealmPrimaryKeyConstraintException(String detailMessage) {
        super(detailMessage);
    }
}
