// Stand-in for the chart library's PieChart (cc.brainbook.android.mpchart): the entries of the
// first data set as slices in proportion to their y values, each slice in its own hue.
package cc.brainbook.android.mpchart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import cc.brainbook.android.mpchart.data.ChartData;
import cc.brainbook.android.mpchart.data.Entry;
import cc.brainbook.android.mpchart.interfaces.datasets.IDataSet;

/**
 * Draws the first data set's entries as wedges whose sweep is each |y| share of the total. Each
 * slice gets an evenly spaced hue by its index in this stub, whereas MPAndroidChart's PieChart
 * takes slice colours from the data set.
 */
public class PieChart extends PieRadarChartBase<ChartData<IDataSet<Entry>>> {
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private IDataSet<Entry> slices() {
        return mData == null || mData.getDataSets().isEmpty() ? null : mData.getDataSets().get(0);
    }

    private float total(IDataSet<Entry> set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        return total;
    }

    @Override
    public int getIndexForAngle(float angle) {
        IDataSet<Entry> set = slices();
        float total = set == null ? 0f : total(set);
        float end = 0f;
        for (int i = 0; total > 0 && i < set.getEntryCount(); i++) {
            end += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f * mAnimator.getPhaseY();
            if (angle < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        IDataSet<Entry> set = slices();
        float total = set == null ? 0f : total(set);
        if (total <= 0) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        float r = getRadius();
        RectF oval = new RectF(c.centerX() - r, c.centerY() - r, c.centerX() + r, c.centerY() + r);
        float start = mRotationAngle;
        int count = set.getEntryCount();
        for (int i = 0; i < count; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f * mAnimator.getPhaseY();
            mSlicePaint.setColor(Color.HSVToColor(new float[]{360f * i / count, 0.6f, 0.9f}));
            canvas.drawArc(oval, start, sweep, true, mSlicePaint);
            start += sweep;
        }
    }
}
