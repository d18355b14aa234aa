/*
 * Keeps a user's daily check-in and usage state through PrefsUtils: the last check-in date as a
 * yyyy-MM-dd string, a coin count, a use-day counter with its timestamp, and a user id created on
 * first read. Date checks compare today's locally formatted string with the stored one, so they
 * match only when the stored value uses that same format. Every method is static and takes a
 * Context only to reach the stored values.
 */
package app.checkin;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DateUtils;
import app.util.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CheckInManager {

    /**
     * Returns -1 when no check-in is stored. Returns 0 when today parses earlier than the stored
     * date, after overwriting it with today. Otherwise returns whole days between the two, so
     * timestamps 172,800,000 ms apart give 2.
     */
    public static int getDaysSinceCheckIn(@NonNull Context context) {
        String lastCheckIn = getLastCheckInDate(context);
        if (lastCheckIn == null) {
            return -1;
        }

        long lastCheckInTimestamp = DateUtils.parseDate(lastCheckIn);
        String today = getTodayDate();
        long todayTimestamp = DateUtils.parseDate(today);
        if (todayTimestamp < lastCheckInTimestamp) {
            // Fail safe
            // Reset last check in date to today
            PrefsUtils.putString(context, "key_user_last_check_in_date_string", today);
            return 0;
        } else {
            // 24 * 3_600_000 is 86_400_000 ms, one day. Rounded, because across a daylight-saving
            // change two local midnights lie 23 or 25 hours apart.
            return (int) Math.round((todayTimestamp - lastCheckInTimestamp) / (double) (24 * 3_600_000));
        }
    }

    /**
     * True when yesterday's date string matches either the last check-in date or the stored
     * next-check-in date.
     */
    public static boolean wasCheckedInYesterday(@NonNull Context context) {
        // One calendar day back (24 hours back misses yesterday after a 23-hour day).
        Calendar yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(yesterdayCalendar.getTime());
        return yesterday.equals(getLastCheckInDate(context)) || yesterday.equals(
                PrefsUtils.getString(context, "key_user_next_check_in_date_string", null));
    }

    public static int getCoinCount(@NonNull Context context) {
        return PrefsUtils.getInt(context, "key_user_coin_count", 0);
    }

    @Nullable
    public static String getLastCheckInDate(@NonNull Context context) {
        return PrefsUtils.getString(
                context,
                "key_user_last_check_in_date_string",
                null);
    }

    @NonNull
    public static String getTodayDate() {
        long timestamp = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(
                new Date(timestamp));
    }

    public static int getUseDays(@NonNull Context context) {
        return PrefsUtils.getInt(context, "key_user_use_days", 0);
    }

    /**
     * A read of 0 counts as no id: the current time in ms becomes the id and is stored, so later
     * calls return that same value.
     */
    public static long getUserId(@NonNull Context context) {
        long userId = PrefsUtils.getLong(context, "key_user_user_id");
        if (userId == 0) {
            userId = System.currentTimeMillis();
            PrefsUtils.putLong(context, "key_user_user_id", userId);
        }
        return userId;
    }

    @NonNull
    public static String getUserIdString(@NonNull Context context) {
        return String.valueOf(getUserId(context));
    }

    /**
     * False when nothing is stored, since today's string never equals null.
     */
    public static boolean isUsedToday(@NonNull Context context) {
        String today = getTodayDate();
        String lastCheckIn = getLastCheckInDate(context);
        return today.equals(lastCheckIn);
    }

    public static void setUseDays(@NonNull Context context, int days) {
        PrefsUtils.putInt(context, "key_user_use_days", days);
    }

    /**
     * Returns true only when the sum would go negative, and the count is then stored as 0: 3 coins
     * plus -5 saves 0. A zero delta writes nothing and returns false.
     */
    public static boolean addCoins(@NonNull Context context, int deltaCount) {
        boolean failed = false;
        if (deltaCount != 0) {
            int count = getCoinCount(context) + deltaCount;
            if (count < 0) {
                count = 0;
                failed = true;
            }
            PrefsUtils.putInt(context, "key_user_coin_count", count);
        }
        return failed;
    }

    /**
     * Adds one use day when more than 86,400,000 ms (24 hours) have passed since the stored
     * timestamp, then stores the current time. Calls within that window change nothing.
     */
    public static void updateUseDays(@NonNull Context context) {
        long timestamp = System.currentTimeMillis() - 86_400_000;
        long lastUseDayTimestamp = PrefsUtils.getLong(context, "key_user_last_use_day_timestamp");
        if (timestamp > lastUseDayTimestamp) {
            PrefsUtils.putLong(context, "key_user_last_use_day_timestamp", System.currentTimeMillis());
            setUseDays(context, getUseDays(context) + 1);
        }
    }

    /**
     * When the app was installed or last updated (PackageInfo.lastUpdateTime), in ms; 0 when the
     * package cannot be read.
     */
    public static long getLastInstallOrUpdateTime(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
