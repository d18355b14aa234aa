/*
 * Draws a day's progress ring in a month cell as a clockwise arc sized from day.progress, over a
 * strip cleared with fillPaint. It also draws each day's number in a paint chosen by the day's
 * flags. updateRadius sets the ring radius from the cell size, and drawProgressRing then reads it.
 */
package com.talmelix.flashcard.memory.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cc.brainbook.android.calendarview.MonthView;

import com.talmelix.flashcard.maker.memory.reminder.R;

import calendar.Day;

/**
 * Simple month view.
 */
public class SimpleMonthView extends MonthView {

    public Paint progressPaint = new Paint();
    public Paint nonProgressPaint = new Paint();
    public int radius;

    public SimpleMonthView(Context context) {
        super(context);

        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2.2 dp rounded to whole pixels, e.g. density 3.0 gives (int)(6.6 + 0.5) =
        // 7.
        progressPaint.setStrokeWidth((int) (2.2f * context.getResources().getDisplayMetrics().density + 0.5f));
        progressPaint.setColor(getResources().getColor(R.color.calendarview_month_view_progress_paint_color));

        nonProgressPaint.setAntiAlias(true);
        nonProgressPaint.setStyle(Paint.Style.STROKE);
        nonProgressPaint.setStrokeWidth((int) (2.2f * context.getResources().getDisplayMetrics().density + 0.5f));
        nonProgressPaint.setColor(getResources().getColor(R.color.calendarview_month_view_none_progress_paint_color));
    }

    @Override
    public final void onReset() {}

    @Override
    public final void updateRadius() {
        // Integer division runs first, e.g. cells 100 by 80 give 80 / 11 = 7, times 4 = 28.
        radius = Math.min(cellWidth, cellHeight) / 11 * 4;
    }

    @Override
    public final void drawProgressRing(Canvas canvas, Day day, int cx, int cy) {
        int cellWidthHalf = cellWidth / 2;
        int cellHeightHalf = cellHeight / 2;

        int x = cx + cellWidthHalf;
        int y = cy + cellHeightHalf;

        // Clears a strip across the full cell width that covers the ring plus 5 pixels above and
        // below.
        canvas.drawRect(cx, y - radius - 5, cx + cellWidth, y + radius + 5, fillPaint);

        // The scheme text is the day's review count, drawn as a percentage of a full ring; 100 or
        // more reviews fill it (more would sweep past 360 degrees and leave a negative remainder).
        double progress = Math.min(100, Integer.parseInt(day.progress));
        // For example, progress 50 gives 180 degrees. A non-numeric progress string makes parseInt
        // throw NumberFormatException.
        int progressDegree = (int) (progress * 3.6);

        int r = radius;
        RectF rectF = new RectF(x - r, y - r, x + r, y + r);
        // Both arcs sweep clockwise, and the first starts at -90, the top of the ring. The second
        // covers the rest of the circle, e.g. starting at 90 and sweeping 180 degrees.
        canvas.drawArc(rectF, -90, progressDegree, false, progressPaint);
        canvas.drawArc(rectF, progressDegree - 90, 360 - progressDegree, false, nonProgressPaint);
    }

    @Override
    public final void drawExtras(Canvas canvas, int cx, int cy) {}

    @Override
    public final void drawDayText(Canvas canvas, Day day, int cx, int cy, boolean hasScheme, boolean isSelected) {
        float textBaseLine = cy + this.textBaseline;
        int cellWidthHalf = cellWidth / 2;

        Paint paint;
        String text;
        // Both branches draw the same number, and only a highlighted day differs: it uses
        // selectedPaint with a scheme and todayPaint without. Disabled days always use
        // disabledPaint.
        if (hasScheme) {
            text = String.valueOf(day.number);

            if (!day.disabled) {
                paint = day.highlighted ? selectedPaint : normalPaint;
            } else {
                paint = disabledPaint;
            }

            canvas.drawText(text, cx + cellWidthHalf, textBaseLine, paint);
        } else {
            text = String.valueOf(day.number);

            if (!day.disabled) {
                paint = day.highlighted ? todayPaint : normalPaint;
            } else {
                paint = disabledPaint;
            }

            canvas.drawText(text, cx + cellWidthHalf, textBaseLine, paint);
        }
    }

}
