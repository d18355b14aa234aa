// Stand-in for the chart library's PieRadarChartBase (cc.brainbook.android.mpchart): a round chart
// centred in its content area; angles are in degrees, clockwise, from the start angle (12 o'clock).
package cc.brainbook.android.mpchart.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import cc.brainbook.android.mpchart.data.ChartData;
import cc.brainbook.android.mpchart.data.Entry;
import cc.brainbook.android.mpchart.interfaces.datasets.IDataSet;
import cc.brainbook.android.mpchart.utils.Utils;

public abstract class PieRadarChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    /** the start angle, clockwise from 3 o'clock */
    protected float mRotationAngle = 270f;

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepare() {
        float pad = Utils.convertDpToPixel(10f);
        mViewPortHandler.restrainViewPort(pad, pad, pad, pad + legendOutsideHeight());
    }

    public float getRadius() {
        RectF c = mViewPortHandler.getContentRect();
        return Math.min(c.width(), c.height()) / 2f;
    }

    public float distanceToCenter(float x, float y) {
        RectF c = mViewPortHandler.getContentRect();
        return (float) Math.hypot(x - c.centerX(), y - c.centerY());
    }

    /** 0 at the start angle, growing clockwise, below 360 */
    public float getAngleForPoint(float x, float y) {
        RectF c = mViewPortHandler.getContentRect();
        float angle = (float) Math.toDegrees(Math.atan2(y - c.centerY(), x - c.centerX()));
        return ((angle - mRotationAngle) % 360f + 360f) % 360f;
    }

    /** the index of the entry at that angle (from getAngleForPoint), or -1 */
    public abstract int getIndexForAngle(float angle);
}
