/*
 * Stand-in for Realm (io.realm): the live result of a query. It runs its query again whenever
 * the store has changed since it last looked, so it always lists the current matches. Iterators
 * walk a snapshot. Listeners are told after each commit what was deleted, inserted and changed.
 */
package io.realm;

import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every read runs the query again as soon as the store version differs from the one last
 * evaluated, so commits from any thread show at once. Realm works differently: on a looper thread
 * its results change only when the looper handles the change, and on a thread without a looper
 * they change only on refresh().
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> items = Collections.emptyList();
    private long evaluatedVersion = -1;

    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    /** What the listeners were last told: the objects and their values. */
    private List<E> delivered;
    private List<Object[]> deliveredValues;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
        current();
    }

    private synchronized List<E> current() {
        long version = realm.store.version();
        if (version != evaluatedVersion) {
            items = query.evaluate();
            evaluatedVersion = version;
        } else {
            realm.checkIfValid();
        }
        return items;
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    /** Walks the results as they are now; deleting while iterating is safe. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(current()).iterator();
    }

    // region writes (inside a transaction)

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction(realm.store);
        List<E> all = new ArrayList<>(current());
        for (E e : all) {
            realm.store.deleteObject(e);
        }
        return !all.isEmpty();
    }

    /** Sets a field on every object of the results. */
    public void setInt(String fieldName, int value) {
        Realm.checkInTransaction(realm.store);
        for (E e : new ArrayList<>(current())) {
            ModelSchema.Property p = ModelSchema.of(e.getClass()).require(fieldName);
            realm.store.setValue(e, p, value);
        }
    }

    // endregion

    // region change listeners

    public synchronized void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkIfValid();
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        if (delivered == null) {
            remember(current());
        }
        listeners.add(listener);
        realm.watch(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    boolean hasListeners() {
        return !listeners.isEmpty();
    }

    private void remember(List<E> list) {
        delivered = new ArrayList<>(list);
        deliveredValues = new ArrayList<>();
        for (E e : list) {
            deliveredValues.add(ModelSchema.of(e.getClass()).snapshot(e));
        }
    }

    /** Called after a commit: tells the listeners what changed since they were last told. */
    void deliverChanges() {
        OrderedCollectionChangeSet changes;
        synchronized (this) {
            if (listeners.isEmpty() || realm.isClosed()) {
                return;
            }
            List<E> oldList = delivered;
            List<Object[]> oldValues = deliveredValues;
            remember(current());
            changes = diff(oldList, oldValues, delivered, deliveredValues);
            if (changes == null) {
                return;
            }
        }
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this, changes);
        }
    }

    /**
     * Objects kept in the same relative order (the longest such run) are unchanged or changed;
     * every other old object is a deletion and every other new one an insertion. Null when
     * nothing differs.
     */
    private static <E> OrderedCollectionChangeSet diff(List<E> oldList, List<Object[]> oldValues,
                                                        List<E> newList, List<Object[]> newValues) {
        Map<Object, Integer> oldIndex = new IdentityHashMap<>();
        for (int i = 0; i < oldList.size(); i++) {
            oldIndex.put(oldList.get(i), i);
        }
        // old index of each new object, or -1
        int[] from = new int[newList.size()];
        for (int j = 0; j < from.length; j++) {
            Integer i = oldIndex.get(newList.get(j));
            from[j] = i == null ? -1 : i;
        }
        boolean[] keptNew = longestIncreasing(from);
        boolean[] keptOld = new boolean[oldList.size()];
        List<Integer> insertions = new ArrayList<>();
        List<Integer> changes = new ArrayList<>();
        for (int j = 0; j < from.length; j++) {
            if (!keptNew[j]) {
                insertions.add(j);
            } else {
                keptOld[from[j]] = true;
                // This stub compares values, so a field set to the value it already held counts as
                // no change. Realm reports an object as changed whenever a transaction writes to
                // it, even with the same value.
                if (!Arrays.deepEquals(oldValues.get(from[j]), newValues.get(j))) {
                    changes.add(j);
                }
            }
        }
        List<Integer> deletions = new ArrayList<>();
        for (int i = 0; i < keptOld.length; i++) {
            if (!keptOld[i]) {
                deletions.add(i);
            }
        }
        if (deletions.isEmpty() && insertions.isEmpty() && changes.isEmpty()) {
            return null;
        }
        return new ChangeSet(deletions, insertions, changes);
    }

    /** Marks the entries (>= 0) that form a longest strictly increasing subsequence. */
    private static boolean[] longestIncreasing(int[] a) {
        int n = a.length;
        int[] tails = new int[n];
        int[] prev = new int[n];
        int length = 0;
        for (int j = 0; j < n; j++) {
            if (a[j] < 0) {
                continue;
            }
            int lo = 0;
            int hi = length;
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (a[tails[mid]] < a[j]) {
                    lo = mid + 1;
                } else {
                    hi = mid;
                }
            }
            prev[j] = lo > 0 ? tails[lo - 1] : -1;
            tails[lo] = j;
            if (lo == length) {
                length++;
            }
        }
        boolean[] kept = new boolean[n];
        for (int j = length > 0 ? tails[length - 1] : -1; j >= 0; j = prev[j]) {
            kept[j] = true;
        }
        return kept;
    }

    private static final class ChangeSet implements OrderedCollectionChangeSet {
        private final int[] deletions;
        private final int[] insertions;
        private final int[] changes;

        ChangeSet(List<Integer> deletions, List<Integer> insertions, List<Integer> changes) {
            this.deletions = toArray(deletions);
            this.insertions = toArray(insertions);
            this.changes = toArray(changes);
        }

        private static int[] toArray(List<Integer> list) {
            int[] a = new int[list.size()];
            for (int i = 0; i < a.length; i++) {
                a[i] = list.get(i);
            }
            return a;
        }

        private static Range[] ranges(int[] indices) {
            List<Range> ranges = new ArrayList<>();
            int i = 0;
            while (i < indices.length) {
                int start = indices[i];
                int j = i + 1;
                while (j < indices.length && indices[j] == start + (j - i)) {
                    j++;
                }
                ranges.add(new Range(start, j - i));
                i = j;
            }
            return ranges.toArray(new Range[0]);
        }

        @Override
        public State getState() {
            // Every change set this stub delivers reports UPDATE. Realm's State also has INITIAL
            // and ERROR, which this stub never gives.
            return State.UPDATE;
        }

        @Override
        public Range[] getDeletionRanges() {
            return ranges(deletions);
        }

        @Override
        public Range[] getInsertionRanges() {
            return ranges(insertions);
        }

        @Override
        public Range[] getChangeRanges() {
            return ranges(changes);
        }
    }

    // endregion
}
