// Stand-in for the chart library's Utils (cc.brainbook.android.mpchart, the maker's chart fork):
// dp to pixel conversion with the display metrics that every chart records when it is created.
package cc.brainbook.android.mpchart.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class Utils {
    /** null until the first chart is created */
    public static DisplayMetrics mMetrics;

    private Utils() {
    }

    public static void init(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    public static float convertDpToPixel(float dp) {
        return mMetrics == null ? dp : dp * mMetrics.density;
    }
}
