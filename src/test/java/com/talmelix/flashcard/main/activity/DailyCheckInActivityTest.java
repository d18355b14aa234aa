/*
 * Drives the daily check-in screen under Robolectric. Each test first writes a last check-in date,
 * and sometimes a coin count, into preferences, then builds the activity through its lifecycle.
 * The quiz tests then play the game: they read each new number off the arc progress bar, click
 * digit buttons, and move the main looper's clock forward so the screen's delayed steps can run.
 * The assertions cover the stored dates, the coin totals, the toast for missed days, and that an
 * ad show callback appears once level two begins.
 */
package com.talmelix.flashcard.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ads.mediation.AdManager;

import app.checkin.CheckInManager;
import app.util.PrefsUtils;

import cc.brainbook.android.colorarcprogressbar.ColorArcProgressBar;

import com.talmelix.flashcard.maker.memory.reminder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DailyCheckInActivityTest {
    /**
     * Indexed by digit value, so DIGIT_BUTTONS[7] is the button for 7; answerQuiz relies on this
     * to press a number directly.
     */
    private static final int[] DIGIT_BUTTONS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3,
            R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
    /**
     * Preference keys for the last and next check-in dates, stored as yyyy-MM-dd text so they
     * compare equal to what daysAgo returns.
     */
    private static final String LAST = "key_user_last_check_in_date_string";
    private static final String NEXT = "key_user_next_check_in_date_string";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * daysAgo(0) is today and daysAgo(1) is yesterday, both in local time.
     */
    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add crosses month and year boundaries, so 1 March minus one day gives the last
        // day of February.
        day.add(Calendar.DAY_OF_MONTH, -days);
        // Locale.ENGLISH keeps the digits ASCII, whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    private static void idleUntil(View view) {
        // Advances the clock in 100 ms steps, at most 300 times, which is 30 s of simulated time,
        // and stops as soon as the view shows.
        for (int i = 0; i < 300 && view.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Fails the test here if the view never became visible within that time.
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Answers each question of the open quiz, right or wrong, until the quiz or the session ends. */
    private static void answerQuiz(DailyCheckInActivity activity, List<Integer> numbers, boolean right) {
        View quiz = activity.findViewById(R.id.ll_quiz);
        ViewGroup cells = activity.findViewById(R.id.container_quiz);
        // The loop stops when the quiz hides between rounds or when the session finishes the
        // activity.
        while (quiz.getVisibility() == View.VISIBLE && !activity.isFinishing()) {
            int asked = 0;
            // The first cell still showing "?" is the question being asked; its index is also the
            // index of that number in the list.
            while (!"?".contentEquals(((TextView) cells.getChildAt(asked)).getText())) {
                asked++;
            }
            int number = numbers.get(asked);
            // A wrong answer presses the next digit instead, wrapping 9 to 0, so it never equals
            // the asked number.
            activity.findViewById(DIGIT_BUTTONS[right ? number : (number + 1) % 10]).performClick();
            // 3.1 s of simulated time lets the screen's delayed steps after an answer run before
            // the next cell is checked.
            ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void checkInRecordsTodayAndAddsTheCoinsWonInTheQuiz() {
        // A check-in yesterday means no day was missed, so no coins are lost at start and the
        // balance stays 5.
        PrefsUtils.putString(app, LAST, daysAgo(1));
        PrefsUtils.putInt(app, "key_user_coin_count", 5);
        ActivityController<DailyCheckInActivity> controller =
                Robolectric.buildActivity(DailyCheckInActivity.class).setup();
        DailyCheckInActivity activity = controller.get();
        // By the end of setup, the activity has already written today as the last check-in and
        // moved the earlier date to the next-date key.
        assertEquals(daysAgo(0), PrefsUtils.getString(app, LAST, null));
        assertEquals(daysAgo(1), PrefsUtils.getString(app, NEXT, null));
        assertEquals(5, CheckInManager.getCoinCount(app));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ColorArcProgressBar bar = activity.findViewById(R.id.cap_color_arc_progressbar);
        View quiz = activity.findViewById(R.id.ll_quiz);
        // Level 1 shows one new number (left on the arc) before each quiz; every number shown so
        // far is asked. Answer right until coins are won, then wrong, which ends the session.
        List<Integer> numbers = new ArrayList<>();
        // Running total of the numbers from every quiz answered right, which is what the session
        // is expected to pay out.
        int won = 0;
        while (!activity.isFinishing()) {
            idleUntil(quiz);
            // The arc's progress value is the newly shown number; rounding it turns the float into
            // the digit to press.
            numbers.add(Math.round(bar.getProgressValue()));
            // The first quiz with a nonzero number wins coins and the next one is answered wrong.
            // If every number so far is 0, won stays 0, and the size check stops the right answers
            // after four quizzes.
            boolean right = won == 0 && numbers.size() < 5;
            answerQuiz(activity, numbers, right);
            if (right) {
                for (int number : numbers) {
                    won += number;
                }
            }
        }
        // Pausing runs onPause before the stored coin count is read.
        controller.pause();
        // Expected balance is the starting 5 plus every number from each quiz answered right.
        assertEquals(5 + won, CheckInManager.getCoinCount(app));
        assertTrue(CheckInManager.isUsedToday(app));
        assertTrue(CheckInManager.wasCheckedInYesterday(app));
    }

    @Test
    public void anInterstitialIsAskedForBeforeTheFirstQuizOfLevelTwo() {
        PrefsUtils.putString(app, LAST, daysAgo(1));
        DailyCheckInActivity activity = Robolectric.buildActivity(DailyCheckInActivity.class).setup().get();
        // Clearing the callback first means any non-null value later must come from this session.
        AdManager.getInstance().showCallback = null;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ColorArcProgressBar bar = activity.findViewById(R.id.cap_color_arc_progressbar);
        View quiz = activity.findViewById(R.id.ll_quiz);
        ViewGroup cells = activity.findViewById(R.id.container_quiz);
        // Level 1's five quizzes (one new number each) pass without an ad, all answered right.
        List<Integer> numbers = new ArrayList<>();
        // One number is added per round, so this loop covers the five level-1 rounds.
        while (numbers.size() < 5) {
            idleUntil(quiz);
            // No ad may be requested during level 1.
            assertNull(AdManager.getInstance().showCallback);
            numbers.add(Math.round(bar.getProgressValue()));
            answerQuiz(activity, numbers, true);
        }
        // Level 2 shows two numbers, then asks for the ad before its quiz (round 7).
        idleUntil(quiz);
        // Seven cells means five level-1 numbers plus the two that level 2 has shown.
        assertEquals(7, cells.getChildCount());
        assertNotNull(AdManager.getInstance().showCallback);
    }

    @Test
    public void missedDaysCostCoins() {
        // The last check-in was four days ago, and the balance starts at 100.
        PrefsUtils.putString(app, LAST, daysAgo(4));
        PrefsUtils.putInt(app, "key_user_coin_count", 100);
        Robolectric.buildActivity(DailyCheckInActivity.class).setup();
        // the day after a check-in is free; each further day costs daily_check_in_lost_coins_per_day (10)
        assertEquals(70, CheckInManager.getCoinCount(app));
        // Four days minus the free one leaves 3, and 3 × 10 = 30, so 100 − 30 = 70 remains.
        assertEquals("You have missed 4 days.\nYou lost 30 coins.", ShadowToast.getTextOfLatestToast());
        // Today is recorded as the last check-in even when coins were lost.
        assertEquals(daysAgo(0), PrefsUtils.getString(app, LAST, null));
    }
}
