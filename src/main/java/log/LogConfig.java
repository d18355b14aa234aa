package log;

import androidx.annotation.NonNull;

/**
 * How a LogTree lays out each message: with the name of the thread that logged it, a border around
 * it and the time it was logged. MyApplication builds one with all three on.
 */
public final class LogConfig {
    public final boolean threadInfo;
    public final boolean border;
    public final boolean timestamp;

    private LogConfig(@NonNull Builder builder) {
        threadInfo = builder.threadInfo;
        border = builder.border;
        timestamp = builder.timestamp;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean threadInfo;
        private boolean border;
        private boolean timestamp;

        public Builder enableThreadInfo() {
            threadInfo = true;
            return this;
        }

        public Builder enableBorder() {
            border = true;
            return this;
        }

        public Builder enableTimestamp() {
            timestamp = true;
            return this;
        }

        @NonNull
        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
