package app.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CheckInManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The local date the given number of calendar days before today. */
    static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    @Test
    public void daysSinceCheckInCountsWholeDaysAndResetsAFutureDate() {
        assertEquals(-1, CheckInManager.getDaysSinceCheckIn(context));
        PrefsUtils.putString(context, "key_user_last_check_in_date_string", daysAgo(3));
        assertEquals(3, CheckInManager.getDaysSinceCheckIn(context));
        PrefsUtils.putString(context, "key_user_last_check_in_date_string", daysAgo(-2));
        assertEquals(0, CheckInManager.getDaysSinceCheckIn(context));
        assertTrue(CheckInManager.isUsedToday(context));
    }

    @Test
    public void daysSinceCheckInCountsCalendarDaysAcrossASpringForwardNight() {
        TimeZone saved = TimeZone.getDefault();
        // A zone on summer time today: Berlin from late March to late October, Sydney the rest.
        TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
        if (!zone.inDaylightTime(new Date())) {
            zone = TimeZone.getTimeZone("Australia/Sydney");
        }
        TimeZone.setDefault(zone);
        try {
            // Back to the last day on standard time: the span holds the clocks going forward.
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 12);
            int days = 0;
            do {
                day.add(Calendar.DAY_OF_MONTH, -1);
                days++;
            } while (zone.inDaylightTime(day.getTime()));
            PrefsUtils.putString(context, "key_user_last_check_in_date_string",
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime()));
            assertEquals(days, CheckInManager.getDaysSinceCheckIn(context));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** After today's check-in the previous date moves to the "next" key; either one counts. */
    @Test
    public void checkedInYesterdayByTheLastOrThePreviousDate() {
        PrefsUtils.putString(context, "key_user_last_check_in_date_string", daysAgo(1));
        assertTrue(CheckInManager.wasCheckedInYesterday(context));
        assertFalse(CheckInManager.isUsedToday(context));

        PrefsUtils.putString(context, "key_user_last_check_in_date_string", daysAgo(0));
        PrefsUtils.putString(context, "key_user_next_check_in_date_string", daysAgo(1));
        assertTrue(CheckInManager.wasCheckedInYesterday(context));
        // checked in today: the home screen and the review screen offer no second check-in
        assertTrue(CheckInManager.isUsedToday(context));

        PrefsUtils.putString(context, "key_user_next_check_in_date_string", daysAgo(2));
        assertFalse(CheckInManager.wasCheckedInYesterday(context));
    }

    @Test
    public void coinsNeverGoBelowZero() {
        assertFalse(CheckInManager.addCoins(context, 5));
        assertTrue(CheckInManager.addCoins(context, -8));
        assertEquals(0, CheckInManager.getCoinCount(context));
    }
}
