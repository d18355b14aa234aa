// Stand-in for the maker's looping PagerAdapter (cc.brainbook.viewpager): pages come from a
// PageViewCreator, one per data item; when looping is on the count is a large multiple of the
// real count so the pager can keep going forward.
package cc.brainbook.viewpager.looppageradapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import pager.PageViewCreator;

public class LoopPagerAdapter<T> extends PagerAdapter {
    private static final int LOOP_FACTOR = 300;

    private final PageViewCreator<T> mCreator;
    private final List<T> mData;
    private boolean mCanLoop = true;

    public LoopPagerAdapter(PageViewCreator<T> creator, List<T> data) {
        mCreator = creator;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        notifyDataSetChanged();
    }

    public int getRealCount() {
        return mData.size();
    }

    @Override
    public int getCount() {
        return mCanLoop ? getRealCount() * LOOP_FACTOR : getRealCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int realPosition = position % getRealCount();
        View view = mCreator.createView(container.getContext(), container, realPosition, mData.get(realPosition));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
