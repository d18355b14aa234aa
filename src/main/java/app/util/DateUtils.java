/*
 * Converts between yyyy-MM-dd strings, epoch milliseconds and formatted date or time strings.
 * parseDate returns 0 when parsing fails. dayIndex and millisOfDay shift a timestamp by the
 * default zone's offsets, then split it into whole days and a remainder.
 */
package app.util;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtils {
    public static long parseDate(String date) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date d = df.parse(date);
            // Any exception, including one from a null date, is printed, and the method then
            // yields 0.
            return d != null ? d.getTime() : 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int dayIndex(long utcTime) {
        // Adds the default zone's raw offset plus its DST savings amount, then divides by
        // 86,400,000 ms per day. With a +8 h raw offset, no DST and utcTime 57,600,000, the sum is
        // 86,400,000 and the day index is 1.
        return (int) ((utcTime + TimeZone.getDefault().getDSTSavings() + TimeZone.getDefault().getRawOffset()) / (24 * 60 * 60 * 1000));
    }

    public static int millisOfDay(long utcTime) {
        // Same shift as dayIndex, but this keeps the remainder: for utcTime 0 under a +8 h zone
        // without DST the result is 28,800,000.
        return (int) ((utcTime + TimeZone.getDefault().getDSTSavings() + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000));
    }

    public static void resetToMonthStart(@NonNull Calendar cal) {
        // Uses getActualMinimum rather than a fixed 1, so the calendar's own first day of the
        // month is used before the time fields are zeroed.
        cal.set(Calendar.DAY_OF_MONTH,
                cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static @NonNull
    String formatDate(long utcTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return f.format(new Date(utcTime));
    }

    public static @NonNull
    String formatDateTime(long utcTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return f.format(new Date(utcTime));
    }

    public static @NonNull
    String formatDateMinuteTime(long utcTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return f.format(new Date(utcTime));
    }

    public static @NonNull
    String formatTime(long utcTime) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return f.format(new Date(utcTime));
    }

    public static @NonNull
    String formatDateUtc(long utcTime) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        if (!TimeZone.getDefault().inDaylightTime(new Date()))
            tz.setRawOffset(-TimeZone.getDefault().getDSTSavings());

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        f.setTimeZone(tz);
        return f.format(new Date(utcTime));
    }

    public static @NonNull
    String formatTimeUtc(long utcTime) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        if (!TimeZone.getDefault().inDaylightTime(new Date()))
            tz.setRawOffset(-TimeZone.getDefault().getDSTSavings());

        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        f.setTimeZone(tz);
        return f.format(new Date(utcTime));
    }
}
