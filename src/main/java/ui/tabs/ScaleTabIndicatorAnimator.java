/*
 * Interpolates the indicator's left and right edges from the start tab's bounds to the end tab's
 * bounds along two curves. The edge on the side of travel follows a sine curve, and the trailing
 * edge follows easeIn, so the leading edge gets ahead.
 */
package ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import animation.LerpUtils;

import com.google.android.material.tabs.TabLayout;

/**
 * A tab indicator animator whose left and right edges follow different easing curves, so the
 * indicator stretches while it moves.
 *
 */
public final class ScaleTabIndicatorAnimator extends com.google.android.material.tabs.TabIndicatorInterpolator {

  @Override
   public final void updateIndicatorForOffset(
      TabLayout tabLayout,
      View startTitle,
      View endTitle,
      float fraction,
      @NonNull Drawable indicator) {
    RectF startBounds = com.google.android.material.tabs.TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, startTitle);
    RectF endBounds = com.google.android.material.tabs.TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, endTitle);

    float startLeftFraction;
    float startRightFraction;
    // Equal left edges take the else branch and are handled as a move to the left.
    if (startBounds.left < endBounds.left) {
      // Moving to the right.
      startLeftFraction = easeIn(fraction);
      // At fraction 0.5 the sine curve gives about 0.707 and easeIn about 0.293. Both give 0 at 0
      // and 1 at 1, so the indicator ends exactly on the end tab.
      startRightFraction = (float) Math.sin((0.5 * Math.PI) * fraction);
    } else {
      // Moving to the left.
      startLeftFraction = (float) Math.sin((0.5 * Math.PI) * fraction);
      startRightFraction = easeIn(fraction);
    }

    indicator.setBounds(
        LerpUtils.lerp((int) startBounds.left, (int) endBounds.left, startLeftFraction),
        indicator.getBounds().top,
        LerpUtils.lerp((int) startBounds.right, (int) endBounds.right, startRightFraction),
        indicator.getBounds().bottom);
  }

  public static float easeIn(@FloatRange(from = 0.0, to = 1.0) float input) {
    // 1 - cos(π/2 · x) starts flat and speeds up, mirroring the sine curve used for the leading
    // edge.
    return (float) (1 - Math.cos((0.5 * Math.PI) * input));
  }
}
