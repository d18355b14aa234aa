/*
 * Moves a tab indicator by fading it out over the start tab and back in over the end tab. Below
 * fraction 0.5 its bounds snap to the start tab and the alpha range runs from 1 down to 0. From
 * 0.5 onward the bounds snap to the end tab and the alpha range runs from 0 up to 1.
 */
package ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import animation.LerpUtils;

import com.google.android.material.tabs.TabLayout;

public final class FadeTabIndicatorAnimator extends com.google.android.material.tabs.TabIndicatorInterpolator {

  @Override
   public final void updateIndicatorForOffset(
      TabLayout tabLayout,
      View startTitle,
      View endTitle,
      float fraction,
      @NonNull Drawable indicator) {
    View child = fraction < 0.5f ? startTitle : endTitle;
    RectF targetBounds = com.google.android.material.tabs.TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, child);
    float targetAlpha;
    if (fraction < 0.5f) {
      targetAlpha = LerpUtils.lerpInRange(
          /* startValue */ 1,
          /* endValue */ 0,
          /* startFraction */ 0f,
          /* endFraction */ 0.5f,
          /* amount */ fraction);
    } else {
      targetAlpha = LerpUtils.lerpInRange(
          /* startValue */ 0,
          /* endValue */ 1,
          /* startFraction */ 0.5f,
          /* endFraction */ 1f,
          /* amount */ fraction);
    }

    // Only left and right come from the target tab, while top and bottom keep the indicator's
    // current values.
    indicator.setBounds(
        (int) targetBounds.left,
        indicator.getBounds().top,
        (int) targetBounds.right,
        indicator.getBounds().bottom);
    // Scales the 0 to 1 alpha to the 0 to 255 range with truncation, so 0.5 gives 127.
    indicator.setAlpha((int) (targetAlpha * 0xFF));
  }
}
