package log;

import androidx.annotation.NonNull;

/**
 * Holds the app's log forest; plant adds a sink to it.
 */
public final class LogDispatcher {
    public static final LogForest forest = new LogForest();

    private LogDispatcher() {
    }

    public static void plant(@NonNull LogSink sink) {
        synchronized (forest) {
            forest.trees.add(sink);
        }
    }
}
