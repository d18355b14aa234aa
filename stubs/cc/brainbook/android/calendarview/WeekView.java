// Stand-in for the maker's WeekView (cc.brainbook.android.calendarview): lays out the one week
// that holds the selected day; a subclass draws each cell through the hooks below: drawFillCircle
// for the selected day (its result says whether the scheme is drawn too), drawStrokeCircle for a
// day with a scheme (strokePaint then carries the scheme colour), drawDayText.
package cc.brainbook.android.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import calendar.Day;

public abstract class WeekView extends DayGridView {
    public Paint strokePaint;
    /** text of the selected day, over the fill circle */
    public Paint headerPaint;

    public WeekView(Context context) {
        super(context);
        strokePaint = fillPaint(0xFF40DB25);
        headerPaint = textPaint(Color.WHITE);
        // text of days with a scheme, and (todayPaint) of the other days of the month
        selectedPaint = textPaint(0xFF2E7D32);
        todayPaint = textPaint(0xFF212121);
    }

    /** Called when the cell size is known or changes. */
    public abstract void updateCircleRadius();

    public abstract void drawStrokeCircle(Canvas canvas, Day day, int x);

    public abstract boolean drawFillCircle(Canvas canvas, int x);

    public abstract void drawDayText(Canvas canvas, Day day, int x, boolean hasScheme, boolean isSelected);

    @Override
    void onCellSizeChanged() {
        updateCircleRadius();
    }

    @Override
    void drawCell(Canvas canvas, Day day, int x, int y, boolean hasScheme, boolean isSelected) {
        boolean drawScheme = true;
        if (isSelected) {
            drawScheme = drawFillCircle(canvas, x);
        }
        if (hasScheme && drawScheme) {
            if (day.schemeColor != 0) {
                strokePaint.setColor(MonthView.opaque(day.schemeColor));
            }
            drawStrokeCircle(canvas, day, x);
        }
        drawDayText(canvas, day, x, hasScheme, isSelected);
    }
}
