// Stand-in for the chart library's easing functions (cc.brainbook.android.mpchart).
package cc.brainbook.android.mpchart.animation;

import android.animation.TimeInterpolator;

public final class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    /** accelerates over the first half and slows down over the second */
    public static final EasingFunction EaseInOutQuad = input ->
            input < 0.5f ? 2 * input * input : 1 - 2 * (1 - input) * (1 - input);

    private Easing() {
    }
}
