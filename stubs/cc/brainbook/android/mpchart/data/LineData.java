// Stand-in for the chart library's LineData (cc.brainbook.android.mpchart).
package cc.brainbook.android.mpchart.data;

import java.util.List;

import cc.brainbook.android.mpchart.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<ILineDataSet> {
    public LineData(List<ILineDataSet> dataSets) {
        super(dataSets);
    }
}
