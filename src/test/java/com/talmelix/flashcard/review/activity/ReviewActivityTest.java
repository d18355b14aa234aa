/*
 * Drives the review screen with cards in the default deck. Grading walks through each card due
 * today and then closes the screen; the remind-later controls schedule an alarm on the activity's
 * own AlarmManager. setUp moves the default zone so local time is noon, which keeps "today" and
 * "tomorrow" fixed while a test runs, and turns the tour-guide preference off. The controller
 * field holds the last started activity so a test can pause, resume or destroy it.
 */
package com.talmelix.flashcard.review.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.database.MemoryDatabase;
import app.util.DateUtils;
import app.util.PrefsUtils;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmLogItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private Realm realm;
    private ActivityController<ReviewActivity> controller;

    @Before
    public void setUp() {
        // a zone where it is noon now, so a same-day step never crosses midnight
        long now = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - now), "noon"));
        realm = MemoryDatabase.getRealm();
        PrefsUtils.putBoolean(context, "key_show_tour_guide", false);
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
        TimeZone.setDefault(zone);
    }

    private long addCard(long id, String front) {
        return MemoryDatabase.getInstance().insertCard(realm, id, front, "back of " + front, 3,
                MemoryDatabase.getInstance().getDefaultDeck(realm, context), "", "", 0, 0, true);
    }

    private ReviewActivity start(long itemId) {
        // Opens on that card with a reminder time of 0 and the ringtone off.
        Intent intent = new Intent(context, ReviewActivity.class)
                .putExtra("key_item_id", itemId).putExtra("key_reminder_set_millis", 0L)
                .putExtra(ReviewActivity.KEY_IS_RINGTONE, false);
        controller = Robolectric.buildActivity(ReviewActivity.class, intent);
        return controller.setup().get();
    }

    private String front(ReviewActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_front)).getText().toString();
    }

    @Test
    public void gradesEachDueCardThenSaysTheDayIsDone() {
        long first = addCard(1, "first");
        long second = addCard(2, "second");
        ReviewActivity activity = start(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first", front(activity));

        ((RatingBar) activity.findViewById(R.id.rb_importance)).setRating(5);
        assertEquals(5, MemoryDatabase.getInstance().findCard(realm, first, false).getImportance());
        // Flipping moves the pager to page 1, the back side.
        activity.findViewById(R.id.iv_flip_side).performClick();
        assertEquals(1, activity.mViewPager.getCurrentItem());

        // Grade 4 on the first card sets its next review to tomorrow, logs evaluation 100, reports
        // the one card still due and loads the second card in the same activity.
        activity.findViewById(R.id.fab_evaluate_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int today = DateUtils.dayIndex(System.currentTimeMillis());
        RealmCardItem card = MemoryDatabase.getInstance().findCard(realm, first, false);
        assertEquals(today + 1, card.getReviewDate());
        assertEquals("1 cards left to review today", ShadowToast.getTextOfLatestToast());
        assertEquals(second, activity.mItemId);
        assertEquals("second", front(activity));

        // Grading the last due card ends the session: the screen finishes and both grades are in
        // the log.
        activity.findViewById(R.id.fab_evaluate_4).performClick();
        assertEquals("All of today's reviews are done", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(2, realm.where(RealmLogItem.class).equalTo("evaluation", 100).count());
    }

    /** The activity's own AlarmManager: each context's instance keeps its alarms in Robolectric. */
    private static long nextAlarm(Context owner) {
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(owner.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // 0 when no alarm is pending.
        return alarm == null ? 0 : alarm.getTriggerAtMs();
    }

    @Test
    public void remindLaterSchedulesTheReminderThatTheScreenKeepsWhenItCloses() {
        // Reminders start off, so the check below shows that a picked time turns them on.
        PrefsUtils.putBoolean(context, "key_enable_reminder", false);
        ReviewActivity activity = start(addCard(1, "first"));

        // a time picked in the dialog, at once: the stored interval (1 h) from now, on a 10-minute step
        activity.findViewById(R.id.fam_remind_later_time).performClick();
        // Now is read before confirming. With the 1-hour interval moved onto a 10-minute step, the
        // alarm lands after now + 50 min and no later than an hour plus a second of slack.
        long now = System.currentTimeMillis();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long at = nextAlarm(activity);
        assertTrue(at > now + 50 * 60000L && at <= now + 60 * 60000L + 1000);
        assertTrue(PrefsUtils.getBoolean(context, "key_enable_reminder", false));
        assertTrue(activity.isFinishing());

        activity = start(addCard(2, "second"));
        activity.findViewById(R.id.fam_remind_later_15).performClick();
        now = System.currentTimeMillis();
        // The 15-minute choice is read only after destroy, so it is the alarm the closing screen
        // left set.
        controller.pause().stop().destroy();
        assertTrue(Math.abs(nextAlarm(activity) - (now + 15 * 60000L)) < 1000);

        // left without a choice, the default reminder is set; it is cancelled while the screen shows
        activity = start(addCard(3, "third"));
        controller.pause();
        assertTrue(Math.abs(nextAlarm(activity) - (System.currentTimeMillis() + 3600000L)) < 1000);
        // Resuming cancels it, so nextAlarm reads 0.
        controller.resume();
        assertEquals(0, nextAlarm(activity));
    }
}
