/*
 * Bridges six flashcard model classes and their Realm proxy classes, using exact class comparisons
 * to route each operation to the matching proxy type, column info or field-by-field copy. The main
 * path is copyOrUpdate: a model object is either returned unchanged, taken from a caller-owned
 * identity cache, written over an existing row found by its integer key, or inserted as a new row.
 * Method d runs the other way, building plain unmanaged copies of managed objects. Both paths
 * share the per-thread BaseRealm.objectContext, which must hold a row only while a proxy is
 * constructed and be cleared straight afterwards. Card pools link to card items, so copying a pool
 * in either direction also copies its cards through RealmCardItemRealmProxy with the same cache.
 */
package io.realm;

import com.talmelix.flashcard.entity.RealmCardRelatePool;
import com.talmelix.flashcard.entity.RealmQueryCondition;
import com.talmelix.flashcard.entity.RealmReportItem;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.item.RealmLogItem;

import io.realm.annotations.RealmModule;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every per-class method below tests the same six classes. Adding a model class means extending
 * MODEL_CLASSES, each dispatch chain and getExpectedObjectSchemaInfoMap together, or that class
 * will hit the missing-proxy exception in some of them.
 */
@RealmModule
class MemoryRealmModuleMediator extends RealmProxyMediator {

    // Set of Realm Model classes in this mediator.
    public static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Sized for exactly the six model classes that follow.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<>(6);
        modelClasses.add(RealmLogItem.class);
        modelClasses.add(RealmDeckItem.class);
        modelClasses.add(RealmCardItem.class);
        modelClasses.add(RealmReportItem.class);
        modelClasses.add(RealmQueryCondition.class);
        modelClasses.add(RealmCardRelatePool.class);
        // Wrapped read-only because getModelClasses hands out this same instance, so callers
        // cannot add or remove classes; any attempt throws UnsupportedOperationException.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Copies obj into realm and returns the managed counterpart, cast back to E. The update flag
     * only has an effect for classes that can be matched by an integer key (log, report and
     * condition items here, and whatever the deck and card proxies do with it). The cache maps
     * source objects to the managed proxies already produced in this call, so one source object
     * yields at most one row even if it is reached more than once.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final <E extends RealmModel> E copyOrUpdate(
            Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A managed object is a generated proxy, so its model class is the superclass.
        Class clazz = obj instanceof RealmObjectProxy ? obj.getClass().getSuperclass() : obj.getClass();
        // Filled by exactly one branch below; the final cast at the end of the method depends on
        // every branch assigning it or throwing.
        Object result;
        // RealmLogItem is copied inline. The same sequence repeats for report items and query
        // conditions: ownership checks, cache check, optional lookup of an existing row, then
        // update or insert.
        if (clazz.equals(RealmLogItem.class)) {
            RealmLogItemRealmProxy.RealmLogItemColumnInfo columnInfo =
                    (RealmLogItemRealmProxy.RealmLogItemColumnInfo) realm.getSchema().getColumnInfo(RealmLogItem.class);
            RealmLogItem logItem = (RealmLogItem) obj;
            RealmLogItem copy = logItem;
            OsObjectSchemaInfo schemaInfo = RealmLogItemRealmProxy.expectedObjectSchemaInfo;
            // Breaking out of this labelled block leaves copy as the original object, so a caller
            // passing an object already managed by this same Realm gets that very object back with
            // nothing written.
            copyLogItem:
            {
                // Frozen objects skip both the thread check and the same-path shortcut, so they
                // always go through the cache, lookup and insert steps and end up as a new or
                // updated row in this Realm.
                if (logItem instanceof RealmObjectProxy && !RealmObject.isFrozen(logItem)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) logItem;
                    // A proxy whose state has no Realm is treated like an unmanaged object and
                    // copied in full.
                    if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                        BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                        // Rejects objects owned by a Realm instance opened on another thread,
                        // before anything is read from them or written.
                        if (otherRealm.threadId != realm.threadId) {
                            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                        }
                        // Already managed by this Realm, nothing to copy.
                        if (otherRealm.getPath().equals(realm.getPath())) {
                            break copyLogItem;
                        }
                    }
                }
                // Fetched before the cache check because the update branch fills it to bind a
                // proxy to an existing row.
                BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                // A hit means this source object was already copied earlier in the same operation,
                // so its proxy is reused and no second row is written.
                RealmObjectProxy cachedRealmObject = cache.get(logItem);
                if (cachedRealmObject != null) {
                    copy = (RealmLogItem) cachedRealmObject;
                } else {
                    RealmLogItemRealmProxy existingObject;
                    // In update mode the row is located by the logId value in the log id column.
                    if (update) {
                        Table table = realm.getTable(RealmLogItem.class);
                        long rowKey = table.findFirstLong(columnInfo.logIdColKey, logItem.realmGet$logId());
                        // Not found falls back to insertion: with update true and logId 42 absent,
                        // findFirstLong returns -1, update becomes false, and the insert branch
                        // below creates a new row carrying logId 42.
                        if (rowKey == -1L) {
                            existingObject = null;
                            update = false;
                        } else {
                            // The context holds the found row only while the proxy is constructed;
                            // the finally block clears it even if construction fails, so a later
                            // construction on this thread cannot pick up this row.
                            try {
                                objectContext.set(realm, table.getUncheckedRow(rowKey), columnInfo, false, Collections.<String>emptyList());
                                existingObject = new RealmLogItemRealmProxy();
                                // Cached before the field write so the update branch can hand back
                                // this proxy as the result.
                                cache.put(logItem, existingObject);
                            } finally {
                                objectContext.clear();
                            }
                        }
                    } else {
                        existingObject = null;
                    }
                    // Writes all ten log columns, logId included, over the row found above, so
                    // every field of the stored row takes the source object's value.
                    if (update) {
                        Table table = realm.getTable(RealmLogItem.class);
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        builder.addInteger(columnInfo.timestampColKey, logItem.realmGet$timestamp());
                        builder.addString(columnInfo.titleColKey, logItem.realmGet$title());
                        builder.addString(columnInfo.deckNameColKey, logItem.realmGet$deckName());
                        builder.addInteger(columnInfo.evaluationColKey, logItem.realmGet$evaluation());
                        builder.addInteger(columnInfo.reviewDateCountColKey, logItem.realmGet$reviewDateCount());
                        builder.addInteger(columnInfo.reviewDateFactColKey, logItem.realmGet$reviewDateFact());
                        builder.addInteger(columnInfo.reviewTimeCountColKey, logItem.realmGet$reviewTimeCount());
                        builder.addInteger(columnInfo.reviewTimeFactColKey, logItem.realmGet$reviewTimeFact());
                        builder.addInteger(columnInfo.logIdColKey, logItem.realmGet$logId());
                        builder.addBoolean(columnInfo.swipeableColKey, logItem.realmGet$swipeable());
                        // Applies the collected values to the row that has the same logId, rather
                        // than inserting a second row.
                        builder.updateExistingTopLevelObject();
                        copy = existingObject;
                    } else {
                        RealmObjectProxy cachedCopy = cache.get(logItem);
                        if (cachedCopy != null) {
                            copy = (RealmLogItem) cachedCopy;
                        } else {
                            // Insert path: the builder collects the same ten column values as the
                            // update path.
                            Table table = realm.getTable(RealmLogItem.class);
                            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                            builder.addInteger(columnInfo.timestampColKey, logItem.realmGet$timestamp());
                            builder.addString(columnInfo.titleColKey, logItem.realmGet$title());
                            builder.addString(columnInfo.deckNameColKey, logItem.realmGet$deckName());
                            builder.addInteger(columnInfo.evaluationColKey, logItem.realmGet$evaluation());
                            builder.addInteger(columnInfo.reviewDateCountColKey, logItem.realmGet$reviewDateCount());
                            builder.addInteger(columnInfo.reviewDateFactColKey, logItem.realmGet$reviewDateFact());
                            builder.addInteger(columnInfo.reviewTimeCountColKey, logItem.realmGet$reviewTimeCount());
                            builder.addInteger(columnInfo.reviewTimeFactColKey, logItem.realmGet$reviewTimeFact());
                            builder.addInteger(columnInfo.logIdColKey, logItem.realmGet$logId());
                            builder.addBoolean(columnInfo.swipeableColKey, logItem.realmGet$swipeable());
                            // Creates the row with all collected values in one step and returns it
                            // for binding.
                            UncheckedRow row = builder.createNewObject();
                            // Fills the thread's object context so the new proxy is bound to the
                            // new row, then clears it at once; unlike the lookup path above, no
                            // finally block guards this step.
                            BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
                            newObjectContext.set(realm, row, realm.getSchema().getColumnInfo(RealmLogItem.class), false, Collections.<String>emptyList());
                            RealmLogItemRealmProxy newObject = new RealmLogItemRealmProxy();
                            newObjectContext.clear();
                            // Recording the new proxy lets later references to the same source
                            // object in this operation reuse the row just created.
                            cache.put(logItem, newObject);
                            copy = newObject;
                        }
                    }
                }
            }
            // Class.cast checks that copy is an instance of the resolved model class, so a branch
            // that produced the wrong type fails here with ClassCastException.
            result = clazz.cast(copy);
        } else if (clazz.equals(RealmDeckItem.class)) {
            // Deck items are copied entirely by their proxy class, given the column info looked up
            // from this Realm's schema and the same update flag, cache and import flags.
            result = clazz.cast(RealmDeckItemRealmProxy.copyOrUpdate(realm,
                    (RealmDeckItemRealmProxy.RealmDeckItemColumnInfo) realm.getSchema().getColumnInfo(RealmDeckItem.class),
                    (RealmDeckItem) obj, update, cache, flags));
        } else if (clazz.equals(RealmCardItem.class)) {
            result = clazz.cast(RealmCardItemRealmProxy.copyOrUpdate(realm,
                    (RealmCardItemRealmProxy.RealmCardItemColumnInfo) realm.getSchema().getColumnInfo(RealmCardItem.class),
                    (RealmCardItem) obj, update, cache, flags));
        } else if (clazz.equals(RealmReportItem.class)) {
            // Report items follow the same steps as log items, keyed on the id column; here the
            // insert branch is tested first, which gives the same outcome.
            RealmReportItemRealmProxy.RealmReportItemColumnInfo columnInfo =
                    (RealmReportItemRealmProxy.RealmReportItemColumnInfo) realm.getSchema().getColumnInfo(RealmReportItem.class);
            RealmReportItem reportItem = (RealmReportItem) obj;
            RealmReportItem copy = reportItem;
            OsObjectSchemaInfo schemaInfo = RealmReportItemRealmProxy.expectedObjectSchemaInfo;
            copyReportItem:
            {
                if (reportItem instanceof RealmObjectProxy && !RealmObject.isFrozen(reportItem)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) reportItem;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                        BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                        if (otherRealm.threadId != realm.threadId) {
                            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                        }
                        if (otherRealm.getPath().equals(realm.getPath())) {
                            break copyReportItem;
                        }
                    }
                }
                BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                RealmObjectProxy cachedRealmObject = cache.get(reportItem);
                if (cachedRealmObject != null) {
                    copy = (RealmReportItem) cachedRealmObject;
                } else {
                    RealmReportItemRealmProxy existingObject;
                    if (update) {
                        Table table = realm.getTable(RealmReportItem.class);
                        // In update mode the report row is looked up by id; -1 means no row
                        // matches, so update is turned off and the item is inserted instead.
                        long rowKey = table.findFirstLong(columnInfo.idColKey, reportItem.realmGet$id());
                        if (rowKey == -1L) {
                            existingObject = null;
                            update = false;
                        } else {
                            try {
                                objectContext.set(realm, table.getUncheckedRow(rowKey), columnInfo, false, Collections.<String>emptyList());
                                existingObject = new RealmReportItemRealmProxy();
                                cache.put(reportItem, existingObject);
                            } finally {
                                objectContext.clear();
                            }
                        }
                    } else {
                        existingObject = null;
                    }
                    // update is false either because the caller asked for a plain copy or because
                    // the id lookup found nothing.
                    if (!update) {
                        RealmObjectProxy cachedCopy = cache.get(reportItem);
                        if (cachedCopy != null) {
                            copy = (RealmReportItem) cachedCopy;
                        } else {
                            // Inserts all 24 report columns from the source object into a single
                            // new row.
                            Table table = realm.getTable(RealmReportItem.class);
                            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                            builder.addInteger(columnInfo.idColKey, reportItem.realmGet$id());
                            builder.addString(columnInfo.titleColKey, reportItem.realmGet$title());
                            builder.addInteger(columnInfo.timeColKey, reportItem.realmGet$time());
                            builder.addInteger(columnInfo.dateColKey, reportItem.realmGet$date());
                            builder.addString(columnInfo.nameColKey, reportItem.realmGet$name());
                            builder.addString(columnInfo.typeColKey, reportItem.realmGet$type());
                            builder.addBoolean(columnInfo.flagColKey, reportItem.realmGet$flag());
                            builder.addBoolean(columnInfo.doneColKey, reportItem.realmGet$done());
                            builder.addInteger(columnInfo.countColKey, reportItem.realmGet$count());
                            builder.addString(columnInfo.noteColKey, reportItem.realmGet$note());
                            builder.addString(columnInfo.memoColKey, reportItem.realmGet$memo());
                            builder.addInteger(columnInfo.rateColKey, reportItem.realmGet$rate());
                            builder.addInteger(columnInfo.scoreColKey, reportItem.realmGet$score());
                            builder.addInteger(columnInfo.levelColKey, reportItem.realmGet$level());
                            builder.addInteger(columnInfo.stageColKey, reportItem.realmGet$stage());
                            builder.addInteger(columnInfo.ratioColKey, reportItem.realmGet$ratio());
                            builder.addInteger(columnInfo.totalColKey, reportItem.realmGet$total());
                            builder.addString(columnInfo.ownerColKey, reportItem.realmGet$owner());
                            builder.addInteger(columnInfo.sizeColKey, reportItem.realmGet$size());
                            builder.addInteger(columnInfo.pageColKey, reportItem.realmGet$page());
                            builder.addString(columnInfo.urlColKey, reportItem.realmGet$url());
                            builder.addString(columnInfo.tagColKey, reportItem.realmGet$tag());
                            builder.addString(columnInfo.categoryColKey, reportItem.realmGet$category());
                            builder.addString(columnInfo.remarkColKey, reportItem.realmGet$remark());
                            UncheckedRow row = builder.createNewObject();
                            BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
                            newObjectContext.set(realm, row, realm.getSchema().getColumnInfo(RealmReportItem.class), false, Collections.<String>emptyList());
                            RealmReportItemRealmProxy newObject = new RealmReportItemRealmProxy();
                            newObjectContext.clear();
                            cache.put(reportItem, newObject);
                            copy = newObject;
                        }
                    } else {
                        // Overwrites all 24 columns of the row located by id, id included, so the
                        // stored report mirrors the source object completely.
                        Table table = realm.getTable(RealmReportItem.class);
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        builder.addInteger(columnInfo.idColKey, reportItem.realmGet$id());
                        builder.addString(columnInfo.titleColKey, reportItem.realmGet$title());
                        builder.addInteger(columnInfo.timeColKey, reportItem.realmGet$time());
                        builder.addInteger(columnInfo.dateColKey, reportItem.realmGet$date());
                        builder.addString(columnInfo.nameColKey, reportItem.realmGet$name());
                        builder.addString(columnInfo.typeColKey, reportItem.realmGet$type());
                        builder.addBoolean(columnInfo.flagColKey, reportItem.realmGet$flag());
                        builder.addBoolean(columnInfo.doneColKey, reportItem.realmGet$done());
                        builder.addInteger(columnInfo.countColKey, reportItem.realmGet$count());
                        builder.addString(columnInfo.noteColKey, reportItem.realmGet$note());
                        builder.addString(columnInfo.memoColKey, reportItem.realmGet$memo());
                        builder.addInteger(columnInfo.rateColKey, reportItem.realmGet$rate());
                        builder.addInteger(columnInfo.scoreColKey, reportItem.realmGet$score());
                        builder.addInteger(columnInfo.levelColKey, reportItem.realmGet$level());
                        builder.addInteger(columnInfo.stageColKey, reportItem.realmGet$stage());
                        builder.addInteger(columnInfo.ratioColKey, reportItem.realmGet$ratio());
                        builder.addInteger(columnInfo.totalColKey, reportItem.realmGet$total());
                        builder.addString(columnInfo.ownerColKey, reportItem.realmGet$owner());
                        builder.addInteger(columnInfo.sizeColKey, reportItem.realmGet$size());
                        builder.addInteger(columnInfo.pageColKey, reportItem.realmGet$page());
                        builder.addString(columnInfo.urlColKey, reportItem.realmGet$url());
                        builder.addString(columnInfo.tagColKey, reportItem.realmGet$tag());
                        builder.addString(columnInfo.categoryColKey, reportItem.realmGet$category());
                        builder.addString(columnInfo.remarkColKey, reportItem.realmGet$remark());
                        // Writes over the existing row; copy then becomes the proxy cached for
                        // that row during the lookup above.
                        builder.updateExistingTopLevelObject();
                        copy = existingObject;
                    }
                }
            }
            result = clazz.cast(copy);
        } else if (clazz.equals(RealmQueryCondition.class)) {
            // Query conditions follow the same steps, keyed on their id column.
            RealmQueryConditionRealmProxy.RealmQueryConditionColumnInfo columnInfo =
                    (RealmQueryConditionRealmProxy.RealmQueryConditionColumnInfo) realm.getSchema().getColumnInfo(RealmQueryCondition.class);
            RealmQueryCondition condition = (RealmQueryCondition) obj;
            RealmQueryCondition copy = condition;
            OsObjectSchemaInfo schemaInfo = RealmQueryConditionRealmProxy.expectedObjectSchemaInfo;
            copyCondition:
            {
                if (condition instanceof RealmObjectProxy && !RealmObject.isFrozen(condition)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) condition;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                        BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                        if (otherRealm.threadId != realm.threadId) {
                            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                        }
                        if (otherRealm.getPath().equals(realm.getPath())) {
                            break copyCondition;
                        }
                    }
                }
                BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                RealmObjectProxy cachedRealmObject = cache.get(condition);
                if (cachedRealmObject != null) {
                    copy = (RealmQueryCondition) cachedRealmObject;
                } else {
                    RealmQueryConditionRealmProxy existingObject;
                    if (update) {
                        Table table = realm.getTable(RealmQueryCondition.class);
                        // A matching id switches the write into an overwrite of that row; no match
                        // leaves update false and inserts.
                        long rowKey = table.findFirstLong(columnInfo.idColKey, condition.realmGet$id());
                        if (rowKey == -1L) {
                            existingObject = null;
                            update = false;
                        } else {
                            try {
                                objectContext.set(realm, table.getUncheckedRow(rowKey), columnInfo, false, Collections.<String>emptyList());
                                existingObject = new RealmQueryConditionRealmProxy();
                                cache.put(condition, existingObject);
                            } finally {
                                objectContext.clear();
                            }
                        }
                    } else {
                        existingObject = null;
                    }
                    if (!update) {
                        RealmObjectProxy cachedCopy = cache.get(condition);
                        if (cachedCopy != null) {
                            copy = (RealmQueryCondition) cachedCopy;
                        } else {
                            Table table = realm.getTable(RealmQueryCondition.class);
                            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                            builder.addInteger(columnInfo.idColKey, condition.realmGet$id());
                            builder.addInteger(columnInfo.titleColKey, condition.realmGet$title());
                            builder.addBoolean(columnInfo.flagColKey, condition.realmGet$flag());
                            builder.addString(columnInfo.typeColKey, condition.realmGet$type());
                            // The tag field is written as a list of strings, so the whole list is
                            // stored with the row, not a single value.
                            builder.addStringList(columnInfo.tagColKey, condition.realmGet$tag());
                            builder.addInteger(columnInfo.categoryColKey, condition.realmGet$category());
                            builder.addInteger(columnInfo.deckColKey, condition.realmGet$deck());
                            builder.addBoolean(columnInfo.doneColKey, condition.realmGet$done());
                            builder.addBoolean(columnInfo.dueColKey, condition.realmGet$due());
                            builder.addBoolean(columnInfo.newColKey, condition.realmGet$new());
                            builder.addBoolean(columnInfo.learnColKey, condition.realmGet$learn());
                            builder.addBoolean(columnInfo.reviewColKey, condition.realmGet$review());
                            builder.addBoolean(columnInfo.forgetColKey, condition.realmGet$forget());
                            builder.addBoolean(columnInfo.suspendColKey, condition.realmGet$suspend());
                            builder.addInteger(columnInfo.priorityColKey, condition.realmGet$priority());
                            UncheckedRow row = builder.createNewObject();
                            BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
                            newObjectContext.set(realm, row, realm.getSchema().getColumnInfo(RealmQueryCondition.class), false, Collections.<String>emptyList());
                            RealmQueryConditionRealmProxy newObject = new RealmQueryConditionRealmProxy();
                            newObjectContext.clear();
                            cache.put(condition, newObject);
                            copy = newObject;
                        }
                    } else {
                        // Update path: the same 15 condition columns, tag list included, are
                        // written over the row found by id.
                        Table table = realm.getTable(RealmQueryCondition.class);
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        builder.addInteger(columnInfo.idColKey, condition.realmGet$id());
                        builder.addInteger(columnInfo.titleColKey, condition.realmGet$title());
                        builder.addBoolean(columnInfo.flagColKey, condition.realmGet$flag());
                        builder.addString(columnInfo.typeColKey, condition.realmGet$type());
                        builder.addStringList(columnInfo.tagColKey, condition.realmGet$tag());
                        builder.addInteger(columnInfo.categoryColKey, condition.realmGet$category());
                        builder.addInteger(columnInfo.deckColKey, condition.realmGet$deck());
                        builder.addBoolean(columnInfo.doneColKey, condition.realmGet$done());
                        builder.addBoolean(columnInfo.dueColKey, condition.realmGet$due());
                        builder.addBoolean(columnInfo.newColKey, condition.realmGet$new());
                        builder.addBoolean(columnInfo.learnColKey, condition.realmGet$learn());
                        builder.addBoolean(columnInfo.reviewColKey, condition.realmGet$review());
                        builder.addBoolean(columnInfo.forgetColKey, condition.realmGet$forget());
                        builder.addBoolean(columnInfo.suspendColKey, condition.realmGet$suspend());
                        builder.addInteger(columnInfo.priorityColKey, condition.realmGet$priority());
                        // Replaces the stored values of the matched row, after which copy points
                        // at the proxy cached for that row.
                        builder.updateExistingTopLevelObject();
                        copy = existingObject;
                    }
                }
            }
            result = clazz.cast(copy);
        } else {
            // Every class other than the six model classes ends here with the missing-proxy
            // exception; the card pool is the only one left.
            if (!clazz.equals(RealmCardRelatePool.class)) {
                throw getMissingProxyClassException(clazz);
            }
            // Card pools have no key lookup, so the update flag never selects an existing pool
            // row: a pool that is not already managed by this Realm or cached is always inserted
            // as a new row.
            RealmCardRelatePoolRealmProxy.RealmCardRelatePoolColumnInfo columnInfo =
                    (RealmCardRelatePoolRealmProxy.RealmCardRelatePoolColumnInfo) realm.getSchema().getColumnInfo(RealmCardRelatePool.class);
            RealmCardRelatePool pool = (RealmCardRelatePool) obj;
            RealmCardRelatePool copy = pool;
            OsObjectSchemaInfo schemaInfo = RealmCardRelatePoolRealmProxy.expectedObjectSchemaInfo;
            copyPool:
            {
                // Same ownership checks as the other inline branches: rejected if owned on another
                // thread, returned unchanged if already managed by this Realm.
                if (pool instanceof RealmObjectProxy && !RealmObject.isFrozen(pool)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) pool;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                        BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                        if (otherRealm.threadId != realm.threadId) {
                            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                        }
                        if (otherRealm.getPath().equals(realm.getPath())) {
                            break copyPool;
                        }
                    }
                }
                BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                RealmObjectProxy cachedRealmObject = cache.get(pool);
                // A pool already copied in this operation is reused from the cache.
                if (cachedRealmObject != null) {
                    copy = (RealmCardRelatePool) cachedRealmObject;
                } else {
                    RealmObjectProxy cachedCopy = cache.get(pool);
                    if (cachedCopy != null) {
                        copy = (RealmCardRelatePool) cachedCopy;
                    } else {
                        // The builder gets no column values, so the pool row starts empty and its
                        // card links are filled in after the proxy exists.
                        Table table = realm.getTable(RealmCardRelatePool.class);
                        UncheckedRow row = new OsObjectBuilder(table, flags).createNewObject();
                        BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
                        newObjectContext.set(realm, row, realm.getSchema().getColumnInfo(RealmCardRelatePool.class), false, Collections.<String>emptyList());
                        RealmCardRelatePoolRealmProxy newObject = new RealmCardRelatePoolRealmProxy();
                        newObjectContext.clear();
                        // The pool is cached before its cards are walked, so any lookup of the
                        // same pool during the card copies finds this proxy instead of inserting a
                        // second row.
                        cache.put(pool, newObject);
                        // If the source pool has no cards list, the card copying is skipped
                        // entirely.
                        RealmList<RealmCardItem> cardsList = pool.realmGet$cards();
                        if (cardsList != null) {
                            RealmList<RealmCardItem> managedCardsList = newObject.realmGet$cards();
                            // Cleared before refilling so the managed list ends up holding exactly
                            // the source's cards, in the source's order.
                            managedCardsList.clear();
                            for (int i = 0; i < cardsList.size(); i++) {
                                RealmCardItem cardItem = cardsList.get(i);
                                // A card already copied in this operation is linked again instead
                                // of copied again; a card listed twice in the pool appears twice
                                // in the managed list but is stored as one row.
                                RealmCardItem cachedCardItem = (RealmCardItem) cache.get(cardItem);
                                if (cachedCardItem == null) {
                                    // Uncached cards are copied through the card proxy with the
                                    // caller's update flag, so with update true a card may be
                                    // matched to an existing card row.
                                    cachedCardItem = RealmCardItemRealmProxy.copyOrUpdate(realm,
                                            (RealmCardItemRealmProxy.RealmCardItemColumnInfo) realm.getSchema().getColumnInfo(RealmCardItem.class),
                                            cardItem, update, cache, flags);
                                }
                                managedCardsList.add(cachedCardItem);
                            }
                        }
                        copy = newObject;
                    }
                }
            }
            result = clazz.cast(copy);
        }
        // Each branch has produced an instance of E's model class, so this cast only restores the
        // generic type.
        return (E) result;
    }

    /**
     * Builds the column info for one model class from the schema read from the database.
     */
    @Override
    public final ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        // Validates the argument before any class comparison runs.
        checkClass(clazz);

        // Reading the expected schema info initialises the proxy class.
        if (clazz.equals(RealmLogItem.class)) {
            OsObjectSchemaInfo schemaInfo = RealmLogItemRealmProxy.expectedObjectSchemaInfo;
            return new RealmLogItemRealmProxy.RealmLogItemColumnInfo(osSchemaInfo);
        }
        if (clazz.equals(RealmDeckItem.class)) {
            OsObjectSchemaInfo schemaInfo = RealmDeckItemRealmProxy.expectedObjectSchemaInfo;
            return new RealmDeckItemRealmProxy.RealmDeckItemColumnInfo(osSchemaInfo);
        }
        if (clazz.equals(RealmCardItem.class)) {
            OsObjectSchemaInfo schemaInfo = RealmCardItemRealmProxy.expectedObjectSchemaInfo;
            return new RealmCardItemRealmProxy.RealmCardItemColumnInfo(osSchemaInfo);
        }
        if (clazz.equals(RealmReportItem.class)) {
            OsObjectSchemaInfo schemaInfo = RealmReportItemRealmProxy.expectedObjectSchemaInfo;
            return new RealmReportItemRealmProxy.RealmReportItemColumnInfo(osSchemaInfo);
        }
        if (clazz.equals(RealmQueryCondition.class)) {
            OsObjectSchemaInfo schemaInfo = RealmQueryConditionRealmProxy.expectedObjectSchemaInfo;
            return new RealmQueryConditionRealmProxy.RealmQueryConditionColumnInfo(osSchemaInfo);
        }
        // Any class that is not one of the six model classes gets the missing-proxy exception
        // here.
        if (!clazz.equals(RealmCardRelatePool.class)) {
            throw getMissingProxyClassException(clazz);
        }
        OsObjectSchemaInfo schemaInfo = RealmCardRelatePoolRealmProxy.expectedObjectSchemaInfo;
        return new RealmCardRelatePoolRealmProxy.RealmCardRelatePoolColumnInfo(osSchemaInfo);
    }

    /**
     * Builds an unmanaged copy of a managed object. The map records copies already made in this
     * pass, with the depth at which each was produced, so objects reached again reuse one copy.
     * Deck and card items are delegated to their proxies at depth 0; the other classes are copied
     * inline here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final RealmModel d(RealmModel realmObject, Map cache) {
        // The argument is expected to be a proxy whose superclass is the model class; dispatch
        // uses that superclass, so a plain model instance would not match any branch the same way.
        Class superclass = realmObject.getClass().getSuperclass();
        RealmObject detached;
        if (superclass.equals(RealmLogItem.class)) {
            RealmLogItemRealmProxyInterface source = (RealmLogItem) realmObject;
            OsObjectSchemaInfo schemaInfo = RealmLogItemRealmProxy.expectedObjectSchemaInfo;
            // The cache is treated as a HashMap keyed by the managed source object, holding
            // CacheData entries that pair a depth with the copy.
            HashMap detachedCache = (HashMap) cache;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) detachedCache.get(source);
            RealmLogItem item;
            // First visit: a fresh unmanaged object is created and recorded at depth 0 before any
            // fields are filled.
            if (cachedObject == null) {
                item = new RealmLogItem();
                detached = item;
                detachedCache.put(source, new RealmObjectProxy.CacheData<>(0, detached));
            } else {
                // A copy recorded at depth 0 or less is already as complete as a top-level copy
                // needs, so it is returned without being touched again.
                if (cachedObject.minDepth <= 0) {
                    detached = (RealmLogItem) cachedObject.object;
                    return (RealmModel) superclass.cast(detached);
                }
                // A copy recorded at a deeper level, for example depth 1, is reused, marked depth
                // 0, and has its fields refilled below; the same object instance is returned, so
                // earlier references to it see the refreshed values.
                item = (RealmLogItem) cachedObject.object;
                cachedObject.minDepth = 0;
                detached = item;
            }
            Realm sourceRealm = (Realm) ((RealmObjectProxy) source).realmGet$proxyState().getRealm$realm();
            // Copies each of the ten log fields by value from the managed object into the plain
            // one.
            item.realmSet$timestamp(source.realmGet$timestamp());
            item.realmSet$title(source.realmGet$title());
            item.realmSet$deckName(source.realmGet$deckName());
            item.realmSet$evaluation(source.realmGet$evaluation());
            item.realmSet$reviewDateCount(source.realmGet$reviewDateCount());
            item.realmSet$reviewDateFact(source.realmGet$reviewDateFact());
            item.realmSet$reviewTimeCount(source.realmGet$reviewTimeCount());
            item.realmSet$reviewTimeFact(source.realmGet$reviewTimeFact());
            item.realmSet$logId(source.realmGet$logId());
            item.realmSet$swipeable(source.realmGet$swipeable());
        } else if (superclass.equals(RealmDeckItem.class)) {
            // Deck and card items are copied by their proxies, starting at depth 0 and sharing
            // this cache.
            detached = RealmDeckItemRealmProxy.createDetachedCopy((RealmDeckItem) realmObject, 0, cache);
        } else if (superclass.equals(RealmCardItem.class)) {
            detached = RealmCardItemRealmProxy.createDetachedCopy((RealmCardItem) realmObject, 0, cache);
        } else if (superclass.equals(RealmReportItem.class)) {
            // Report items use the same cache and depth handling as log items.
            RealmReportItemRealmProxyInterface source = (RealmReportItem) realmObject;
            OsObjectSchemaInfo schemaInfo = RealmReportItemRealmProxy.expectedObjectSchemaInfo;
            HashMap detachedCache = (HashMap) cache;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) detachedCache.get(source);
            RealmReportItem item;
            if (cachedObject == null) {
                item = new RealmReportItem();
                detachedCache.put(source, new RealmObjectProxy.CacheData<>(0, item));
                detached = item;
            } else {
                if (cachedObject.minDepth <= 0) {
                    detached = (RealmReportItem) cachedObject.object;
                    return (RealmModel) superclass.cast(detached);
                }
                item = (RealmReportItem) cachedObject.object;
                detached = item;
                cachedObject.minDepth = 0;
            }
            Realm sourceRealm = (Realm) ((RealmObjectProxy) source).realmGet$proxyState().getRealm$realm();
            // All 24 report fields are copied by value.
            item.realmSet$id(source.realmGet$id());
            item.realmSet$title(source.realmGet$title());
            item.realmSet$time(source.realmGet$time());
            item.realmSet$date(source.realmGet$date());
            item.realmSet$name(source.realmGet$name());
            item.realmSet$type(source.realmGet$type());
            item.realmSet$flag(source.realmGet$flag());
            item.realmSet$done(source.realmGet$done());
            item.realmSet$count(source.realmGet$count());
            item.realmSet$note(source.realmGet$note());
            item.realmSet$memo(source.realmGet$memo());
            item.realmSet$rate(source.realmGet$rate());
            item.realmSet$score(source.realmGet$score());
            item.realmSet$level(source.realmGet$level());
            item.realmSet$stage(source.realmGet$stage());
            item.realmSet$ratio(source.realmGet$ratio());
            item.realmSet$total(source.realmGet$total());
            item.realmSet$owner(source.realmGet$owner());
            item.realmSet$size(source.realmGet$size());
            item.realmSet$page(source.realmGet$page());
            item.realmSet$url(source.realmGet$url());
            item.realmSet$tag(source.realmGet$tag());
            item.realmSet$category(source.realmGet$category());
            item.realmSet$remark(source.realmGet$remark());
        } else if (superclass.equals(RealmQueryCondition.class)) {
            // Query conditions use the same cache and depth handling.
            RealmQueryConditionRealmProxyInterface source = (RealmQueryCondition) realmObject;
            OsObjectSchemaInfo schemaInfo = RealmQueryConditionRealmProxy.expectedObjectSchemaInfo;
            HashMap detachedCache = (HashMap) cache;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) detachedCache.get(source);
            RealmQueryCondition condition;
            if (cachedObject == null) {
                condition = new RealmQueryCondition();
                detachedCache.put(source, new RealmObjectProxy.CacheData<>(0, condition));
                detached = condition;
            } else {
                if (cachedObject.minDepth <= 0) {
                    detached = (RealmQueryCondition) cachedObject.object;
                    return (RealmModel) superclass.cast(detached);
                }
                condition = (RealmQueryCondition) cachedObject.object;
                detached = condition;
                cachedObject.minDepth = 0;
            }
            Realm sourceRealm = (Realm) ((RealmObjectProxy) source).realmGet$proxyState().getRealm$realm();
            condition.realmSet$id(source.realmGet$id());
            condition.realmSet$title(source.realmGet$title());
            condition.realmSet$flag(source.realmGet$flag());
            condition.realmSet$type(source.realmGet$type());
            // A fresh list is filled with the source's tags, so the copy does not hold the managed
            // list itself.
            condition.realmSet$tag(new RealmList<>());
            condition.realmGet$tag().addAll(source.realmGet$tag());
            condition.realmSet$category(source.realmGet$category());
            condition.realmSet$deck(source.realmGet$deck());
            condition.realmSet$done(source.realmGet$done());
            condition.realmSet$due(source.realmGet$due());
            condition.realmSet$new(source.realmGet$new());
            condition.realmSet$learn(source.realmGet$learn());
            condition.realmSet$review(source.realmGet$review());
            condition.realmSet$forget(source.realmGet$forget());
            condition.realmSet$suspend(source.realmGet$suspend());
            condition.realmSet$priority(source.realmGet$priority());
        } else {
            // Only the card pool remains; any other superclass gets the missing-proxy exception.
            if (!superclass.equals(RealmCardRelatePool.class)) {
                throw getMissingProxyClassException(superclass);
            }
            RealmCardRelatePoolRealmProxyInterface source = (RealmCardRelatePool) realmObject;
            OsObjectSchemaInfo schemaInfo = RealmCardRelatePoolRealmProxy.expectedObjectSchemaInfo;
            HashMap detachedCache = (HashMap) cache;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) detachedCache.get(source);
            RealmCardRelatePool pool;
            if (cachedObject == null) {
                pool = new RealmCardRelatePool();
                detachedCache.put(source, new RealmObjectProxy.CacheData<>(0, pool));
                detached = pool;
            } else {
                if (cachedObject.minDepth <= 0) {
                    detached = (RealmCardRelatePool) cachedObject.object;
                    return (RealmModel) superclass.cast(detached);
                }
                pool = (RealmCardRelatePool) cachedObject.object;
                detached = pool;
                cachedObject.minDepth = 0;
            }
            Realm sourceRealm = (Realm) ((RealmObjectProxy) source).realmGet$proxyState().getRealm$realm();
            // Each card is copied at depth 1, one level below the pool, through the card proxy
            // with the shared cache; a card already copied at a shallower level is reused rather
            // than copied again.
            RealmList<RealmCardItem> managedCardsList = source.realmGet$cards();
            RealmList<RealmCardItem> detachedCardsList = new RealmList<>();
            // The copy gets a new list, replacing any list a reused copy already had, so cards are
            // never appended to stale entries.
            pool.realmSet$cards(detachedCardsList);
            int size = managedCardsList.size();
            for (int i = 0; i < size; i++) {
                detachedCardsList.add(RealmCardItemRealmProxy.createDetachedCopy(managedCardsList.get(i), 1, cache));
            }
        }
        // Reached by every branch that did not return early from the cache, returning the
        // unmanaged copy.
        return (RealmModel) superclass.cast(detached);
    }

    /**
     * Maps a stored class name to its model class; "RealmDeckItem" yields RealmDeckItem.class.
     */
    @Override
    public final Class<? extends RealmModel> getClazz(String className) {
        // Null and empty names are both rejected with NullPointerException before any comparison.
        if (className == null || className.isEmpty()) {
            throw new NullPointerException("A class extending RealmObject must be provided");
        }
        if (className.equals("RealmLogItem")) {
            return RealmLogItem.class;
        }
        if (className.equals("RealmDeckItem")) {
            return RealmDeckItem.class;
        }
        if (className.equals("RealmCardItem")) {
            return RealmCardItem.class;
        }
        if (className.equals("RealmReportItem")) {
            return RealmReportItem.class;
        }
        if (className.equals("RealmQueryCondition")) {
            return RealmQueryCondition.class;
        }
        // An unknown name such as "Foo" raises RealmException with the message "'Foo' is not part
        // of the schema for this Realm.".
        if (!className.equals("RealmCardRelatePool")) {
            throw new RealmException(String.format("'%s' is not part of the schema for this Realm.", className));
        }
        return RealmCardRelatePool.class;
    }

    /**
     * Builds a new map on each call, with six entries pairing every model class with its proxy's
     * expected schema, so callers may change the returned map without affecting later calls.
     */
    @Override
    public final Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<>(6);
        map.put(RealmLogItem.class, RealmLogItemRealmProxy.expectedObjectSchemaInfo);
        map.put(RealmDeckItem.class, RealmDeckItemRealmProxy.expectedObjectSchemaInfo);
        map.put(RealmCardItem.class, RealmCardItemRealmProxy.expectedObjectSchemaInfo);
        map.put(RealmReportItem.class, RealmReportItemRealmProxy.expectedObjectSchemaInfo);
        map.put(RealmQueryCondition.class, RealmQueryConditionRealmProxy.expectedObjectSchemaInfo);
        map.put(RealmCardRelatePool.class, RealmCardRelatePoolRealmProxy.expectedObjectSchemaInfo);
        return map;
    }

    public MemoryRealmModuleMediator() {}

    /**
     * Returns the shared read-only set built in the static block.
     */
    @Override
    public final Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Maps each model class to its simple name, the same names getClazz accepts, so the two
     * methods translate in both directions.
     */
    @Override
    public final String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        if (clazz.equals(RealmLogItem.class)) {
            return "RealmLogItem";
        }
        if (clazz.equals(RealmDeckItem.class)) {
            return "RealmDeckItem";
        }
        if (clazz.equals(RealmCardItem.class)) {
            return "RealmCardItem";
        }
        if (clazz.equals(RealmReportItem.class)) {
            return "RealmReportItem";
        }
        if (clazz.equals(RealmQueryCondition.class)) {
            return "RealmQueryCondition";
        }
        // Any class outside the six gets the missing-proxy exception.
        if (!clazz.equals(RealmCardRelatePool.class)) {
            throw getMissingProxyClassException(clazz);
        }
        return "RealmCardRelatePool";
    }

    /**
     * Uses isAssignableFrom, so a subclass of a listed model class also reports true. The card
     * pool and any unknown class return false here without an exception, matching the pool branch
     * of copyOrUpdate, which never looks up an existing row.
     */
    @Override
    public final boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        return RealmLogItem.class.isAssignableFrom(clazz) || RealmDeckItem.class.isAssignableFrom(clazz)
                || RealmCardItem.class.isAssignableFrom(clazz) || RealmReportItem.class.isAssignableFrom(clazz)
                || RealmQueryCondition.class.isAssignableFrom(clazz);
    }

    /**
     * Returns false for all six model classes and throws the missing-proxy exception for any other
     * class.
     */
    @Override
    public final <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        if (clazz.equals(RealmLogItem.class)) {
            return false;
        }
        if (clazz.equals(RealmDeckItem.class)) {
            return false;
        }
        if (clazz.equals(RealmCardItem.class)) {
            return false;
        }
        if (clazz.equals(RealmReportItem.class)) {
            return false;
        }
        if (clazz.equals(RealmQueryCondition.class)) {
            return false;
        }
        if (!clazz.equals(RealmCardRelatePool.class)) {
            throw getMissingProxyClassException(clazz);
        }
        return false;
    }

    /**
     * Creates a managed proxy bound to the given row. The proxy is constructed while the thread's
     * object context holds the row, column info, default-value flag and excluded fields.
     */
    @Override
    public final <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before checkClass, so the finally block must clear it even
            // when validation or construction throws, or a stale row would remain for the next
            // construction on this thread.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(RealmLogItem.class)) {
                return clazz.cast(new RealmLogItemRealmProxy());
            } else if (clazz.equals(RealmDeckItem.class)) {
                return clazz.cast(new RealmDeckItemRealmProxy());
            } else if (clazz.equals(RealmCardItem.class)) {
                return clazz.cast(new RealmCardItemRealmProxy());
            } else if (clazz.equals(RealmReportItem.class)) {
                return clazz.cast(new RealmReportItemRealmProxy());
            } else if (clazz.equals(RealmQueryCondition.class)) {
                return clazz.cast(new RealmQueryConditionRealmProxy());
            } else if (clazz.equals(RealmCardRelatePool.class)) {
                return clazz.cast(new RealmCardRelatePoolRealmProxy());
            } else {
                // Unreachable for the six model classes; anything else gets the missing-proxy
                // exception, and the finally block still clears the context.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            objectContext.clear();
        }
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public final boolean transformerApplied() {
        return true;
    }

    /**
     * Dispatches on the managed object's model class but never completes normally: each of the six
     * model classes raises the embedded-objects-not-supported exception with its qualified class
     * name, consistent with isEmbedded returning false for all of them.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public final void p(Realm realm, RealmModel unmanagedObject, RealmModel managedObject, Map cache) {
        Class superclass = managedObject.getClass().getSuperclass();
        if (superclass.equals(RealmLogItem.class)) {
            throw getEmbeddedObjectsNotSupportedException("com.talmelix.flashcard.item.RealmLogItem");
        }
        if (superclass.equals(RealmDeckItem.class)) {
            throw getEmbeddedObjectsNotSupportedException("com.talmelix.flashcard.item.RealmDeckItem");
        }
        if (superclass.equals(RealmCardItem.class)) {
            throw getEmbeddedObjectsNotSupportedException("com.talmelix.flashcard.item.RealmCardItem");
        }
        if (superclass.equals(RealmReportItem.class)) {
            throw getEmbeddedObjectsNotSupportedException("com.talmelix.flashcard.entity.RealmReportItem");
        }
        if (superclass.equals(RealmQueryCondition.class)) {
            throw getEmbeddedObjectsNotSupportedException("com.talmelix.flashcard.entity.RealmQueryCondition");
        }
        if (superclass.equals(RealmCardRelatePool.class)) {
            throw getEmbeddedObjectsNotSupportedException("com.talmelix.flashcard.entity.RealmCardRelatePool");
        }
        // Any other class gets the missing-proxy exception.
        throw getMissingProxyClassException(superclass);
    }
}
