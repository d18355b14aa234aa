/*
 * Tests the home screen opened by AppLaunch.home() under Robolectric. They cover the due counters
 * read from cards in the Realm database, and the screens opened by buttons, counts and menu items,
 * caught through the shadow activity. They also cover reminder scheduling, checked in preferences
 * and the shadow alarm manager, back-key handling with the drawer and the double press to exit,
 * and the cached upgrade offer. Each test writes its preferences or database rows before calling
 * AppLaunch.home(), so the screen reads them when it starts.
 */
package com.talmelix.flashcard.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.database.MemoryDatabase;
import app.util.DateUtils;
import app.util.PrefsUtils;

import cc.brainbook.android.badgeview.QBadgeView;

import com.google.gson.Gson;
import com.talmelix.flashcard.about.activity.AboutActivity;
import com.talmelix.flashcard.activity.CardAddActivity;
import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.activity.CardListActivity;
import com.talmelix.flashcard.activity.DeckListActivity;
import com.talmelix.flashcard.feedback.activity.FeedbackActivity;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.launch.activity.AppLaunch;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.setting.activity.SettingActivity;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the text of the view with that id, which must be a TextView.
     */
    private static String text(GuideActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the class of the activity the click started.
     * getNextStartedActivity takes that intent off the shadow's queue, so each call sees only its
     * own click.
     */
    private static String started(GuideActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /** The title that a tap on a count or its label gives the card list it opens. */
    private static String listTitle(GuideActivity home, int id) {
        home.findViewById(id).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails unless the tap opened the card list.
        assertEquals(CardListActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("key_card_list_title");
    }

    @Test
    public void countersShowTheCardsInTheDatabase() {
        Realm realm = MemoryDatabase.getRealm();
        MemoryDatabase db = MemoryDatabase.getInstance();
        // insertDeck returns the new deck's id, which findDeck turns back into the managed deck
        // row.
        RealmDeckItem deck = db.findDeck(realm, db.insertDeck(realm, 1L, 0, null, "Deck", false, false, 0, 0L, null));
        // Review dates are day indices, so today − 1 is yesterday and today + 2 is the day after
        // tomorrow.
        int today = DateUtils.dayIndex(System.currentTimeMillis());
        // 1 overdue, 2 due today, 3 later today, 4 upcoming, 5 unscheduled
        long id = 100;
        for (int kind = 0; kind < 5; kind++) {
            // Kind k inserts k + 1 cards, so each counter expects a different number, from 1 to 5.
            for (int n = 0; n <= kind; n++) {
                // Each card is inserted first and then reloaded, so its review fields can be
                // changed in a transaction of their own.
                db.insertCard(realm, ++id, "{\"spans\":[],\"text\":\"f\"}", null, 3, deck, "T", null, 0L, 0, true);
                RealmCardItem card = db.findCard(realm, id, false);
                realm.beginTransaction();
                // Kind 0 is yesterday, kind 3 is two days ahead, and the other kinds are today.
                card.setReviewDate(kind == 0 ? today - 1 : kind == 3 ? today + 2 : today);
                // 86_399_999 ms is the last millisecond of a day (24 × 3600 × 1000 − 1), which
                // puts kind 2 later today; the others sit at the start of the day, already past.
                card.setReviewTime(kind == 2 ? 86_399_999 : 0);
                if (kind == 4) {
                    // A date factor of 0 is how kind 4 is marked as unscheduled.
                    card.setReviewDateFactor(0);
                }
                realm.commitTransaction();
            }
        }
        // The Realm is closed before the home screen starts and opens its own.
        MemoryDatabase.closeRealm(realm);

        GuideActivity home = AppLaunch.home();
        assertEquals("1", text(home, R.id.tv_before_today));
        assertEquals("2", text(home, R.id.tv_today_past));
        assertEquals("3", text(home, R.id.tv_today_future));
        assertEquals("4", text(home, R.id.tv_after_today));
        assertEquals("5", text(home, R.id.tv_unscheduled));
        // overdue cards put a badge on their label
        boolean badge = false;
        // The badge view is attached as a direct child of the window's decor view, so only those
        // children are searched.
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            badge |= decor.getChildAt(i) instanceof QBadgeView;
        }
        assertTrue(badge);
    }

    @Test
    public void eachButtonMenuItemAndCountOpensItsScreen() {
        GuideActivity home = AppLaunch.home();
        assertEquals(CardAddActivity.class.getName(), started(home, R.id.btn_add_flashcard));
        assertEquals(DeckListActivity.class.getName(), started(home, R.id.btn_deck_list));
        assertEquals(MainActivity.class.getName(), started(home, R.id.btn_advance));
        assertEquals(StatisticsActivity.class.getName(), started(home, R.id.btn_statistics));
        assertEquals(StoreActivity.class.getName(), started(home, R.id.btn_store));
        assertEquals(GameActivity.class.getName(), started(home, R.id.btn_game));
        assertEquals(DailyCheckInActivity.class.getName(), started(home, R.id.ll_daily_check_in));
        // The camera button opens the card editor with an action rather than a separate screen.
        home.findViewById(R.id.fab_add_item_with_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CardEditActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("action_add_item_with_camera", camera.getAction());
        // Both the label and the count itself open the card list, and each passes the title of its
        // group.
        assertEquals("Later today", listTitle(home, R.id.label_today_future));
        assertEquals("Unscheduled", listTitle(home, R.id.tv_unscheduled));

        // clickMenuItem runs the options-item handling as a real menu selection would.
        shadowOf(home).clickMenuItem(R.id.main_menu_item_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.main_menu_item_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.main_menu_item_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.main_menu_item_help);
        // The help item opens a link as the intent's data instead of naming an activity class.
        assertEquals("https://flashcards.example/flashcard/help", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void remindLaterSchedulesTheReminderInMinutesOrAtAChosenTime() {
        // a reminder interval of 5 minutes: the time picker opens at its first step
        PrefsUtils.putString(app, "key_reminder_interval", "300000");
        GuideActivity home = AppLaunch.home();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));

        // Taken before the click, this gives the lower bound for the scheduled time.
        long before = System.currentTimeMillis();
        home.findViewById(R.id.fam_remind_later_15).performClick();
        long windowStart = PrefsUtils.getLong(app, "key_window_start_millis");
        // The scheduled start must be 15 minutes after some moment between before and now.
        assertTrue(windowStart >= before + 15 * 60_000 && windowStart <= System.currentTimeMillis() + 15 * 60_000);
        // The alarm fires at exactly the stored window start.
        assertEquals(windowStart, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // Choosing a later reminder also turns reminders on.
        assertTrue(PrefsUtils.getBoolean(app, "key_enable_reminder", false));
        // The reminder label ends with the scheduled time, formatted by the same helper.
        assertTrue(text(home, R.id.tv_reminder_time).endsWith(DateUtils.formatTime(windowStart)));

        PrefsUtils.putLong(app, "key_window_start_millis", System.currentTimeMillis() + 5 * 60_000);
        home.findViewById(R.id.fam_remind_later_time).performClick();
        // Accepting the picker without changes keeps the time it opened with.
        AlertDialog dialog = AppLaunch.showingDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLaunch.idle();
        long tenMinutes = 10 * 60_000;
        // Integer division rounds down to the last mark, and adding one step gives the next. For
        // example, 12:34:56 becomes 12:40:00, and a time exactly on 12:40:00.000 becomes 12:50:00.
        long chosen = (before / tenMinutes + 1) * tenMinutes;
        // the next ten-minute mark, unless one passed while the test ran
        long scheduled = PrefsUtils.getLong(app, "key_window_start_millis");
        // Each accepted value is within 1 s of that mark or of the mark one step later.
        assertTrue(Math.abs(scheduled - chosen) < 1000 || Math.abs(scheduled - chosen - tenMinutes) < 1000);
        assertEquals(scheduled, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    /**
     * Sends a full back press, key down then key up, and idles the looper so the screen's reaction
     * can run.
     */
    private static void back(GuideActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppLaunch.idle();
    }

    @Test
    public void backClosesAnOpenDrawerAndTwiceExits() {
        GuideActivity home = AppLaunch.home();
        DrawerLayout drawer = home.findViewById(R.id.dl_drawer_layout);
        // The drawer opens without animation, so it is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        List<Integer> states = new ArrayList<>();
        // The listener is added after opening, so it records only the state changes caused by
        // back.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                states.add(newState);
            }
        });
        back(home);
        // the drawer slides shut (the slide itself needs frames that are not drawn here)
        assertEquals(List.of(DrawerLayout.STATE_SETTLING), states);
        assertFalse(home.isFinishing());
        assertFalse(ShadowToast.showedToast("Press back again to exit"));
        // The drawer is shut at once, so the next back press reaches the exit logic.
        drawer.closeDrawer(GravityCompat.START, false);

        // The first back press with the drawer closed only warns with the toast.
        back(home);
        assertTrue(ShadowToast.showedToast("Press back again to exit"));
        assertFalse(home.isFinishing());
        // The second back press finishes the activity.
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void cachedUpgradeIsOfferedUntilIgnoredAndAnInstalledForcedOneNoLongerExits() {
        // A cached offer for version 2 is stored before the home screen starts.
        PrefsUtils.putObject(app, "key_upgrade_info", new Gson().fromJson("{\"version_code\":2,\"version_name\":\"2.0\","
                + "\"version_desc\":\"Faster\",\"apk_file_url\":\"flashcards.example/app.apk\"}", UpgradeInfo.class));
        AppLaunch.home();
        AlertDialog dialog = AppLaunch.showingDialog();
        // The dialog title includes the offered version name.
        assertTrue(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString().contains("2.0"));
        // The neutral button ignores this version, and its version code is stored.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppLaunch.idle();
        assertEquals(2, PrefsUtils.getInt(app, "key_app_ignore_version", 0));
        // Starting again shows no dialog, because version 2 is now ignored.
        AppLaunch.home();
        assertNull(AppLaunch.showingDialog());

        // the forced upgrade to version 1 is installed: the flag goes and the app stays
        PrefsUtils.putObject(app, "key_upgrade_info", new Gson().fromJson("{\"version_code\":1,\"is_constraint\":true}", UpgradeInfo.class));
        // Marks that a forced upgrade is pending, with a required version of 1.
        PrefsUtils.putBoolean(app, "key_app_is_constrain", true);
        AppLaunch.home();
        // At start, the screen clears the pending flag for the forced upgrade.
        assertFalse(PrefsUtils.getBoolean(app, "key_app_is_constrain", true));
        // ShadowProcess records kill requests, so this checks that the app was not killed.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
