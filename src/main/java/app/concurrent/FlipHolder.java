/*
 * Shared state for one card flip: the front, back and hint views, the rotation pivot that both
 * flip listeners read, and a flipped flag.
 */
package app.concurrent;

import android.view.View;

public final class FlipHolder {
	
	public final View frontView;
	public final View backView;
	public final View hintView;
	public animation.Rotate3dAnimation frontAnimation;
	public animation.Rotate3dAnimation backAnimation;
	public int pivotX;
	public int pivotY;
	public boolean flipped;
	
	public FlipHolder(View frontView, View backView, View hintView) {
		this.frontView = frontView;
		this.backView = backView;
		this.hintView = hintView;
		// A new holder starts unflipped.
		this.flipped = false;
	}
	
}
