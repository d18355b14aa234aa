/*
 * Stand-in for Realm (io.realm): what changed in an ordered collection. Deletions are indices
 * in the old collection; insertions and changes are indices in the new one.
 */
package io.realm;

public interface OrderedCollectionChangeSet {

    enum State {
        UPDATE,
        ERROR
    }

    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }

        @Override
        public String toString() {
            return "startIndex: " + startIndex + ", length: " + length;
        }
    }

    State getState();

    Range[] getDeletionRanges();

    Range[] getInsertionRanges();

    Range[] getChangeRanges();
}
