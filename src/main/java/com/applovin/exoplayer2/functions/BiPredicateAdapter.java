/*
 * Wraps two untyped values so they can serve as a dispatcher listener or as a failable
 * bi-predicate. As a listener it forwards a source, a Sample and the event to
 * Handlers.dispatchSample. As a predicate, test combines two inner predicates through
 * BiPredicates.testBoth. The and, or and negate_3 methods build new predicates around this
 * instance through BiPredicates, so those composites call back into test.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.listener.Dispatcher;
import com.applovin.exoplayer2.sample.Sample;

import org.apache.commons.lang3.function.FailableBiPredicate;

import failable.BiPredicates;

public final class BiPredicateAdapter implements Dispatcher.Listener, FailableBiPredicate {

    /**
     * Read as Event.Source by invoke and as a FailableBiPredicate by test, so only the path that
     * matches the stored type runs without a ClassCastException.
     */
    public final Object first;
    public final Object second;

    public BiPredicateAdapter(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public FailableBiPredicate and(final FailableBiPredicate other) {
        return BiPredicates.and(
                this,
                other
        );
    }

    @Override
    public void invoke(final Object event) {
        Handlers.dispatchSample(
                (Event.Source) first,
                (Sample) second,
                (Event) event
        );
    }

    @Override
    public FailableBiPredicate negate_3() {
        return BiPredicates.negate(this);
    }

    @Override
    public FailableBiPredicate or(final FailableBiPredicate other) {
        return BiPredicates.or(
                this,
                other
        );
    }

    @Override
    public boolean test(final Object t, final Object u) {
        try {
            return BiPredicates.testBoth(
                    (FailableBiPredicate) first,
                    (FailableBiPredicate) second,
                    t, u
            );
        } catch (Throwable thrown) {
            // Whatever testBoth throws, checked or not, is rethrown unchanged. The throw keyword
            // only satisfies the compiler, since rethrow never returns normally.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
