/*
 * Runs the second half of a flip toward the front. When the first rotation ends, it hides the back
 * view, shows the hint, and starts a second rotation on the front view around the holder's pivot.
 */
package app.concurrent;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import animation.Rotate3dAnimation;

public final class FlipInListener implements Animation.AnimationListener {
	
	public final FlipHolder flipView;

	public FlipInListener(FlipHolder flipView) {
		this.flipView = flipView;
	}

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		flipView.backView.setVisibility(View.GONE);
		flipView.hintView.setVisibility(View.VISIBLE);
		// The rotation runs from 270 to 360, using the shared pivot, so both halves turn about the
		// same point.
		Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, flipView.pivotX, flipView.pivotY, 800, false);
		rotation.setDuration(600);
		// Fill-after keeps the front view at the final angle once the animation ends.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		flipView.frontView.startAnimation(rotation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

}
