/*
 * Calls the reminder and boot receivers directly and checks what they leave in Robolectric: the
 * next alarm on the application's AlarmManager, notification 10 with its intents, and the next
 * started activity. A plain alarm with a due card posts a high-importance notification whose tap
 * and full-screen intents open ReviewActivity on that card. It also sets the next alarm an hour
 * out and opens the review with the alarm's set time passed through. Click, delete and
 * reminders-off intents take other paths. Cards due on earlier days are moved to today on an
 * executor before the review starts.
 */
package com.talmelix.flashcard.review.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import app.concurrent.ToastManager;
import app.database.MemoryDatabase;
import app.util.DateUtils;
import app.util.PrefsUtils;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.review.activity.ReviewActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    private Realm realm;

    @Before
    public void setUp() {
        // Clears the shared toast singleton so no test inherits another test's instance.
        ToastManager.instance = null;
        realm = MemoryDatabase.getRealm();
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    private long addDueCard(long id) {
        return MemoryDatabase.getInstance().insertCard(realm, id, "front", "back", 3,
                MemoryDatabase.getInstance().getDefaultDeck(realm, context), "", "", 0, 0, true);
    }

    private long nextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        return alarm == null ? 0 : alarm.getTriggerAtMs();
    }

    private void assertReviewStarted(long itemId, long setMillis) {
        // getNextStartedActivity consumes the intent, so each call checks the next activity
        // started.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(itemId, started.getLongExtra("key_item_id", -1));
        assertEquals(setMillis, started.getLongExtra("key_reminder_set_millis", -1));
    }

    private static Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void alarmWithADueCardPostsTheReminderSetsTheNextOneAndOpensTheReview() {
        long id = addDueCard(7);
        new ReminderReceiver().onReceive(context,
                new Intent(context, ReminderReceiver.class).putExtra("key_reminder_set_millis", 123L));

        // One hour out, within a second of the time read here.
        assertTrue(Math.abs(nextAlarm() - (System.currentTimeMillis() + 3600000L)) < 1000);
        Notification notification = shadowOf(notificationManager).getNotification(10);
        assertEquals("reminder_notification_channel_id", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notificationManager.getNotificationChannel(notification.getChannelId()).getImportance());
        // tapping it, or the full-screen path on a locked device, opens the review of that card
        for (PendingIntent pendingIntent : new PendingIntent[]{notification.contentIntent, notification.fullScreenIntent}) {
            assertTrue(shadowOf(pendingIntent).isActivityIntent());
            assertEquals(ReviewActivity.class.getName(), savedIntent(pendingIntent).getComponent().getClassName());
            assertEquals(id, savedIntent(pendingIntent).getLongExtra("key_item_id", -1));
        }
        // Dismissing the notification sends the delete action, which the third test feeds to this
        // receiver.
        assertEquals("reminder_notification_delete_action", savedIntent(notification.deleteIntent).getAction());
        // The alarm's set time, 123, reaches the review screen unchanged.
        assertReviewStarted(id, 123L);
    }

    @Test
    public void cardsLeftFromEarlierDaysAreQueuedForTodayAndReviewed() throws InterruptedException {
        long id = addDueCard(8);
        RealmCardItem card = MemoryDatabase.getInstance().findCard(realm, id, false);
        int today = DateUtils.dayIndex(System.currentTimeMillis());
        realm.beginTransaction();
        // Two days overdue.
        card.setReviewDate(today - 2);
        realm.commitTransaction();

        new ReminderReceiver().onReceive(context, new Intent(context, ReminderReceiver.class));
        // the queue is built on the executor, the review started on the main thread
        Intent started = null;
        // Polls for up to 50 × 100 ms = 5 s, idling the main looper each time. peek leaves the
        // intent in place for assertReviewStarted to consume.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(context).peekNextStartedActivity();
        }
        assertReviewStarted(id, 0L);
        // The review date has moved from today - 2 to today.
        assertEquals(today, MemoryDatabase.getInstance().findCard(realm, id, false).getReviewDate());
    }

    @Test
    public void tapDismissAndTurnedOffReminders() {
        long id = addDueCard(9);
        // Posts notification 10 so the click can be seen to cancel it.
        notificationManager.notify(10, new Notification());
        new ReminderReceiver().onReceive(context, new Intent("reminder_notification_click_action")
                .putExtra("key_item_id", id).putExtra("key_reminder_set_millis", 5L));
        // The click cancels notification 10 and opens the review with both extras.
        assertNull(shadowOf(notificationManager).getNotification(10));
        assertReviewStarted(id, 5L);

        // Delete sets the next reminder an hour out but opens nothing.
        new ReminderReceiver().onReceive(context, new Intent("reminder_notification_delete_action"));
        assertTrue(Math.abs(nextAlarm() - (System.currentTimeMillis() + 3600000L)) < 1000);
        assertNull(shadowOf(context).getNextStartedActivity());

        // With reminders off, the receiver sets no alarm, leaves the window start at 0 and opens
        // nothing.
        PrefsUtils.putBoolean(context, "key_enable_reminder", false);
        new ReminderReceiver().onReceive(context, new Intent(context, ReminderReceiver.class));
        assertEquals(0, nextAlarm());
        assertEquals(0, PrefsUtils.getLong(context, "key_window_start_millis"));
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void afterBootTheReminderIsSetAgainAndADueCardReviewed() {
        long id = addDueCard(10);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName());
        // declared for the boot broadcast, enabled until the setting turns it off
        assertEquals(BootCompletedReceiver.class.getName(), context.getPackageManager()
                .queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);

        // Boot does what a plain alarm does: it sets the alarm, posts the notification and starts
        // the review.
        new BootCompletedReceiver().onReceive(context, boot);
        assertTrue(Math.abs(nextAlarm() - (System.currentTimeMillis() + 3600000L)) < 1000);
        assertNotNull(shadowOf(notificationManager).getNotification(10));
        assertReviewStarted(id, 0L);
    }
}
