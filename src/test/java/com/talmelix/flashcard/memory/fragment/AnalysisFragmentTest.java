/*
 * Seeds review logs into Realm, opens the statistics screen on its analysis tab and checks the
 * month chart, the month's log list and the calendar against them. The helpers drive the calendar
 * as a user would: arrow clicks change the month and touches at a cell's center select a day. The
 * main looper is idled after each so the page can redraw. Chart lines are read as "dayIndex:value"
 * strings, where day 1 of the month is index 0, and log titles are read from the rows the list has
 * laid out. tearDown restores the default time zone because one test switches to Berlin.
 */
package com.talmelix.flashcard.memory.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.MemoryDatabase;

import calendar.Day;

import cc.brainbook.android.calendarview.CalendarView;
import cc.brainbook.android.calendarview.MonthView;
import cc.brainbook.android.mpchart.charts.LineChart;
import cc.brainbook.android.mpchart.data.Entry;
import cc.brainbook.android.mpchart.interfaces.datasets.ILineDataSet;

import com.talmelix.flashcard.item.RealmLogItem;
import com.talmelix.flashcard.main.activity.StatisticsActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AnalysisFragmentTest {
    private final TimeZone timeZone = TimeZone.getDefault();
    private Realm realm;
    private View page;

    @Before
    public void setUp() {
        realm = MemoryDatabase.getRealm();
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
        TimeZone.setDefault(timeZone);
    }

    /** A review logged at that local time, as the review screen writes it. */
    private void log(long id, Calendar when, String title, int evaluation, int dateFact, int dateCount) {
        RealmLogItem item = new RealmLogItem();
        item.setLogId(id);
        item.setTimestamp(when.getTimeInMillis());
        item.setTitle(title);
        item.setDeckName("Verbs");
        item.setEvaluation(evaluation);
        item.setReviewDateFact(dateFact);
        item.setReviewDateCount(dateCount);
        // The time factor is half the date factor (120 gives 60) with a count of 1, so every log
        // also carries a value for the time-factor line.
        item.setReviewTimeFact(dateFact / 2);
        item.setReviewTimeCount(1);
        // The write goes inside a transaction; copyToRealmOrUpdate replaces an existing entry with
        // the same primary key instead of adding a second one.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(item);
        realm.commitTransaction();
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time, so seconds and milliseconds are zero and only the given
        // fields set the instant; month is zero-based like Calendar.MONTH.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    /** Opens the statistics screen on its analysis tab. */
    private void openAnalysis() {
        // setup() takes the activity through create, start and resume. The pager then jumps to
        // page 1 without animation, and idling lets the analysis page build. The page is taken as
        // the chart's parent so that later lookups stay inside this tab.
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_view_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        page = (View) activity.findViewById(R.id.chart).getParent();
    }

    private CalendarView calendarView() {
        return page.findViewById(R.id.calendar_view);
    }

    /** The calendar's "<" (-1) or ">" (+1) arrow, pressed until the calendar shows that month. */
    private void showMonth(int year, int month) {
        // Child 0 of the calendar header is the previous-month arrow and child 2 the next-month
        // arrow.
        ViewGroup header = (ViewGroup) calendarView().getChildAt(0);
        while (true) {
            Day shown = calendarView().getSelectedCalendar();
            // Months apart; shown.month is one-based, hence month + 1. Target March (2) of the
            // same year while May (5) is shown gives 0 + 2 + 1 - 5 = -2, so "<" is pressed and the
            // shown month re-read until diff reaches 0.
            int diff = (year - shown.year) * 12 + month + 1 - shown.month;
            if (diff == 0) {
                break;
            }
            header.getChildAt(diff < 0 ? 0 : 2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps that day of the shown month in the calendar's month grid. */
    private void tapDay(int day) {
        ViewGroup body = (ViewGroup) calendarView().getChildAt(2);
        MonthView monthView = (MonthView) body.getChildAt(0);
        Day shown = calendarView().getSelectedCalendar();
        // The shown month is one-based, so 1 is subtracted to build the first of the month for
        // Calendar.
        Calendar first = at(shown.year, shown.month - 1, 1, 0, 0);
        // Counts cells from the grid's top-left: the weekday offset of the 1st from the first day
        // of week, plus day - 1. With weeks starting Sunday and the 1st on a Wednesday, the offset
        // is (4 - 1 + 7) % 7 = 3, so day 2 sits at index 4, column 4, row 0.
        int index = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day - 1;
        // Center of that cell in MonthView pixels: column from index % 7, row from index / 7.
        float x = (index % 7 + 0.5f) * monthView.cellWidth;
        float y = (index / 7 + 0.5f) * monthView.cellHeight;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap.
        monthView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        monthView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The points of chart line n (0 evaluation, 1 review date count, 2 reviews, 3 date factor, 4 time factor). */
    private List<String> points(int n) {
        ILineDataSet set = ((LineChart) page.findViewById(R.id.chart)).getData().getDataSets().get(n);
        List<String> points = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            // X is truncated to an int so that points compare as text such as "1:75.0".
            points.add((int) entry.getX() + ":" + entry.getY());
        }
        return points;
    }

    private List<String> logTitles() {
        RecyclerView list = page.findViewById(R.id.rv_recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title_plus_datetime)).getText().toString());
        }
        return titles;
    }

    @Test
    public void showsTheMonthsReviewsPerDayAndMovesBetweenMonths() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        // Day 2 gets two reviews (evaluations 100 and 50, date factors 120 and 80, date counts 3
        // and 1), day 5 gets one, and one more goes into the previous month.
        log(1, at(year, month, 2, 9, 0), "first", 100, 120, 3);
        log(2, at(year, month, 2, 21, 0), "second", 50, 80, 1);
        log(3, at(year, month, 5, 10, 0), "third", 1, 100, 2);
        // Stepping back from the 1st keeps the day valid in every month and rolls January over to
        // December of the year before.
        Calendar lastMonth = at(year, month, 1, 0, 0);
        lastMonth.add(Calendar.MONTH, -1);
        log(4, at(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 10, 8, 0), "earlier", 100, 150, 4);

        // The current month shows first. Per review day, evaluations are averaged ((100 + 50) / 2
        // = 75), date counts summed (3 + 1 = 4), reviews counted (2) and date factors averaged
        // ((120 + 80) / 2 = 100).
        openAnalysis();

        // x is the day index (day 2 is 1); days without reviews have no point
        assertEquals(List.of("1:75.0", "4:1.0"), points(0));
        assertEquals(List.of("1:4.0", "4:2.0"), points(1));
        assertEquals(List.of("1:2.0", "4:1.0"), points(2));
        assertEquals(List.of("1:100.0", "4:100.0"), points(3));
        // the month's log, newest first
        assertEquals(List.of("third", "second", "first"), logTitles());

        // the day chosen in the calendar carries its number of reviews
        tapDay(2);
        // progress is the day's review count as text, and day 3, which has no reviews, has none.
        // Selecting a day leaves the month's log list unchanged.
        assertEquals("2", calendarView().getSelectedCalendar().progress);
        assertEquals(List.of("third", "second", "first"), logTitles());
        tapDay(3);
        assertEquals(null, calendarView().getSelectedCalendar().progress);

        // The earlier review on the 10th is index 9; the chart and the list now hold that month
        // only.
        showMonth(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH));
        assertEquals(List.of("9:100.0"), points(0));
        assertEquals(List.of("earlier"), logTitles());

        // Coming back computes the current month again from the same logs.
        showMonth(year, month);
        assertEquals(List.of("1:2.0", "4:1.0"), points(2));
        assertEquals(List.of("third", "second", "first"), logTitles());
    }

    @Test
    public void daysAreCalendarDaysInMonthsWithADaylightSavingChange() {
        // Berlin has a 25-hour day in October and a 23-hour day in March. Splitting a month into
        // fixed 24-hour spans from its 1st would push the October 31 23:30 review past index 30.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Calendar today = Calendar.getInstance();
        // the latest March and October up to now: clocks go forward on March's last Sunday, back
        // on October's
        int march = today.get(Calendar.MONTH) >= Calendar.MARCH ? today.get(Calendar.YEAR) : today.get(Calendar.YEAR) - 1;
        int october = today.get(Calendar.MONTH) >= Calendar.OCTOBER ? today.get(Calendar.YEAR) : today.get(Calendar.YEAR) - 1;
        log(1, at(march, Calendar.MARCH, 31, 12, 0), "spring", 100, 100, 1);
        log(2, at(october, Calendar.OCTOBER, 31, 23, 30), "autumn late", 100, 100, 1);
        log(3, at(october, Calendar.OCTOBER, 27, 23, 30), "autumn", 100, 100, 1);

        openAnalysis();

        showMonth(october, Calendar.OCTOBER);
        // October 27 and 31 are indexes 26 and 30, and 31 days give an x-axis maximum of 30.
        assertEquals(List.of("26:1.0", "30:1.0"), points(2));
        assertEquals(30f, ((LineChart) page.findViewById(R.id.chart)).getXAxis().mAxisMaximum, 0f);
        // Day 31, past the clock change, still finds its single review.
        tapDay(31);
        assertEquals("1", calendarView().getSelectedCalendar().progress);

        showMonth(march, Calendar.MARCH);
        // March 31 at noon, after the clocks went forward, is index 30.
        assertEquals(List.of("30:1.0"), points(2));
        assertEquals(30f, ((LineChart) page.findViewById(R.id.chart)).getXAxis().mAxisMaximum, 0f);
        assertEquals(List.of("spring"), logTitles());
    }
}
