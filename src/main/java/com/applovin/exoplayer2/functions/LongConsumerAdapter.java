/*
 * Lets the same two untyped fields act as a failable long consumer, a failable double predicate or
 * a dispatcher listener. accept feeds one long to two inner consumers through
 * LongConsumers.acceptBoth. test combines two inner double predicates through
 * DoublePredicates.testBoth. invoke forwards a source and a Sink with the event to
 * Handlers.dispatchSink. The composition methods wrap this instance, so the composites call back
 * into accept or test.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.decoder.Sink;
import com.applovin.exoplayer2.listener.Dispatcher;

import org.apache.commons.lang3.function.FailableDoublePredicate;
import org.apache.commons.lang3.function.FailableLongConsumer;

import failable.DoublePredicates;
import failable.LongConsumers;

public final class LongConsumerAdapter implements Dispatcher.Listener, FailableDoublePredicate, FailableLongConsumer {

    /**
     * Cast to FailableLongConsumer, FailableDoublePredicate or Event.Source depending on the
     * method, so only the role that matches the stored types runs without a ClassCastException.
     */
    public final Object first;
    public final Object second;

    public LongConsumerAdapter(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(final long value) {
        try {
            LongConsumers.acceptBoth(
                    (FailableLongConsumer) first,
                    (FailableLongConsumer) second,
                    value
            );
        } catch (Throwable thrown) {
            // Checked exceptions from either consumer are rethrown as they are rather than
            // wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public FailableDoublePredicate and(final FailableDoublePredicate other) {
        return DoublePredicates.and(
                this,
                other
        );
    }

    @Override
    public FailableLongConsumer andThen(final FailableLongConsumer after) {
        return LongConsumers.andThen(
                this,
                after
        );
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchSink(
                (Event.Source) first,
                (Sink) second,
                (Event) event
        );
    }

    @Override
    public FailableDoublePredicate negate_2() {
        return DoublePredicates.negate(this);
    }

    @Override
    public FailableDoublePredicate or(final FailableDoublePredicate other) {
        return DoublePredicates.or(
                this,
                other
        );
    }

    @Override
    public boolean test(final double value) {
        try {
            return DoublePredicates.testBoth(
                    (FailableDoublePredicate) first,
                    (FailableDoublePredicate) second,
                    value
            );
        } catch (Throwable thrown) {
            // As in accept, a failure from either predicate passes through unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
