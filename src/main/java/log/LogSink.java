package log;

/**
 * One output of the log forest. For each message prepare() is called and then write(), both while
 * the forest is locked, so a sink may keep state from one to the other.
 */
public interface LogSink {
    void prepare();

    void write(int priority, String tag, String message);
}
