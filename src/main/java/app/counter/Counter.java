/*
 * Abstract integer source: base comes once from the platform's default counter, and the
 * serializable proxy forwards each value() call to it.
 */
package app.counter;

import java.io.Serializable;

public abstract class Counter {
    public static final Counter.Proxy proxy = new Counter.Proxy();
    public static final Counter base = platform.Platform.CURRENT.defaultCounter();

    public abstract int value();

    public static final class Proxy extends Counter implements Serializable {
        @Override
        public final int value() {
            return Counter.base.value();
        }
    }

}
