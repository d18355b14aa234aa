/*
 * Acts either as a failable int unary operator that chains two inner operators through
 * IntOperators.applyChained, or as a dispatcher listener that forwards a source, a String and the
 * event to Handlers.dispatchText. andThen and compose wrap this instance, so each composite calls
 * back into applyAsInt. In either role, the two fields must hold the types that role casts them
 * to.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.listener.Dispatcher;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

import failable.IntOperators;

public final class IntOperatorAdapter implements Dispatcher.Listener, FailableIntUnaryOperator {

    public final Object first;
    public final Object second;

    public IntOperatorAdapter(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableIntUnaryOperator andThen(final FailableIntUnaryOperator after) {
        return IntOperators.andThen(
                this,
                after
        );
    }

    @Override
    public int applyAsInt(final int operand) {
        try {
            return IntOperators.applyChained(
                    (FailableIntUnaryOperator) first,
                    (FailableIntUnaryOperator) second,
                    operand
            );
        } catch (Throwable thrown) {
            // Any throwable from the chained operators leaves unwrapped through rethrow; the throw
            // keyword only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    @Override
    public FailableIntUnaryOperator compose(final FailableIntUnaryOperator before) {
        return IntOperators.compose(
                this,
                before
        );
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchText(
                (Event.Source) first,
                (String) second,
                (Event) event
        );
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
