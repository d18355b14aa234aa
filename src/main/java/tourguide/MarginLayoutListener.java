package tourguide;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class MarginLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TourGuide owner;
    public final int gravity;
    public final float marginFactor;
    public final FrameLayout.LayoutParams params;

    public MarginLayoutListener(TourGuide owner, int gravity, float marginFactor, FrameLayout.LayoutParams params) {
        this.owner = owner;
        this.gravity = gravity;
        this.marginFactor = marginFactor;
        this.params = params;
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters itself so the margins are set only on the first layout.
        owner.toolTipView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
        // Read inside the layout callback, because before layout the height is 0.
        int height = owner.toolTipView.getHeight();
        // owner.getYForTooltip gets the measured height with gravity and marginFactor; its result becomes the
        // top margin.
        int topMargin = owner.getYForTooltip(
                owner.toolTip.gravity,
                height,
                gravity,
                marginFactor);
        // the view's x goes to the right margin instead of the left when owner.rtl is set
        this.params.setMargins(owner.rtl ? 0 : (int) owner.toolTipView.getX(), topMargin,
                owner.rtl ? (int) owner.toolTipView.getX() : 0, 0);
    }

}
