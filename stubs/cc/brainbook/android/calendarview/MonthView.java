// Stand-in for the maker's MonthView (cc.brainbook.android.calendarview): lays out a whole month
// in weeks (days of the months before and after are disabled); a subclass draws each cell through
// the hooks below, in this order: drawExtras (selected day), drawProgressRing (day with a
// scheme; fillPaint then carries a light tint of the scheme colour), drawDayText.
package cc.brainbook.android.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import calendar.Day;

public abstract class MonthView extends DayGridView {
    public Paint normalPaint;

    public MonthView(Context context) {
        super(context);
        normalPaint = textPaint(0xFF212121);
        fillPaint.setColor(0x3340DB25);
    }

    /** Called when the view gets a new month to show. */
    public abstract void onReset();

    /** Called when the cell size is known or changes. */
    public abstract void updateRadius();

    public abstract void drawProgressRing(Canvas canvas, Day day, int x, int y);

    public abstract void drawExtras(Canvas canvas, int x, int y);

    public abstract void drawDayText(Canvas canvas, Day day, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    void onNewDays() {
        onReset();
    }

    @Override
    void onCellSizeChanged() {
        updateRadius();
    }

    @Override
    void drawCell(Canvas canvas, Day day, int x, int y, boolean hasScheme, boolean isSelected) {
        if (isSelected) {
            drawExtras(canvas, x, y);
        }
        if (hasScheme) {
            if (day.schemeColor != 0) {
                fillPaint.setColor((day.schemeColor & 0x00FFFFFF) | 0x33000000);
            }
            drawProgressRing(canvas, day, x, y);
        }
        drawDayText(canvas, day, x, y, hasScheme, isSelected);
    }

    static int opaque(int color) {
        return Color.alpha(color) == 0 ? color | 0xFF000000 : color;
    }
}
