// Stand-in for the chart library's ViewPortHandler (cc.brainbook.android.mpchart): the chart's size
// and the content rectangle inside it where the data is drawn (the rest holds axis labels).
package cc.brainbook.android.mpchart.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    public final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }
}
