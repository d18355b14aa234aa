/*
 * Draws one day's progress ring on a bare Robolectric canvas and reads back the sweeps of the two
 * arcs the shadow canvas recorded. The first arc is the review count taken as a percentage of a
 * full turn, capped at 360 degrees, and the second is whatever the first leaves of the circle.
 */
package com.talmelix.flashcard.memory.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;

import calendar.Day;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class SimpleMonthViewTest {

    /** The sweeps of the review arc and of the rest of the ring drawn for a day with that many reviews. */
    private static float[] ring(String reviews) {
        SimpleMonthView view = new SimpleMonthView(RuntimeEnvironment.getApplication());
        view.cellWidth = 110;
        view.cellHeight = 110;
        // Recomputes the radius from the 110-pixel cells set just above, before the ring is drawn.
        view.updateRadius();
        Day day = new Day();
        day.progress = reviews;
        Canvas canvas = new Canvas();
        view.drawProgressRing(canvas, day, 0, 0);
        ShadowCanvas shadow = shadowOf(canvas);
        return new float[]{shadow.getDrawnArc(0).sweepAngle, shadow.getDrawnArc(1).sweepAngle};
    }

    @Test
    public void ringIsTheReviewCountAsAPercentageAndFullFromAHundred() {
        // 25 reviews are 25% of 360, a 90-degree arc, which leaves 270. 150 would be 540 degrees
        // but is held at a full ring, which leaves 0.
        assertEquals(90f, ring("25")[0], 0f);
        assertEquals(270f, ring("25")[1], 0f);
        assertEquals(360f, ring("150")[0], 0f);
        assertEquals(0f, ring("150")[1], 0f);
    }
}
