// Stand-in for the chart library's Legend (cc.brainbook.android.mpchart): one entry (form and
// label) per data set, laid out by the alignments, orientation and direction below, inside the
// content area when mDrawInside, else under or over it.
package cc.brainbook.android.mpchart.components;

import cc.brainbook.android.mpchart.utils.Utils;

public class Legend extends ComponentBase {

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    /** LEFT_TO_RIGHT: form, then label; RIGHT_TO_LEFT: label, then form */
    public enum LegendDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    public LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    public LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    public boolean mDrawInside;
    public LegendDirection mDirection = LegendDirection.LEFT_TO_RIGHT;
    public LegendForm mForm = LegendForm.SQUARE;
    /** stored; entries of a horizontal legend are not wrapped */
    public boolean mWordWrapEnabled;
    public float mFormSize = Utils.convertDpToPixel(8f);
    public float mFormLineWidth = Utils.convertDpToPixel(3f);
}
