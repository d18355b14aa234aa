// Stand-in for the maker's CalendarView (cc.brainbook.android.calendarview): a header (previous,
// "yyyy-MM" title, next), the weekday names and either the month or the week of the selected day,
// drawn by the MonthView / WeekView subclasses named in app:calendar_month_view and
// app:calendar_week_view. Tapping the title switches between month and week; the arrows move by
// a month or a week. Days carry the scheme marks given to setSchemeDate. Every change of the
// selected day (a tap on a day, or the arrows) is reported to the select listener.
package cc.brainbook.android.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import calendar.Day;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        /** isClick: the user tapped the day (false when the arrows moved the selection). */
        void onCalendarSelect(Day calendar, boolean isClick);
    }

    private final TextView mTitle;
    private final LinearLayout mWeekBar;
    private final MonthView mMonthView;
    private final WeekView mWeekView;
    private final Calendar mSelected = Calendar.getInstance();
    private final Map<String, Day> mSchemes = new HashMap<>();
    private boolean mShowWeek;
    private OnCalendarSelectListener mOnCalendarSelectListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        mMonthView = (MonthView) create(a.getString(R.styleable.CalendarView_calendar_month_view));
        mWeekView = (WeekView) create(a.getString(R.styleable.CalendarView_calendar_week_view));
        a.recycle();

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                move(-1);
            }
        });
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(16);
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowWeek = !mShowWeek;
                refresh();
            }
        });
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                move(1);
            }
        });
        header.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mWeekBar = new LinearLayout(context);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int first = mSelected.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(names[(first - 1 + i) % 7 + 1]);
            mWeekBar.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(mWeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(context);
        for (DayGridView view : new DayGridView[]{mMonthView, mWeekView}) {
            if (view != null) {
                view.calendarView = this;
                body.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    private DayGridView create(String className) {
        if (className == null) {
            return null;
        }
        try {
            return (DayGridView) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            Log.e("CalendarView", "cannot create " + className, e);
            return null;
        }
    }

    public Day getSelectedCalendar() {
        return day(mSelected, false);
    }

    /** Replaces the scheme marks; each value is the mark of the day it names. */
    public void setSchemeDate(Map<String, Day> schemes) {
        mSchemes.clear();
        if (schemes != null) {
            for (Day scheme : schemes.values()) {
                mSchemes.put(scheme.toString(), scheme);
            }
        }
        refresh();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mOnCalendarSelectListener = listener;
    }

    void onDayClicked(Day day) {
        mSelected.set(day.year, day.month - 1, day.number);
        refresh();
        notifySelect(true);
    }

    private void move(int step) {
        mSelected.add(mShowWeek ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, step);
        refresh();
        notifySelect(false);
    }

    private void notifySelect(boolean isClick) {
        if (mOnCalendarSelectListener != null) {
            mOnCalendarSelectListener.onCalendarSelect(getSelectedCalendar(), isClick);
        }
    }

    /** The day of that date, with its scheme mark and its state in the shown month. */
    private Day day(Calendar date, boolean disabled) {
        Day day = new Day();
        day.year = date.get(Calendar.YEAR);
        day.month = date.get(Calendar.MONTH) + 1;
        day.number = date.get(Calendar.DAY_OF_MONTH);
        Day scheme = mSchemes.get(day.toString());
        if (scheme != null) {
            day.progress = scheme.progress;
            day.schemeColor = scheme.schemeColor;
        }
        Calendar today = Calendar.getInstance();
        day.highlighted = day.year == today.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        day.disabled = disabled;
        return day;
    }

    private void refresh() {
        mTitle.setText(String.format(Locale.getDefault(), "%04d-%02d",
                mSelected.get(Calendar.YEAR), mSelected.get(Calendar.MONTH) + 1));
        Day selected = getSelectedCalendar();
        int month = mSelected.get(Calendar.MONTH);

        Calendar cursor = (Calendar) mSelected.clone();
        cursor.set(Calendar.DAY_OF_MONTH, 1);
        backToWeekStart(cursor);
        List<Day> monthDays = new ArrayList<>();
        do {
            for (int i = 0; i < 7; i++) {
                monthDays.add(day(cursor, cursor.get(Calendar.MONTH) != month));
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }
        } while (cursor.get(Calendar.MONTH) == month);

        cursor = (Calendar) mSelected.clone();
        backToWeekStart(cursor);
        List<Day> weekDays = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            weekDays.add(day(cursor, cursor.get(Calendar.MONTH) != month));
            cursor.add(Calendar.DAY_OF_MONTH, 1);
        }

        if (mMonthView != null) {
            mMonthView.setDays(monthDays, selected);
            mMonthView.setVisibility(mShowWeek ? GONE : VISIBLE);
        }
        if (mWeekView != null) {
            mWeekView.setDays(weekDays, selected);
            mWeekView.setVisibility(mShowWeek ? VISIBLE : GONE);
        }
    }

    private static void backToWeekStart(Calendar date) {
        while (date.get(Calendar.DAY_OF_WEEK) != date.getFirstDayOfWeek()) {
            date.add(Calendar.DAY_OF_MONTH, -1);
        }
    }
}
