/*
 * Spreads two untyped fields over five roles. The double and int consumers feed one value to two
 * inner consumers. As a Receiver.Listener, execute loads a batch of events for a context from an
 * Uploader's eventStore. As a boolean supplier, the pair is passed to Functions.d. As a dispatcher
 * listener, invoke forwards a Chunk to Handlers.dispatchChunk. Each role casts the fields to its
 * own types, so an instance serves only the roles its constructor arguments fit.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.chunk.Chunk;
import com.applovin.exoplayer2.listener.Dispatcher;

import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.function.FailableBooleanSupplier;
import org.apache.commons.lang3.function.FailableDoubleConsumer;
import org.apache.commons.lang3.function.FailableIntConsumer;

import events.EventContext;

import scheduling.Uploader;

import sync.Receiver;

import failable.DoubleConsumers;
import failable.IntConsumers;

public final class MultiConsumerAdapter implements Dispatcher.Listener, FailableDoubleConsumer, Receiver.Listener, FailableBooleanSupplier, FailableIntConsumer {

    public final Object first;
    public final Object second;

    public MultiConsumerAdapter(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(final double value) {
        try {
            DoubleConsumers.acceptBoth(
                    (FailableDoubleConsumer) first,
                    (FailableDoubleConsumer) second,
                    value
            );
        } catch (Throwable thrown) {
            // Checked exceptions from either inner consumer pass through rethrow unwrapped; the
            // int overload below does the same.
            throw rethrow(thrown);
        }
    }

    @Override
    public void accept(final int value) {
        try {
            IntConsumers.acceptBoth(
                    (FailableIntConsumer) first,
                    (FailableIntConsumer) second,
                    value
            );
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Wraps this instance, so the composed consumer calls back into accept(double) before the next
     * step.
     */
    @Override
    public FailableDoubleConsumer andThen(final FailableDoubleConsumer after) {
        return DoubleConsumers.andThen(
                this,
                after
        );
    }

    @Override
    public FailableIntConsumer andThen(final FailableIntConsumer after) {
        return IntConsumers.andThen(
                this,
                after
        );
    }

    @Override
    public Object execute() {
        final Uploader store = (Uploader) first;
        final EventContext encoder = (EventContext) second;
        // execute returns loadBatch's result directly; this class does no caching.
        return store.eventStore.loadBatch(encoder);
    }

    @Override
    public boolean getAsBoolean() {
        // Here first must be a Functions.FailablePredicate, while execute needs it to be an
        // Uploader.
        return Functions.d(
                (Functions.FailablePredicate) first,
                second
        );
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchChunk(
                (Event.Source) first,
                (Chunk) second,
                (Event) event
        );
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
