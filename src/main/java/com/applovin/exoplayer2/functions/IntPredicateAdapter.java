/*
 * As a predicate, test combines two inner int predicates through IntPredicates.testEither. As a
 * dispatcher listener, invoke forwards a source and a second value to one of two Handlers methods,
 * chosen by kind. The and, or and negate_2 methods wrap this instance, so composite predicates
 * call back into test. Only invoke reads kind; test reads the same two fields as predicates.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.Player;
import com.applovin.exoplayer2.Tracks;
import com.applovin.exoplayer2.listener.Dispatcher;

import org.apache.commons.lang3.function.FailableIntPredicate;

import failable.IntPredicates;

public final class IntPredicateAdapter implements Dispatcher.Listener, FailableIntPredicate {

    /**
     * Kind 0 routes invoke to dispatchPlayer with second as a Player; any other value routes to
     * dispatchTracksListener with second as a Tracks.Listener.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public IntPredicateAdapter(final Object first, final Object second, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableIntPredicate and(final FailableIntPredicate other) {
        return IntPredicates.and(
                this,
                other
        );
    }

    @Override
    public void invoke(final Object object) {
        switch (kind) {
            case 0:
                Handlers.dispatchPlayer(
                        (Event.Source) first,
                        (Player) second,
                        (Event) object
                );
                // Without this return, kind 0 would fall through and dispatch again with second
                // cast to Tracks.Listener.
                return;
            default:
                Handlers.dispatchTracksListener(
                        (Event.Source) first,
                        (Tracks.Listener) second,
                        (Event) object
                );
        }
    }

    @Override
    public FailableIntPredicate negate_2() {
        return IntPredicates.negate(this);
    }

    @Override
    public FailableIntPredicate or(final FailableIntPredicate other) {
        return IntPredicates.or(
                this,
                other
        );
    }

    @Override
    public boolean test(final int value) {
        try {
            return IntPredicates.testEither(
                    (FailableIntPredicate) first,
                    (FailableIntPredicate) second,
                    value
            );
        } catch (Throwable thrown) {
            // Failures from either predicate, checked or not, propagate unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
