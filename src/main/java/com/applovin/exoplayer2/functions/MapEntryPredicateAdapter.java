/*
 * Gives one pair of untyped fields four roles. As a Receiver.Listener, execute records
 * dropped-event counts on an Uploader's metricsStore. As a dispatcher listener, invoke forwards
 * MediaLoadData to Handlers.dispatchMediaLoadData. As object and double predicates, test combines
 * two inner predicates through testEither. Each role casts the fields differently, so an instance
 * built for one role fails with ClassCastException in another.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.loading.MediaLoadData;
import com.applovin.exoplayer2.listener.Dispatcher;

import java.util.Map;

import org.apache.commons.lang3.function.FailableDoublePredicate;
import org.apache.commons.lang3.function.FailablePredicate;

import metrics.DroppedEvent;

import scheduling.Uploader;

import sync.Receiver;

import failable.DoublePredicates;
import failable.Predicates;

public final class MapEntryPredicateAdapter implements Dispatcher.Listener, FailableDoublePredicate, Receiver.Listener, FailablePredicate {

    /**
     * An Uploader for execute, an Event.Source for invoke, or the first inner predicate for either
     * test.
     */
    public final Object target;
    /**
     * A Map from String to Integer for execute, MediaLoadData for invoke, or the second inner
     * predicate for the tests.
     */
    public final Object entries;

    public MapEntryPredicateAdapter(final Object target, final Object entries) {
        this.target = target;
        this.entries = entries;
    }

    @Override
    public FailableDoublePredicate and(final FailableDoublePredicate other) {
        return DoublePredicates.and(
                this,
                other
        );
    }

    @Override
    public FailablePredicate and(final FailablePredicate other) {
        return Predicates.and(
                this,
                other
        );
    }

    @Override
    public Object execute() {
        final Uploader store = (Uploader) target;
        final Map<String, Integer> map = (Map<String, Integer>) entries;
        // Each entry maps a name to the number of events dropped for an invalid payload.
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // One call per entry; for example, an entry mapping a key to 3 records 3 dropped
            // events under that key with reason INVALID_PAYLOD. A null count throws
            // NullPointerException at intValue.
            store.metricsStore.recordDroppedEvents(
                    entry.getValue().intValue(),
                    DroppedEvent.Reason.INVALID_PAYLOD,
                    entry.getKey()
            );
        }
        // Execute returns no value; its only effect is the recorded metrics.
        return null;
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchMediaLoadData(
                (Event.Source) target,
                (MediaLoadData) entries,
                (Event) event
        );
    }

    @Override
    public FailableDoublePredicate negate_2() {
        return DoublePredicates.negate(this);
    }

    @Override
    public FailablePredicate negate() {
        return Predicates.negate(this);
    }

    @Override
    public FailableDoublePredicate or(final FailableDoublePredicate other) {
        return DoublePredicates.or(
                this,
                other
        );
    }

    @Override
    public FailablePredicate or(final FailablePredicate other) {
        return Predicates.or(
                this,
                other
        );
    }

    @Override
    public boolean test(final double value) {
        try {
            // The double and object tests both delegate to testEither over the same fields, each
            // cast to its own predicate type.
            return DoublePredicates.testEither(
                    (FailableDoublePredicate) target,
                    (FailableDoublePredicate) entries,
                    value
            );
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean test(final Object t) {
        try {
            return Predicates.testEither(
                    (FailablePredicate) target,
                    (FailablePredicate) entries,
                    t
            );
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
