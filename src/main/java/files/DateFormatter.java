package files;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for file names, e.g. "20240131_235959". The pattern uses ASCII digits in every app
 * language, so a name never depends on the locale.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    @NonNull
    public static String format(@NonNull Date date) {
        // SimpleDateFormat is not thread-safe, and the callers run on background threads too.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date);
    }
}
