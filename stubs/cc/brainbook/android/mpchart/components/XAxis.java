// Stand-in for the chart library's XAxis (cc.brainbook.android.mpchart).
package cc.brainbook.android.mpchart.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public XAxisPosition mPosition = XAxisPosition.TOP;
}
