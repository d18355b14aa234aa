// Stand-in for the chart library's IDataSet (cc.brainbook.android.mpchart): a labelled list of
// entries drawn in one colour against one y axis.
package cc.brainbook.android.mpchart.interfaces.datasets;

import android.graphics.DashPathEffect;

import cc.brainbook.android.mpchart.components.YAxis;
import cc.brainbook.android.mpchart.data.Entry;
import cc.brainbook.android.mpchart.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    int getColor();

    YAxis.AxisDependency getAxisDependency();

    void setValueFormatter(ValueFormatter formatter);

    ValueFormatter getValueFormatter();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    /** legend form size and line; NaN / null: the legend's own */
    float getFormSize();

    float getFormLineWidth();

    DashPathEffect getFormLineDashEffect();
}
