/*
 * Puts several functional shapes behind two untyped fields and a kind selector. With kind 1,
 * apply(Object) loads one batch of events for a context from SQLite. It looks up the context id,
 * reads the event rows through CursorEventLoader, then reads event_metadata for those ids and
 * replaces each affected item with a copy that carries the metadata. Any other kind chains two
 * inner functions; the bi-function and long-operator forms chain their inner operators whatever
 * the kind, and invoke forwards a source and an Exception to Handlers.dispatchError.
 */
package com.applovin.exoplayer2.functions;

import android.database.sqlite.SQLiteDatabase;

import com.applovin.exoplayer2.listener.Dispatcher;

import events.EventContext;
import events.EventRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;
import org.apache.commons.lang3.function.FailableLongUnaryOperator;

import persistence.EventItem;
import persistence.MetadataReader;
import persistence.Store;
import persistence.StoredEventItem;

import failable.LongOperators;
import failable.BiFunctions;
import failable.FailableFunctions;

public final class DatabaseQueryFunction implements Dispatcher.Listener, Store.Function, FailableBiFunction, FailableFunction, FailableLongUnaryOperator {

    /**
     * Selects the behaviour of apply(Object) only: 1 loads events and any other value chains first
     * and second. The other methods ignore it.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DatabaseQueryFunction(final Object first, final Object second, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableBiFunction andThen_2(final FailableFunction after) {
        return BiFunctions.andThen(
                this,
                after
        );
    }

    @Override
    public FailableFunction andThen(final FailableFunction after) {
        return FailableFunctions.andThen(
                this,
                after
        );
    }

    @Override
    public FailableLongUnaryOperator andThen(final FailableLongUnaryOperator after) {
        return LongOperators.andThen(
                this,
                after
        );
    }

    @Override
    public Object apply(final Object object) {
        try {
            switch (kind) {
                case 1:
                    Store store = (Store) first;
                    EventContext context = (EventContext) second;
                    SQLiteDatabase database = (SQLiteDatabase) object;

                    List list = new ArrayList<>();

                    // A null id skips the events query and leaves the list empty.
                    Long contextId = store.findContextId(database, context);

                    if (contextId != null) {
                        // The limit argument is the store's loadBatchSize as a string, so at most
                        // that many rows are read per call. No ordering is given, so SQLite
                        // decides which rows form the batch. CursorEventLoader appends each row's
                        // item to list.
                        Store.readCursor(database.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null, String.valueOf(store.config.loadBatchSize())), new CursorEventLoader(store, list, context));
                    }

                    // Attach the stored metadata to each loaded event.
                    Map map = new HashMap<>();
                    // Builds the id filter from the loaded items in list order; for example, ids
                    // 4, 7 and 9 give event_id IN (4,7,9), with no comma after the last id.
                    StringBuilder stringBuilder = new StringBuilder("event_id IN (");
                    for (int i = 0; i < list.size(); i++) {
                        stringBuilder.append(((EventItem) list.get(i)).getId());
                        if (i < list.size() - 1) {
                            stringBuilder.append(',');
                        }
                    }
                    stringBuilder.append(')');
                    // MetadataReader fills map with each event id's set of Store.Metadata entries,
                    // which the loop below reads back by item id.
                    Store.readCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, stringBuilder.toString(), null, null, null, null), new MetadataReader(map));
                    // A ListIterator lets each item be replaced in place while list order is kept;
                    // items with no metadata entry stay as loaded.
                    ListIterator listIterator = list.listIterator();
                    while (listIterator.hasNext()) {
                        EventItem item = (EventItem) listIterator.next();
                        if (map.containsKey(item.getId())) {
                            EventRecord.Builder builder = item.getEvent().toBuilder();
                            for (Store.Metadata metadata : (Set<Store.Metadata>) map.get(item.getId())) {
                                builder.addMetadata(metadata.name, metadata.value);
                            }
                            // The rebuilt item keeps the original id and context; only the event
                            // gains the metadata.
                            listIterator.set(new StoredEventItem(item.getId(), item.getContext(), builder.build()));
                        }
                    }
                    return list;
                default:
                    return FailableFunctions.applyChained(
                            (FailableFunction) first,
                            (FailableFunction) second,
                            object
                    );
            }
        } catch (Throwable thrown) {
            // Exceptions from the queries or the chained functions, checked or not, propagate
            // without wrapping.
            throw rethrow(thrown);
        }
    }

    /**
     * Chains first, used as a bi-function, into second, used as a function, through
     * BiFunctions.applyChained, whatever the kind.
     */
    @Override
    public Object apply(final Object t, final Object u) {
        try {
            return BiFunctions.applyChained(
                    (FailableBiFunction) first,
                    (FailableFunction) second,
                    t, u
            );
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public long applyAsLong(final long operand) {
        try {
            return LongOperators.applyChained(
                    (FailableLongUnaryOperator) first,
                    (FailableLongUnaryOperator) second,
                    operand
            );
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public FailableFunction compose(final FailableFunction before) {
        return FailableFunctions.compose(
                this,
                before
        );
    }

    @Override
    public FailableLongUnaryOperator compose(final FailableLongUnaryOperator before) {
        return LongOperators.compose(
                this,
                before
        );
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchError(
                (Event.Source) first,
                (Exception) second,
                (Event) event
        );
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
