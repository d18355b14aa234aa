// Stand-in for the chart library's Entry (cc.brainbook.android.mpchart): one x, y value.
package cc.brainbook.android.mpchart.data;

public class Entry {
    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
