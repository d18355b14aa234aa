package platform;

import java.util.concurrent.atomic.AtomicInteger;

import app.counter.Counter;

/**
 * The platform the code runs on and the defaults it supplies; Counter.base is its default counter.
 */
public final class Platform {
    public static final Platform CURRENT = new Platform();

    /** A thread-safe counter whose value goes up by one on each read, starting at 1. */
    public Counter defaultCounter() {
        final AtomicInteger count = new AtomicInteger();
        return new Counter() {
            @Override
            public int value() {
                return count.incrementAndGet();
            }
        };
    }
}
