// Stand-in for the chart library's Description (cc.brainbook.android.mpchart): a text drawn at
// mPosition, or at the chart's bottom right corner (less the offsets) while that is null.
package cc.brainbook.android.mpchart.components;

import android.graphics.Paint;

import cc.brainbook.android.mpchart.utils.MPPointF;
import cc.brainbook.android.mpchart.utils.Utils;

public class Description extends ComponentBase {
    public String mText = "";
    public MPPointF mPosition;
    public Paint.Align mTextAlign = Paint.Align.RIGHT;

    public Description() {
        mTextSize = Utils.convertDpToPixel(8f);
    }
}
