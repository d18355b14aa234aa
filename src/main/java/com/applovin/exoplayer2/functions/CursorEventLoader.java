/*
 * Turns each row of an events query cursor into a StoredEventItem and appends it to a shared list;
 * as a dispatcher listener it instead forwards its fields to Handlers.dispatchSession.
 * DatabaseQueryFunction creates it with the store, an empty list and the event context, then
 * passes it to Store.readCursor along with a cursor over the events table. apply fills that list
 * and returns null, so the caller reads the results from the list it supplied. Payloads that are
 * not stored in the row are fetched with a second query for each event.
 */
package com.applovin.exoplayer2.functions;

import android.database.Cursor;

import com.applovin.exoplayer2.PayloadReader;
import com.applovin.exoplayer2.encoder.Encoder;
import com.applovin.exoplayer2.loading.SessionInfo;
import com.applovin.exoplayer2.listener.Dispatcher;

import encodings.Encoding;

import events.EventContext;
import events.EventRecord;
import events.EventRecordValue;
import events.Payload;

import java.util.List;

import persistence.Store;
import persistence.StoredEventItem;

public final class CursorEventLoader implements Dispatcher.Listener, Store.Function {

    public final Object store;
    public final Object events;
    public final Object encoder;

    public CursorEventLoader(final Object store, final Object events, final Object encoder) {
        this.store = store;
        this.events = events;
        this.encoder = encoder;
    }

    @Override
    public Object apply(final Object object) {
        final Store store = (Store) this.store;
        final List events = (List) this.events;
        final EventContext encoder = (EventContext) this.encoder;
        final Cursor cursor = (Cursor) object;

        Encoding defaultEncoding = Store.DEFAULT_ENCODING;

        // Column positions follow the projection in DatabaseQueryFunction: 0 _id, 1
        // transport_name, 2 timestamp_ms, 3 uptime_ms, 4 payload_encoding, 5 payload, 6 code, 7
        // inline. Reordering that projection breaks every read here.
        while (cursor.moveToNext()) {

            long id = cursor.getLong(0);
            // Any non-zero inline value counts as true; for example, 1 selects the inline branch.
            boolean shouldInline = cursor.getInt(7) != 0;

            EventRecord.Builder builder = EventRecord.builder();
            builder.setTransportName(
                    cursor.getString(1)
            );
            builder.setTimestamp(
                    cursor.getLong(2)
            );
            builder.setUptime(
                    cursor.getLong(3)
            );

            // Inline events keep their payload in the row, the others in "event_payloads".
            if (shouldInline) {
                builder.setPayload(new Payload(
                        cursor.getString(4) == null ? Store.DEFAULT_ENCODING : new Encoding(cursor.getString(4)),
                        cursor.getBlob(5)
                ));
            } else {
                // The bytes come from the event_payloads rows for this id, ordered by sequence_num
                // and read by PayloadReader.INSTANCE, whose result is cast to byte[]. A null
                // encoding column falls back to Store.DEFAULT_ENCODING, as in the inline branch.
                builder.setPayload(new Payload(
                        cursor.getString(4) == null ? defaultEncoding : new Encoding(cursor.getString(4)),
                        (byte[]) Store.readCursor(
                                store.getDatabase().query(
                                        "event_payloads",
                                        new String[]{"bytes"},
                                        "event_id = ?",
                                        new String[]{String.valueOf(id)},
                                        null,
                                        null,
                                        "sequence_num"
                                ),
                                PayloadReader.INSTANCE
                        )
                ));
            }
            // A null code column leaves the code unset. The cast requires the builder from
            // EventRecord.builder() to be an EventRecordValue.Builder.
            if (!cursor.isNull(6)) {
                ((EventRecordValue.Builder) builder).code = cursor.getInt(6);
            }

            // Each item carries its row id and the shared context; DatabaseQueryFunction later
            // uses the id to attach metadata.
            events.add(new StoredEventItem(
                    id,
                    encoder,
                    builder.build()
            ));
        }

        return null;
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchSession(
                (Event.Source) store,
                (SessionInfo) events,
                (Encoder) encoder,
                (Event) event
        );
    }
}
