/*
 * Pairs a consumer-like value with an exception. run hands both to Failable.b, with the first
 * value cast to FailableConsumer. invoke casts the first value to Event.Source and passes the
 * exception and the event to Handlers.dispatchException.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.listener.Dispatcher;

import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableConsumer;
import org.apache.commons.lang3.function.FailableRunnable;

public final class ExceptionRunnable implements Dispatcher.Listener, FailableRunnable {

    /**
     * Its cast differs between run and invoke, so an instance works only through the path that
     * matches its type.
     */
    public final Object consumer;
    public final Object exception;

    public ExceptionRunnable(final Object consumer, final Object exception) {
        this.consumer = consumer;
        this.exception = exception;
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchException(
                (Event.Source) consumer,
                (Exception) exception,
                (Event) event
        );
    }

    @Override
    public void run() {
        Failable.b(
                (FailableConsumer) consumer,
                exception
        );
    }
}
