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
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CheckInManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - days * 86_400_000L));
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
    public void coinsNeverGoBelowZero() {
        assertFalse(CheckInManager.addCoins(context, 5));
        assertTrue(CheckInManager.addCoins(context, -8));
        assertEquals(0, CheckInManager.getCoinCount(context));
    }
}
