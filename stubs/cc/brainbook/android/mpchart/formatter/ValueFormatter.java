// Stand-in for the chart library's ValueFormatter (cc.brainbook.android.mpchart): turns axis
// values and data values into label text; by default whole numbers without decimals, others with
// one.
package cc.brainbook.android.mpchart.formatter;

import java.util.Locale;

import cc.brainbook.android.mpchart.components.AxisBase;
import cc.brainbook.android.mpchart.data.Entry;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return format(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getPointLabel(Entry entry) {
        return getFormattedValue(entry.getY());
    }

    public static String format(float value) {
        return value == Math.rint(value) ? String.valueOf(Math.round(value))
                : String.format(Locale.getDefault(), "%.1f", value);
    }
}
