/*
 * Lets the same two untyped fields act as a double unary operator, a long predicate or a
 * dispatcher listener. The operator chains the two inner operators through
 * DoubleOperators.applyChained. The predicate combines two inner long predicates through
 * LongPredicates.testBoth. The and, or, negate, andThen and compose methods wrap this instance, so
 * the composites call back into applyAsDouble or test.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.Timeline;
import com.applovin.exoplayer2.listener.Dispatcher;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;
import org.apache.commons.lang3.function.FailableLongPredicate;

import failable.DoubleOperators;
import failable.LongPredicates;

public final class DoubleOperatorAdapter implements Dispatcher.Listener, FailableDoubleUnaryOperator, FailableLongPredicate {

    /**
     * Only invoke reads this: kind 0 treats second as a Timeline, and any other value treats it as
     * a String.
     */
    public final int kind;
    /**
     * Cast to Event.Source, FailableDoubleUnaryOperator or FailableLongPredicate depending on the
     * method called, so each instance works only through the interface whose cast matches what it
     * was built with.
     */
    public final Object first;
    public final Object second;

    public DoubleOperatorAdapter(final Object first, final Object second, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableLongPredicate and(final FailableLongPredicate other) {
        return LongPredicates.and(
                this,
                other
        );
    }

    @Override
    public FailableDoubleUnaryOperator andThen(final FailableDoubleUnaryOperator after) {
        return DoubleOperators.andThen(
                this,
                after
        );
    }

    @Override
    public double applyAsDouble(final double operand) {
        try {
            return DoubleOperators.applyChained(
                    (FailableDoubleUnaryOperator) first,
                    (FailableDoubleUnaryOperator) second,
                    operand
            );
        } catch (Throwable thrown) {
            // Checked failures from either operator escape through rethrow without wrapping.
            throw rethrow(thrown);
        }
    }

    @Override
    public FailableDoubleUnaryOperator compose(final FailableDoubleUnaryOperator before) {
        return DoubleOperators.compose(
                this,
                before
        );
    }

    @Override
    public void invoke(final Object object) {
        switch (kind) {
            case 0:
                Handlers.dispatchTimeline(
                        (Event.Source) first,
                        (Timeline) second,
                        (Event) object
                );
                // The return keeps kind 0 from falling through into the String dispatch below.
                return;
            default:
                Handlers.dispatchString(
                        (Event.Source) first,
                        (String) second,
                        (Event) object
                );
        }
    }

    @Override
    public FailableLongPredicate negate() {
        return LongPredicates.negate(this);
    }

    @Override
    public FailableLongPredicate or(final FailableLongPredicate other) {
        return LongPredicates.or(
                this,
                other
        );
    }

    @Override
    public boolean test(final long value) {
        try {
            return LongPredicates.testBoth(
                    (FailableLongPredicate) first,
                    (FailableLongPredicate) second,
                    value
            );
        } catch (Throwable thrown) {
            // As in applyAsDouble, a failure from either inner predicate passes through unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
