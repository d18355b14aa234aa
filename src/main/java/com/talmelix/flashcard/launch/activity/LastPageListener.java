/*
 * Watches page selection and toggles a button from the selected page's place within the adapter's
 * real item count. Scroll callbacks are ignored. INVISIBLE is used rather than GONE, so the hidden
 * button still takes up its space in the layout.
 */
package com.talmelix.flashcard.launch.activity;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import cc.brainbook.viewpager.looppageradapter.LoopPagerAdapter;

// Shows the button only on the last page
public final class LastPageListener implements ViewPager.OnPageChangeListener {

    private final LoopPagerAdapter adapter;
    private final Button button;

    public LastPageListener(LoopPagerAdapter pagerAdapter, Button btn) {
        adapter = pagerAdapter;
        button = btn;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // The modulo maps a page back into 0..realCount-1; with 4 images, page 3 gives 3 and the
        // button shows, while page 2 gives 2 and it stays hidden. A real count of 0 makes this
        // throw ArithmeticException.
        int realPosition = pageIndex % adapter.getRealCount();
        button.setVisibility(realPosition < adapter.getRealCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }
}
