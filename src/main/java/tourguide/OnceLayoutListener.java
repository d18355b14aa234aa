package tourguide;

import android.view.ViewTreeObserver;

public final class OnceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TourGuide owner;

    public OnceLayoutListener(TourGuide owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters itself first so later layouts do not call owner.startView() again: from the
        // window's observer, which calls it even when the target has left the window since.
        owner.activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        owner.startView();
    }

}
