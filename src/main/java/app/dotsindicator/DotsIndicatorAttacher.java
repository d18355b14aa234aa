package app.dotsindicator;

import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator;

import core.UnitValue;

public abstract class DotsIndicatorAttacher<Attachable, Adapter> {

    /**
     * The attachable must already have an adapter; otherwise this throws before anything is
     * registered.
     */
    public final void attach(BaseDotsIndicator baseDotsIndicator, Attachable attachable) {
        runtime.Checks.checkParameterNotNull(baseDotsIndicator, "baseDotsIndicator");
        Adapter adapter = getAdapter(attachable);

        if (adapter == null) throw new IllegalStateException("Please set an adapter to the view pager (1 or 2) or the recycler before initializing the dots indicator");

        // Nothing unregisters this observer, so attaching again adds a second one.
        registerAdapterObserver(attachable, adapter, new RefreshAction(baseDotsIndicator));
        baseDotsIndicator.setPager(buildPager(attachable, adapter));
        baseDotsIndicator.f();
    }

    public abstract BaseDotsIndicator.a_2 buildPager(Attachable attachable, Adapter adapter);

    public abstract Adapter getAdapter(Attachable attachable);

    public abstract void registerAdapterObserver(Attachable attachable, Adapter adapter, functions.Invocable<UnitValue> invalidateAction);
}
