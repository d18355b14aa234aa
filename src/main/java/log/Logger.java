/*
 * Each public method only picks a priority and passes its arguments to print, where formatting and
 * routing happen. The handler is the one piece of state they share. Several methods are aliases
 * for the same priority, so the verbose and debug ones are filtered together.
 */
package log;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Static logging facade used across the app. Messages are formatted with String.format when
 * arguments are given and passed to the handler that MyApplication sets once its log trees are up.
 * Until then they go to android.util.Log. With a handler, verbose and debug messages pass only in
 * administration mode.
 */
public final class Logger {
    /**
     * Used as the logcat tag on both paths, so all of the app's lines can be filtered by one name.
     */
    private static final String TAG = "Flashcard";

    /**
     * Volatile so that a handler set on one thread is seen by threads that log on others.
     */
    private static volatile LogHandler handler;

    private Logger() {
    }

    public interface LogHandler {
        void log(int priority, String tag, String message, Throwable throwable);

        boolean isAdministrationMode();
    }

    public static void setHandler(@Nullable LogHandler logHandler) {
        handler = logHandler;
    }

    public static void log(String format, Object... args) {
        print(Log.VERBOSE, null, format, args);
    }

    public static void logFormat(String format, Object... args) {
        print(Log.VERBOSE, null, format, args);
    }

    public static void logMessage(String message) {
        print(Log.VERBOSE, null, message);
    }

    public static void debug(String format, Object... args) {
        print(Log.DEBUG, null, format, args);
    }

    public static void logDebug(String message) {
        print(Log.DEBUG, null, message);
    }

    public static void info(String format, Object... args) {
        print(Log.INFO, null, format, args);
    }

    public static void logInfo(String message) {
        print(Log.INFO, null, message);
    }

    public static void warn(String format, Object... args) {
        print(Log.WARN, null, format, args);
    }

    public static void error(String format, Object... args) {
        print(Log.ERROR, null, format, args);
    }

    public static void error(Throwable throwable, String format, Object... args) {
        print(Log.ERROR, throwable, format, args);
    }

    public static void logError(Throwable throwable) {
        print(Log.ERROR, throwable, null);
    }

    private static void print(int priority, Throwable throwable, String format, Object... args) {
        // Formats only when arguments are given, so logMessage("100%") prints as is, with no
        // format error on '%'. logError passes a null format, which leaves the message null.
        final String message = format != null && args != null && args.length > 0
                ? String.format(format, args) : format;
        // Read once into a local, so a concurrent setHandler(null) cannot slip in between the
        // check and the call.
        final LogHandler logHandler = handler;
        if (logHandler != null) {
            // With a handler set, debug("x") is dropped unless administration mode is on, while
            // warn always passes.
            if (priority >= Log.INFO || logHandler.isAdministrationMode()) {
                logHandler.log(priority, TAG, message, throwable);
            }
            // Returning here keeps a message from also going to logcat directly.
            return;
        }
        // A null message, as from logError, becomes empty, so only the stack trace is printed.
        String text = message == null ? "" : message;
        if (throwable != null) {
            text = text + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, TAG, text);
    }
}
