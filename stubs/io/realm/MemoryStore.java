/*
 * Stand-in for Realm (io.realm): the objects of one Realm file, kept in memory. One store per
 * configuration path; every Realm instance opened on that path shares it. Managed objects are
 * the stored instances themselves; copyToRealmOrUpdate puts copies in, copyFromRealm takes copies out.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class MemoryStore {

    /**
     * Every store lives only in this process's memory and nothing is written to a file, so all
     * data is gone when the process ends, unlike Realm, which keeps a Realm's data in its file
     * across restarts.
     */
    private static final Map<String, MemoryStore> STORES = new HashMap<>();

    final String path;
    final ReentrantLock writeLock = new ReentrantLock();
    final List<Realm> openRealms = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    /** Inverse actions of this transaction's writes, run backwards by cancelTransaction. */
    private final List<Runnable> undoLog = new ArrayList<>();
    private volatile long version;

    private MemoryStore(String path) {
        this.path = path;
    }

    static MemoryStore open(String path) {
        synchronized (STORES) {
            MemoryStore store = STORES.get(path);
            if (store == null) {
                store = new MemoryStore(path);
                STORES.put(path, store);
            }
            return store;
        }
    }

    /** The store that manages obj, or null for an unmanaged or deleted object. */
    static MemoryStore storeOf(Object obj) {
        if (obj instanceof RealmObject) {
            return ((RealmObject) obj).realmStore;
        }
        synchronized (STORES) {
            for (MemoryStore store : STORES.values()) {
                if (store.contains(obj)) {
                    return store;
                }
            }
        }
        return null;
    }

    long version() {
        return version;
    }

    void bumpVersion() {
        version++;
    }

    synchronized List<Object> all(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized boolean contains(Object obj) {
        List<Object> table = tables.get(obj.getClass());
        if (table != null) {
            for (Object o : table) {
                if (o == obj) {
                    return true;
                }
            }
        }
        return false;
    }

    synchronized Object findByPrimaryKey(Class<?> clazz, Object key) {
        ModelSchema.Property pk = ModelSchema.of(clazz).primaryKey;
        List<Object> table = tables.get(clazz);
        if (pk == null || table == null) {
            return null;
        }
        Object k = normalize(key);
        for (Object o : table) {
            Object v = normalize(pk.get(o));
            if (k == null ? v == null : k.equals(v)) {
                return o;
            }
        }
        return null;
    }

    private static Object normalize(Object v) {
        if (v instanceof Byte || v instanceof Short || v instanceof Integer) {
            return ((Number) v).longValue();
        }
        return v;
    }

    synchronized void insert(Object obj) {
        Class<?> clazz = obj.getClass();
        ModelSchema.Property pk = ModelSchema.of(clazz).primaryKey;
        if (pk != null && findByPrimaryKey(clazz, pk.get(obj)) != null) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: "
                    + pk.get(obj) + " .");
        }
        for (ModelSchema.Property p : ModelSchema.of(clazz).properties) {
            if (p.list && p.get(obj) == null) {
                p.set(obj, new RealmList<>()); // a managed object's lists are never null
            }
            if (p.list && p.linkClass != null && p.get(obj) instanceof RealmList) {
                ((RealmList<?>) p.get(obj)).ownerStore = this;
                ((RealmList<?>) p.get(obj)).elementClass = p.linkClass;
            }
        }
        tables.computeIfAbsent(clazz, c -> new ArrayList<>()).add(obj);
        setManaged(obj, this);
        bumpVersion();
        undoLog.add(() -> remove(obj));
    }

    synchronized void remove(Object obj) {
        List<Object> table = tables.get(obj.getClass());
        if (table == null) {
            return;
        }
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == obj) {
                table.remove(i);
                final int index = i;
                setManaged(obj, null);
                bumpVersion();
                undoLog.add(() -> {
                    table.add(index, obj);
                    setManaged(obj, this);
                });
                return;
            }
        }
    }

    /** Deletes obj and drops every link and list entry that points at it. */
    synchronized void deleteObject(Object obj) {
        remove(obj);
        for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
            if (!ModelSchema.of(entry.getKey()).hasLinks) {
                continue;
            }
            for (Object o : entry.getValue()) {
                for (ModelSchema.Property p : ModelSchema.of(o.getClass()).properties) {
                    if (p.linkClass == null) {
                        continue;
                    }
                    Object v = p.get(o);
                    if (p.list && v != null) {
                        RealmList<?> list = (RealmList<?>) v;
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (list.get(i) == obj) {
                                Object removed = list.remove(i);
                                final int index = i;
                                @SuppressWarnings("unchecked") RealmList<Object> l = (RealmList<Object>) list;
                                undoLog.add(() -> l.add(index, removed));
                            }
                        }
                    } else if (v == obj) {
                        p.set(o, null);
                        undoLog.add(() -> p.set(o, obj));
                    }
                }
            }
        }
    }

    synchronized void setValue(Object obj, ModelSchema.Property p, Object value) {
        Object old = p.get(obj);
        p.set(obj, value);
        bumpVersion();
        undoLog.add(() -> p.set(obj, old));
    }

    void clearUndoLog() {
        undoLog.clear();
    }

    synchronized void undo() {
        for (int i = undoLog.size() - 1; i >= 0; i--) {
            undoLog.get(i).run();
        }
        undoLog.clear();
        bumpVersion();
    }

    private static void setManaged(Object obj, MemoryStore store) {
        if (obj instanceof RealmObject) {
            ((RealmObject) obj).realmStore = store;
            ((RealmObject) obj).realmDeleted = store == null;
        }
    }

    static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    /**
     * Copies src into this store (copyToRealm / copyToRealmOrUpdate): links and lists of links
     * are copied too; an object already in this store is used as it is.
     */
    synchronized Object copyIn(Object src, boolean update, IdentityHashMap<Object, Object> done) {
        if (src == null) {
            return null;
        }
        if (storeOf(src) == this) {
            return src;
        }
        Object copied = done.get(src);
        if (copied != null) {
            return copied;
        }
        Class<?> clazz = src.getClass();
        ModelSchema schema = ModelSchema.of(clazz);
        Object target = null;
        if (schema.primaryKey != null) {
            target = findByPrimaryKey(clazz, schema.primaryKey.get(src));
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: "
                        + schema.primaryKey.get(src) + " .");
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
        }
        done.put(src, target);
        for (ModelSchema.Property p : schema.properties) {
            Object v = p.get(src);
            if (p.list && v != null) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) v) {
                    list.add(p.linkClass != null ? copyIn(e, update, done) : e);
                }
                v = list;
            } else if (p.linkClass != null) {
                v = copyIn(v, update, done);
            }
            if (isNew) {
                p.set(target, v);
            } else {
                setValue(target, p, v);
            }
        }
        if (isNew) {
            insert(target);
        }
        return target;
    }

    /** A detached copy of a managed object, links followed down to maxDepth. */
    static Object copyOut(Object obj, int depth, int maxDepth, IdentityHashMap<Object, Object> done) {
        if (obj == null || depth > maxDepth) {
            return null;
        }
        Object copied = done.get(obj);
        if (copied != null) {
            return copied;
        }
        Object copy = newInstance(obj.getClass());
        done.put(obj, copy);
        for (ModelSchema.Property p : ModelSchema.of(obj.getClass()).properties) {
            Object v = p.get(obj);
            if (p.list && v != null) {
                RealmList<Object> list = new RealmList<>();
                if (p.linkClass == null) {
                    list.addAll((RealmList<?>) v);
                } else if (depth < maxDepth) {
                    for (Object e : (RealmList<?>) v) {
                        list.add(copyOut(e, depth + 1, maxDepth, done));
                    }
                }
                v = list;
            } else if (p.linkClass != null) {
                v = copyOut(v, depth + 1, maxDepth, done);
            }
            p.set(copy, v);
        }
        return copy;
    }

    /**
     * Links and list entries that a write set to unmanaged objects are copied in, as Realm
     * does when such an object is assigned to a managed one (upsert when it has a primary key).
     */
    synchronized void adoptUnmanaged() {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        // Until this runs, a link or list entry set during the write still holds the caller's
        // unmanaged instance itself, whereas Realm copies such an object in at the moment it is
        // assigned to a managed object.
        for (List<Object> table : new ArrayList<>(tables.values())) {
            for (Object o : new ArrayList<>(table)) {
                for (ModelSchema.Property p : ModelSchema.of(o.getClass()).properties) {
                    if (p.linkClass == null) {
                        continue;
                    }
                    Object v = p.get(o);
                    if (p.list && v != null) {
                        @SuppressWarnings("unchecked") RealmList<Object> list = (RealmList<Object>) v;
                        for (int i = 0; i < list.size(); i++) {
                            Object e = list.get(i);
                            if (e != null && storeOf(e) != this) {
                                list.set(i, copyIn(e, ModelSchema.of(e.getClass()).primaryKey != null, done));
                            }
                        }
                    } else if (v != null && !p.list && storeOf(v) != this) {
                        p.set(o, copyIn(v, ModelSchema.of(v.getClass()).primaryKey != null, done));
                    }
                }
            }
        }
    }
}
