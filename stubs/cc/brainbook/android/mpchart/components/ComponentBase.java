// Stand-in for the chart library's ComponentBase (cc.brainbook.android.mpchart): what every chart
// part with text has (enabled, offsets, typeface, text size and colour).
package cc.brainbook.android.mpchart.components;

import android.graphics.Color;
import android.graphics.Typeface;

import cc.brainbook.android.mpchart.utils.Utils;

public abstract class ComponentBase {
    public boolean mEnabled = true;
    public float mXOffset = Utils.convertDpToPixel(5f);
    public float mYOffset = Utils.convertDpToPixel(5f);
    public Typeface mTypeface;
    public float mTextSize = Utils.convertDpToPixel(10f);
    public int mTextColor = Color.BLACK;

    /** size in dp, kept within 6..24 */
    public void setTextSize(float size) {
        mTextSize = Utils.convertDpToPixel(Math.max(6f, Math.min(24f, size)));
    }
}
