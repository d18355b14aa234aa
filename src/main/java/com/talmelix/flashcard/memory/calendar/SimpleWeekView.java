/*
 * Paints a one-row week of circles centred in each cell at half the cell height, with day numbers
 * whose paint depends on the selection, scheme and disabled flags. updateCircleRadius sets
 * circleRadius and strokePaint's style, and both circle methods rely on these.
 */
package com.talmelix.flashcard.memory.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import cc.brainbook.android.calendarview.WeekView;

import calendar.Day;

/**
 * simple week view
 */
public class SimpleWeekView extends WeekView {
    public int circleRadius;

    public SimpleWeekView(Context context) {
        super(context);
    }

    @Override
    public final void updateCircleRadius() {
        // For example, cells 90 by 60 give 60 / 5 = 12, times 2 = 24.
        circleRadius = Math.min(cellWidth, cellHeight) / 5 * 2;
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void drawStrokeCircle(Canvas canvas, Day day, int cx) {
        int cellWidthHalf = cellWidth / 2;

        int cy = cellHeight / 2;
        int x = cx + cellWidthHalf;
        canvas.drawCircle(x, cy, circleRadius, strokePaint);
    }

    @Override
    public final boolean drawFillCircle(Canvas canvas, int cx) {
        int cellWidthHalf = cellWidth / 2;

        int cy = cellHeight / 2;
        int x = cx + cellWidthHalf;
        canvas.drawCircle(x, cy, circleRadius, fillPaint);
        return false;
    }

    @Override
    public final void drawDayText(Canvas canvas, Day day, int cx, boolean hasScheme, boolean isSelected) {
        // The baseline is not offset by a row position, unlike in the month view.
        float textBaseLine = this.textBaseline;
        int cellWidthHalf = cellWidth / 2;

        // Selection takes priority over scheme and disabled state, so a selected day always uses
        // headerPaint, even when it is disabled.
        if (isSelected) {
            String text = String.valueOf(day.number);
            canvas.drawText(text, cx + cellWidthHalf, textBaseLine, headerPaint);
        } else {
            Paint paint;
            String text;
            if (hasScheme) {
                paint = !day.disabled ? selectedPaint : disabledPaint;

                text = String.valueOf(day.number);
                canvas.drawText(text, cx + cellWidthHalf, textBaseLine, paint);
            } else {
                paint = !day.disabled ? todayPaint : disabledPaint;

                text = String.valueOf(day.number);
                canvas.drawText(text, cx + cellWidthHalf, textBaseLine, paint);
            }
        }
    }
}
