// Stand-in (cc.brainbook.android.calendarview): what MonthView and WeekView share, a grid of day
// cells 7 wide that CalendarView fills; a tap on a day selects it through CalendarView.
package cc.brainbook.android.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import calendar.Day;

public abstract class DayGridView extends View {
    public int cellWidth;
    public int cellHeight;
    /** baseline of the day text, from the top of a cell */
    public float textBaseline;
    public Paint fillPaint;
    public Paint selectedPaint;
    public Paint todayPaint;
    public Paint disabledPaint;

    final List<Day> days = new ArrayList<>();
    Day selected;
    CalendarView calendarView;
    private final float mDensity;

    public DayGridView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        cellHeight = (int) (48 * mDensity);
        fillPaint = fillPaint(0xFF3F51B5);
        selectedPaint = textPaint(0xFF3F51B5);
        todayPaint = textPaint(0xFFFF4081);
        disabledPaint = textPaint(0xFFBDBDBD);
    }

    final Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    final Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * mDensity);
        return paint;
    }

    /** Shows these days (a multiple of 7) with that one selected. */
    void setDays(List<Day> newDays, Day selectedDay) {
        days.clear();
        days.addAll(newDays);
        selected = selectedDay;
        onNewDays();
        requestLayout();
        invalidate();
    }

    void onNewDays() {
    }

    abstract void onCellSizeChanged();

    abstract void drawCell(Canvas canvas, Day day, int x, int y, boolean hasScheme, boolean isSelected);

    final boolean isSelected(Day day) {
        return selected != null && day.year == selected.year && day.month == selected.month
                && day.number == selected.number;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = Math.max(1, days.size() / 7);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), rows * cellHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellWidth = w / 7;
        Paint.FontMetrics fm = todayPaint.getFontMetrics();
        textBaseline = cellHeight / 2f - (fm.ascent + fm.descent) / 2;
        onCellSizeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < days.size(); i++) {
            Day day = days.get(i);
            drawCell(canvas, day, (i % 7) * cellWidth, (i / 7) * cellHeight, day.progress != null, isSelected(day));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && cellWidth > 0) {
            int column = Math.min(6, (int) (event.getX() / cellWidth));
            int index = (int) (event.getY() / cellHeight) * 7 + column;
            if (index >= 0 && index < days.size() && calendarView != null) {
                calendarView.onDayClicked(days.get(index));
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
