/*
 * Packs three untyped values used in one of two ways. As a boolean supplier it hands them to
 * Failable.d as a bi-predicate and its two arguments. As a dispatcher listener it casts them to a
 * source, a Renderer and a DecoderInfo and passes them with the event to
 * Handlers.dispatchRendererEvent.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.decoder.DecoderInfo;
import com.applovin.exoplayer2.listener.Dispatcher;
import com.applovin.exoplayer2.Renderer;

import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableBiPredicate;
import org.apache.commons.lang3.function.FailableBooleanSupplier;

public final class BooleanSupplierAdapter implements Dispatcher.Listener, FailableBooleanSupplier {

    /**
     * Cast to FailableBiPredicate in getAsBoolean and to Event.Source in invoke, so each instance
     * works only through the interface that matches what it holds.
     */
    public final Object predicate;
    public final Object value;
    public final Object handler;

    public BooleanSupplierAdapter(final Object predicate, final Object value, final Object handler) {
        this.predicate = predicate;
        this.value = value;
        this.handler = handler;
    }

    @Override
    public boolean getAsBoolean() {
        return Failable.d(
                (FailableBiPredicate) predicate,
                value,
                handler
        );
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchRendererEvent(
                (Event.Source) predicate,
                (Renderer) value,
                (DecoderInfo) handler,
                (Event) event
        );
    }
}
