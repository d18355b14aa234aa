/*
 * Holds a tooltip's text, colors, width limit, gravity and entry animation, with defaults filled
 * in by the constructor.
 */
package tourguide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;

public final class ToolTip {

    public String title = "";
    public String description = "";
    public int backgroundColor = Color.parseColor("#3498db");
    public int textColor = Color.parseColor("#FFFFFF");
    public Animation enterAnimation;
    public boolean enabled;
    public int maxWidth;
    /**
     * MarginLayoutListener hands this to getYForTooltip, whose result becomes the tooltip's top
     * margin.
     */
    public int gravity;

    public ToolTip() {
        // The default entry is a 1000 ms fade from transparent to opaque with a bouncing
        // interpolator; fill-after keeps it opaque once the animation ends.
        this.enterAnimation = new AlphaAnimation(0, 1);
        enterAnimation.setDuration(1000);
        enterAnimation.setFillAfter(true);
        this.enterAnimation.setInterpolator(new BounceInterpolator());
        this.enabled = true;
        this.maxWidth = -1;
        this.gravity = Gravity.CENTER;
    }
}
