/*
 * Runs the second half of a flip toward the back. When the first rotation ends, it shows the back
 * view, hides the hint, and rotates the front view from 90 to 0 around the holder's pivot.
 */
package app.concurrent;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import animation.Rotate3dAnimation;

public final class FlipOutListener implements Animation.AnimationListener {
	
	public final FlipHolder flipView;

	public FlipOutListener(FlipHolder flipView) {
		this.flipView = flipView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		flipView.backView.setVisibility(View.VISIBLE);
		flipView.hintView.setVisibility(View.GONE);
		// The pivot comes from the holder, so it matches the first half of the flip.
		Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, flipView.pivotX, flipView.pivotY, 800, false);
		rotation.setDuration(600);
		// Fill-after keeps the end angle after the 600 ms animation finishes.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		flipView.frontView.startAnimation(rotation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
