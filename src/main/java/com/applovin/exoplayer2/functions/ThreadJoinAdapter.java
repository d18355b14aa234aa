/*
 * Wraps one untyped value for three roles. As a bi-consumer it joins the value as a Thread. As an
 * Invoker it calls the value as a reflective Method with no arguments. As a dispatcher listener it
 * passes the value as a source to Handlers.dispatchEvent. Each role casts the field differently,
 * so an instance works only in the role its value fits.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.listener.Dispatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.function.FailableBiConsumer;

import reflection.Invoker;

import failable.BiConsumers;

public final class ThreadJoinAdapter implements Dispatcher.Listener, Invoker, FailableBiConsumer {

    public final Object thread;

    public ThreadJoinAdapter(final Object thread) {
        this.thread = thread;
    }

    // Waits for the thread for the given milliseconds and nanoseconds.
    @Override
    public void accept(final Object arg0, final Object arg1) {
        // Expects a Long and an Integer; passing zero for both waits until the thread ends. An
        // InterruptedException leaves through rethrow without wrapping.
        try {
            ((Thread) thread).join(((Long) arg0).longValue(), ((Integer) arg1).intValue());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public FailableBiConsumer andThen(final FailableBiConsumer after) {
        return BiConsumers.andThen(
                this,
                after
        );
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchEvent(
                (Event.Source) thread,
                (Event) event
        );
    }

    @Override
    public Object invokeMethod(final Object obj) throws IllegalAccessException, InvocationTargetException {
        // Calls the method on obj with no arguments. For a static method obj is ignored, and an
        // exception thrown by the method arrives wrapped in InvocationTargetException.
        return ((Method) thread).invoke(obj);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
