// Stand-in for the chart library's fill formatter (cc.brainbook.android.mpchart): the value down
// (or up) to which the area under a filled line is filled.
package cc.brainbook.android.mpchart.formatter;

import cc.brainbook.android.mpchart.interfaces.dataprovider.LineDataProvider;
import cc.brainbook.android.mpchart.interfaces.datasets.ILineDataSet;

public interface IFillFormatter {
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
