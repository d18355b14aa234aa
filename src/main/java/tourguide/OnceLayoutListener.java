package tourguide;

import android.view.ViewTreeObserver;

public final class OnceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TourGuide owner;

    public OnceLayoutListener(TourGuide owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters itself first so later layouts do not call owner.e() again.
        owner.highlightedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        owner.startView();
    }

}
