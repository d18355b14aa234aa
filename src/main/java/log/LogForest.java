package log;

import java.util.ArrayList;

/**
 * The sinks that every message goes to. Writers lock the forest itself while they walk trees.
 */
public final class LogForest {
    public final ArrayList<LogSink> trees = new ArrayList<>();
}
