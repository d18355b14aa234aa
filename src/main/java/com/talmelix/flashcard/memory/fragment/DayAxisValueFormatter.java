package com.talmelix.flashcard.memory.fragment;

import cc.brainbook.android.mpchart.components.AxisBase;
import cc.brainbook.android.mpchart.components.XAxis;
import cc.brainbook.android.mpchart.formatter.ValueFormatter;

/**
 * Labels of the monthly analysis chart. The x values are zero-based day indexes, so the x axis
 * shows the day of the month (index 0 is day 1); the y axes and the data values are whole numbers.
 */
public class DayAxisValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.valueOf((int) value);
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return axis instanceof XAxis ? String.valueOf((int) value + 1) : getFormattedValue(value);
    }
}
