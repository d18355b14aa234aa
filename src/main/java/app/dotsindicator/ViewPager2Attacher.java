/*
 * Supplies the dots-indicator hooks for ViewPager2, whose adapter is a RecyclerView adapter. The
 * untyped parameters are cast to those types, and the null checks report the parameter as
 * attachable. getAdapter may return null, which the base attach rejects.
 */
package app.dotsindicator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator;
import com.tbuonomo.viewpagerdotsindicator.attacher.ViewPager2Attacher$buildPager$1;
import com.tbuonomo.viewpagerdotsindicator.attacher.ViewPager2Attacher$registerAdapterDataChangedObserver$1;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ViewPager2Attacher extends DotsIndicatorAttacher {
    @Override
    public final BaseDotsIndicator.Pager buildPager(Object attachable, Object adapterObject) {
        ViewPager2 pager = (ViewPager2) attachable;
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) adapterObject;
        Intrinsics.checkNotNullParameter(pager, "attachable");
        return new ViewPager2Attacher$buildPager$1(pager);
    }

    @Override
    public final Object getAdapter(Object attachable) {
        ViewPager2 pager = (ViewPager2) attachable;
        Intrinsics.checkNotNullParameter(pager, "attachable");
        return pager.getAdapter();
    }

    @Override
    public final void registerAdapterObserver(Object attachable, Object adapterObject, Function0 invalidateAction) {
        ViewPager2 pager = (ViewPager2) attachable;
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) adapterObject;
        Intrinsics.checkNotNullParameter(pager, "attachable");

        // Each call wraps the refresh callback in a fresh observer, so attaching again to the same
        // adapter adds a second observer and a second refresh for each change.
        adapter.registerAdapterDataObserver(new ViewPager2Attacher$registerAdapterDataChangedObserver$1(invalidateAction));
    }
}
