// Stand-in for the chart library's LimitLine (cc.brainbook.android.mpchart): a line across the
// content area at one value of its axis, with an optional label at one of its four corners.
package cc.brainbook.android.mpchart.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import cc.brainbook.android.mpchart.utils.Utils;

public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    public final float mLimit;
    public final String mLabel;
    public float mLineWidth = Utils.convertDpToPixel(2f);
    public int mLineColor = Color.rgb(237, 91, 91);
    public DashPathEffect mDashPathEffect;
    public LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit) {
        this(limit, "");
    }

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    /** width in dp, kept within 0.2..12 */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(12f, width)));
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}
