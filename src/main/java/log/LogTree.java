package log;

import android.util.Log;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes messages to logcat, laid out as its LogConfig says: a header line with the time and the
 * logging thread, and a border to the left of each line of the message.
 */
public final class LogTree implements LogSink {
    private final LogConfig config;
    private String header;

    public LogTree(@NonNull LogConfig config) {
        this.config = config;
    }

    @Override
    public void prepare() {
        final StringBuilder builder = new StringBuilder();
        if (config.timestamp) {
            builder.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()));
        }
        if (config.threadInfo) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append("Thread: ").append(Thread.currentThread().getName());
        }
        header = builder.toString();
    }

    @Override
    public void write(int priority, String tag, String message) {
        final String prefix = config.border ? "│ " : "";
        final StringBuilder text = new StringBuilder();
        if (config.border) {
            text.append("┌────────\n");
        }
        if (header != null && header.length() > 0) {
            text.append(prefix).append(header).append('\n');
        }
        for (String line : message.split("\n")) {
            text.append(prefix).append(line).append('\n');
        }
        if (config.border) {
            text.append("└────────");
        }
        Log.println(priority, tag, text.toString());
    }
}
