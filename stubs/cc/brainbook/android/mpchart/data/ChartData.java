// Stand-in for the chart library's ChartData (cc.brainbook.android.mpchart): the data sets of a
// chart and their extremes.
package cc.brainbook.android.mpchart.data;

import java.util.ArrayList;
import java.util.List;

import cc.brainbook.android.mpchart.components.YAxis;
import cc.brainbook.android.mpchart.interfaces.datasets.IDataSet;

public class ChartData<T extends IDataSet<? extends Entry>> {
    public final List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /** the set with the most entries, or null when there is none */
    public T getMaxEntryCountSet() {
        T max = null;
        for (T set : mDataSets) {
            if (max == null || set.getEntryCount() > max.getEntryCount()) {
                max = set;
            }
        }
        return max;
    }

    /** smallest x (y when !ofX) over the sets on that axis (null: all sets); NaN without entries */
    public float min(boolean ofX, YAxis.AxisDependency axis) {
        return extreme(ofX, axis, true);
    }

    public float max(boolean ofX, YAxis.AxisDependency axis) {
        return extreme(ofX, axis, false);
    }

    private float extreme(boolean ofX, YAxis.AxisDependency axis, boolean min) {
        float result = Float.NaN;
        for (T set : mDataSets) {
            if (axis != null && set.getAxisDependency() != axis) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = ofX ? e.getX() : e.getY();
                if (Float.isNaN(result) || (min ? v < result : v > result)) {
                    result = v;
                }
            }
        }
        return result;
    }
}
