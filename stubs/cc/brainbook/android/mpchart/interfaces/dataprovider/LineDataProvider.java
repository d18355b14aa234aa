// Stand-in for the chart library's LineDataProvider (cc.brainbook.android.mpchart): the line
// chart as a fill formatter sees it.
package cc.brainbook.android.mpchart.interfaces.dataprovider;

import cc.brainbook.android.mpchart.data.LineData;

public interface LineDataProvider {
    LineData getLineData();
}
