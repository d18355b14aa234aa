/*
 * Supplies the dots-indicator hooks for ViewPager and its PagerAdapter, casting the untyped
 * parameters. A null adapter from getAdapter makes the base attach throw.
 */
package app.dotsindicator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator;
import com.tbuonomo.viewpagerdotsindicator.attacher.ViewPagerAttacher$buildPager$1;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ViewPagerAttacher extends DotsIndicatorAttacher {
    @Override
    public final BaseDotsIndicator.Pager buildPager(Object attachable, Object adapterObject) {
        ViewPager pager = (ViewPager) attachable;
        PagerAdapter adapter = (PagerAdapter) adapterObject;
        Intrinsics.checkNotNullParameter(pager, "attachable");
        return new ViewPagerAttacher$buildPager$1(pager);
    }

    @Override
    public final Object getAdapter(Object attachable) {
        ViewPager pager = (ViewPager) attachable;
        Intrinsics.checkNotNullParameter(pager, "attachable");
        return pager.getAdapter();
    }

    @Override
    public final void registerAdapterObserver(Object attachable, Object adapterObject, Function0 invalidateAction) {
        ViewPager pager = (ViewPager) attachable;
        PagerAdapter adapter = (PagerAdapter) adapterObject;
        Intrinsics.checkNotNullParameter(pager, "attachable");

        // The adapter calls DataSetObserver.onChanged when notifyDataSetChanged runs, and
        // InvalidateObserver turns that into RefreshAction's posted refreshDots. Each call
        // registers a new observer.
        adapter.registerDataSetObserver(new InvalidateObserver(invalidateAction));
    }
}
