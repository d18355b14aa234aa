// Stand-in for the chart library's ILineDataSet (cc.brainbook.android.mpchart): what the line
// chart reads to draw a set.
package cc.brainbook.android.mpchart.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import cc.brainbook.android.mpchart.data.Entry;
import cc.brainbook.android.mpchart.data.LineDataSet;
import cc.brainbook.android.mpchart.formatter.IFillFormatter;

public interface ILineDataSet extends IDataSet<Entry> {
    LineDataSet.Mode getMode();

    float getCubicIntensity();

    float getLineWidth();

    DashPathEffect getDashPathEffectLine();

    boolean isDrawFilledEnabled();

    IFillFormatter getFillFormatter();

    Drawable getFillDrawable();

    int getFillColor();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawCircleHoleEnabled();

    float getCircleHoleRadius();

    int getCircleHoleColor();
}
