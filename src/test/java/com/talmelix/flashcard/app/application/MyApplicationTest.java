/*
 * Checks what the app's local broadcast receivers do once the app has been started to its home
 * screen: reminder scheduling, the boot receiver switch, log clearing, report rows, screen
 * launches and the memory-curve setting. Each case sends a broadcast through send, which idles
 * afterwards so the receivers have run before the asserts. Screens started from the application
 * context are read back with startedScreen. The memory-curve case also builds a second
 * MyApplication to show that the choice is read again when the app starts.
 */
package com.talmelix.flashcard.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.MemoryDatabase;
import app.util.PrefsUtils;

import com.talmelix.flashcard.entity.RealmReportItem;
import com.talmelix.flashcard.item.RealmLogItem;
import com.talmelix.flashcard.launch.activity.AppLaunch;
import com.talmelix.flashcard.main.activity.DailyCheckInActivity;
import com.talmelix.flashcard.review.receiver.BootCompletedReceiver;
import com.talmelix.flashcard.setting.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import io.realm.Realm;
import reminder.notify.ReviewScheduler;

/** The app's local broadcast hub, after a real start to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppLaunch.home();
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // LocalBroadcastManager.sendBroadcast delivers through a main-thread handler rather than
        // inline, so the idle call is what lets the receivers run before the caller checks
        // anything.
        AppLaunch.idle();
    }

    private String startedScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A start from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK, so every screen a receiver opens must carry it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent.getComponent().getClassName();
    }

    @Test
    public void reminderActionsScheduleOrCancelTheReminderAndSwitchTheBootReceiver() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        send(new Intent("action_reminder").addCategory("category_disable_reminder"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, PrefsUtils.getLong(app, "key_window_start_millis"));
        send(new Intent("action_reminder").addCategory("category_enable_reminder"));
        // Enabling schedules an alarm at the stored window start, so the preference and the first
        // pending alarm must agree; the disable step just before left no alarm and a stored value
        // of 0.
        assertEquals(PrefsUtils.getLong(app, "key_window_start_millis"), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        ComponentName boot = new ComponentName(app, BootCompletedReceiver.class);
        send(new Intent("action_reminder").addCategory("category_disable_boot_review"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        send(new Intent("action_reminder").addCategory("category_enable_boot_review"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void logReportScreenAndMemoryCurveActionsHaveTheirEffects() {
        Realm realm = MemoryDatabase.getRealm();
        realm.beginTransaction();
        RealmLogItem log = new RealmLogItem();
        log.setLogId(1L);
        realm.copyToRealmOrUpdate(log);
        realm.commitTransaction();
        send(new Intent("action_clear_log"));
        assertEquals(0, realm.where(RealmLogItem.class).count());

        send(new Intent("action_report").putExtra("action_report_param", 7).putExtra("action_report_msg", "ad shown"));
        RealmReportItem report = null;
        for (RealmReportItem item : realm.where(RealmReportItem.class).findAll()) {
            // Keeps the last row with action 7, since other report rows may exist; if none
            // matches, report stays null and the next line throws.
            report = item.getAction() == 7 ? item : report;
        }
        assertEquals("ad shown", report.getMsg());
        MemoryDatabase.closeRealm(realm);

        send(new Intent("action_setting"));
        assertEquals(SettingActivity.class.getName(), startedScreen());
        send(new Intent("action_daily_check_in"));
        assertEquals(DailyCheckInActivity.class.getName(), startedScreen());

        PrefsUtils.putString(app, "key_memory_curve", "2");
        send(new Intent("action_memory_curve"));
        assertEquals("2", ReviewScheduler.algorithmVersion);
        // the next start of the app keeps the chosen curve
        ReviewScheduler.algorithmVersion = "1";
        MyApplication restarted = new MyApplication();
        // attachBaseContext has to come before onCreate, which needs a context to work with.
        restarted.attachBaseContext(app.getBaseContext());
        restarted.onCreate();
        assertEquals("2", ReviewScheduler.algorithmVersion);
    }
}
