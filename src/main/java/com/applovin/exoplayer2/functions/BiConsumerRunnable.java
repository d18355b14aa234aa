/*
 * Holds three untyped values and uses them in one of two ways. As a dispatcher listener it casts
 * them to a source, load info and media load data and passes them with the event to
 * Handlers.dispatchLoadEvent. As a runnable it passes them to Functions.c as a bi-consumer and its
 * two arguments.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.loading.LoadEventInfo;
import com.applovin.exoplayer2.loading.MediaLoadData;
import com.applovin.exoplayer2.listener.Dispatcher;

import org.apache.commons.lang3.Functions;

public final class BiConsumerRunnable implements Dispatcher.Listener, Functions.FailableRunnable {

    /**
     * Cast to Event.Source in invoke but to a FailableBiConsumer in run, so an instance works only
     * through the path that matches the type it holds; the other path throws ClassCastException.
     */
    public final Object listener;
    public final Object source;
    public final Object callback;

    public BiConsumerRunnable(final Object listener, final Object source, final Object callback) {
        this.listener = listener;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchLoadEvent(
                (Event.Source) listener,
                (LoadEventInfo) source,
                (MediaLoadData) callback,
                (Event) event
        );
    }

    @Override
    public void run() {
        Functions.c(
                (Functions.FailableBiConsumer) listener,
                source,
                callback
        );
    }
}
