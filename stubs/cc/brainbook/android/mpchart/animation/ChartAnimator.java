// Stand-in for the chart library's ChartAnimator (cc.brainbook.android.mpchart): holds the y phase
// (0..1) by which drawn values are scaled; an ObjectAnimator on "phaseY" with mListener as update
// listener (which redraws the chart) animates it.
package cc.brainbook.android.mpchart.animation;

import android.animation.ValueAnimator;

public class ChartAnimator {
    public final ValueAnimator.AnimatorUpdateListener mListener;
    private float mPhaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phaseY) {
        mPhaseY = Math.max(0f, Math.min(1f, phaseY));
    }
}
