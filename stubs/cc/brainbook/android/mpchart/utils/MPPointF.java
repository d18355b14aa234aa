// Stand-in for the chart library's point (cc.brainbook.android.mpchart): a mutable x, y pair.
package cc.brainbook.android.mpchart.utils;

public class MPPointF {
    public float x;
    public float y;

    public static MPPointF getInstance(float x, float y) {
        MPPointF point = new MPPointF();
        point.x = x;
        point.y = y;
        return point;
    }
}
