/*
 * Stand-in for Realm (io.realm), whose native library cannot run here: a Realm is a view on an
 * in-memory store of model objects, one store per configuration path (the files directory plus
 * the configuration's name). As in Realm, instances are cached per thread and reference-counted,
 * writes need a write transaction (one writer at a time), primary keys are unique, and after a
 * commit the change listeners of the results are told what changed: at once on the committing
 * thread, through their Looper on other threads.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm implements Closeable {

    private static volatile Context applicationContext;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);

    final MemoryStore store;
    private final RealmConfiguration configuration;
    private final Thread thread = Thread.currentThread();
    private final Handler handler;
    private final List<RealmResults<?>> watchedResults = new CopyOnWriteArrayList<>();
    private int referenceCount;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = MemoryStore.open(configuration.getPath());
        Looper looper = Looper.myLooper();
        handler = looper == null ? null : new Handler(looper);
    }

    // region instances

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> cache = INSTANCES.get();
        Realm realm = cache.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration);
            cache.put(configuration.getPath(), realm);
            realm.store.openRealms.add(realm);
        }
        realm.referenceCount++;
        return realm;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public boolean isClosed() {
        return closed;
    }

    /** Releases one reference; the last one closes the instance (and cancels its transaction). */
    @Override
    public void close() {
        // Calling close() from a thread other than the one that opened the instance is not checked
        // in this stub and runs on the caller's thread cache, unlike Realm, which throws
        // IllegalStateException for a close from the wrong thread.
        if (closed) {
            return;
        }
        if (--referenceCount > 0) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        watchedResults.clear();
        store.openRealms.remove(this);
        Map<String, Realm> cache = INSTANCES.get();
        if (cache.get(getPath()) == this) {
            cache.remove(getPath());
        }
    }

    void checkIfValid() {
        // Only the closed flag is checked here, unlike Realm, whose validity check also throws
        // IllegalStateException when the instance is used from a thread other than the one that
        // opened it.
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    // endregion

    // region transactions

    public boolean isInTransaction() {
        return !closed && inTransaction;
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        if (!configuration.isAllowWritesOnUiThread() && Looper.myLooper() != null
                && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RealmException("Running transactions on the UI thread has been disabled. It can be enabled by setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
        }
        store.writeLock.lock();
        store.clearUndoLog();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        try {
            store.adoptUnmanaged();
            store.clearUndoLog();
            store.bumpVersion();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
        for (Realm realm : store.openRealms) {
            realm.notifyChanged();
        }
    }

    /** Undoes this transaction's inserts, deletes and field writes made through the Realm API. */
    public void cancelTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        try {
            store.undo();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    static void checkInTransaction(MemoryStore store) {
        if (store == null || !store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void checkWrite() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void checkClass(Class<?> clazz) {
        if (!ModelSchema.isModelClass(clazz) || !configuration.hasClass(clazz)) {
            throw new RealmException(clazz + " is not part of the schema for this Realm.");
        }
    }

    // endregion

    // region change listeners

    void watch(RealmResults<?> results) {
        for (RealmResults<?> watched : watchedResults) {
            if (watched == results) {
                return;
            }
        }
        watchedResults.add(results);
    }

    private void notifyChanged() {
        if (closed) {
            return;
        }
        if (Thread.currentThread() == thread) {
            deliverChanges();
        } else if (handler != null) {
            handler.post(this::deliverChanges);
        }
    }

    private void deliverChanges() {
        if (closed) {
            return;
        }
        watchedResults.removeIf(results -> !results.hasListeners());
        for (RealmResults<?> results : watchedResults) {
            results.deliverChanges();
        }
    }

    /** Removes the listeners added to this Realm (not those of its results): none, as no caller adds one. */
    public void removeAllChangeListeners() {
    }

    // endregion

    // region objects

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        checkClass(clazz);
        return new RealmQuery<>(this, clazz, () -> store.all(clazz));
    }

    /** A query over the objects of a list (RealmList.where). */
    static <E> RealmQuery<E> whereIn(List<E> list, Class<E> clazz, MemoryStore store) {
        Realm realm = INSTANCES.get().get(store.path);
        if (realm == null || realm.isClosed()) {
            throw new IllegalStateException("The Realm of this list is not open on this thread.");
        }
        return new RealmQuery<>(realm, clazz, () -> new ArrayList<Object>(list));
    }

    /** A new object with its constructor's values, for a class without a primary key. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkWrite();
        checkClass(clazz);
        if (ModelSchema.of(clazz).primaryKey != null) {
            throw new RealmException(String.format("'%s' has a primary key, use 'createObject(Class<E>, Object)' instead.", clazz.getSimpleName()));
        }
        E object = clazz.cast(MemoryStore.newInstance(clazz));
        store.insert(object);
        return object;
    }

    /** A new object with the given primary key, which must not exist yet. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        checkClass(clazz);
        ModelSchema.Property pk = ModelSchema.of(clazz).primaryKey;
        if (pk == null) {
            throw new RealmException(String.format("'%s' does not have a primary key defined", clazz.getSimpleName()));
        }
        E object = clazz.cast(MemoryStore.newInstance(clazz));
        pk.set(object, primaryKeyValue);
        store.insert(object);
        return object;
    }

    private <E extends RealmModel> E copyIn(E object, boolean update) {
        checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkClass(object.getClass());
        @SuppressWarnings("unchecked") E managed = (E) store.copyIn(object, update, new IdentityHashMap<>());
        return managed;
    }

    /** Inserts or, when an object with the same primary key exists, overwrites it. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (ModelSchema.of(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copyIn(object, true);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return copyFromRealm(realmObject, Integer.MAX_VALUE);
    }

    /** A detached copy, links followed down to maxDepth. */
    public <E extends RealmModel> E copyFromRealm(E realmObject, int maxDepth) {
        checkIfValid();
        if (maxDepth < 0) {
            throw new IllegalArgumentException("maxDepth must be > 0. It was: " + maxDepth);
        }
        if (realmObject == null || MemoryStore.storeOf(realmObject) != store || !RealmObject.isValid(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        @SuppressWarnings("unchecked") E copy = (E) MemoryStore.copyOut(realmObject, 0, maxDepth, new IdentityHashMap<>());
        return copy;
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        return copyFromRealm(realmObjects, Integer.MAX_VALUE);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects, int maxDepth) {
        List<E> copies = new ArrayList<>();
        if (realmObjects == null) {
            return copies;
        }
        for (E object : realmObjects) {
            copies.add(copyFromRealm(object, maxDepth));
        }
        return copies;
    }

    // endregion
}
