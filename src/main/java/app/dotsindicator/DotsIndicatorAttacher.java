/*
 * Connects a dots indicator to a paging view through three subclass hooks. attach gets the adapter
 * first and throws IllegalStateException if it is null. It then registers a RefreshAction on the
 * adapter, gives the indicator a pager built from the view and adapter, and draws the dots once.
 */
package app.dotsindicator;

import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class DotsIndicatorAttacher<Attachable, Adapter> {

    public final void attach(BaseDotsIndicator baseDotsIndicator, Attachable attachable) {
        Intrinsics.checkNotNullParameter(baseDotsIndicator, "baseDotsIndicator");
        Adapter adapter = getAdapter(attachable);

        if (adapter == null) throw new IllegalStateException("Please set an adapter to the view pager (1 or 2) or the recycler before initializing the dots indicator");

        registerAdapterObserver(attachable, adapter, new RefreshAction(baseDotsIndicator));
        baseDotsIndicator.setPager(buildPager(attachable, adapter));
        baseDotsIndicator.refreshDots();
    }

    public abstract BaseDotsIndicator.Pager buildPager(Attachable attachable, Adapter adapter);

    public abstract Adapter getAdapter(Attachable attachable);

    public abstract void registerAdapterObserver(Attachable attachable, Adapter adapter, Function0<Unit> invalidateAction);
}
