/*
 * Shows a swipeable guide of images whose paths come from AppConfigManager, with no action bar and
 * under a transparent status bar. onCreate first wires the skip and start buttons, then builds a
 * non-looping pager inside the ViewPagerBanner with a dot indicator and a LastPageListener that
 * reveals the start button only on the last page. Auto play is stopped in onPause by dropping the
 * banner's pending message and clearing its flags, and it is restarted in onResume. Either button
 * sets RESULT_OK and finishes, which LaunchActivity stores so the carousel is not shown again.
 */
package com.talmelix.flashcard.launch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.LayoutRes;
import androidx.viewpager.widget.ViewPager;

import cc.brainbook.viewpager.looppageradapter.LoopPagerAdapter;
import cc.brainbook.viewpager.transformer.CommonTransformer;
import cc.brainbook.viewpager.viewpagerbanner.ViewPagerBanner;

import com.gyf.immersionbar.ImmersionBar;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;

import config.AppConfigManager;

import log.Logger;

public class CarouselActivity extends BaseActivity {

    private ViewPagerBanner mViewPagerBanner;

    @Override
    @LayoutRes
    public int getViewStubLayoutResource() {
        return R.layout.activity_guide_crousel;
    }

    @Override
    public boolean isShowActionBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);

        // init assigns mViewPagerBanner, which onPause and onResume dereference, so it must run
        // here in onCreate, before either of them.
        initView();
        init();
    }

    @Override
    public void onPause() {
        Logger.log("onPause()#");
        super.onPause();
        // stop the auto play of the banner
        mViewPagerBanner.handler.removeMessages(1);
        mViewPagerBanner.playing = false;
        mViewPagerBanner.scheduled = false;
    }

    @Override
    public void onResume() {
        Logger.log("onResume()#");
        super.onResume();
        mViewPagerBanner.startAutoPlay();
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");
        super.onDestroy();
        if (mViewPagerBanner != null) {
            mViewPagerBanner.setOnAutoPlayTimeUpListener(null);
            mViewPagerBanner = null;
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
    }

    private void initView() {
        Button skipButon = (Button) findViewById(R.id.btn_skip);
        skipButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip and start end the carousel in the same way; LaunchActivity only looks at
                // RESULT_OK, and any other result shows the carousel again on the next launch.
                setResult(RESULT_OK);
                finish();
            }
        });

        Button startButon = (Button) findViewById(R.id.btn_start);
        startButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void init() {
        // The start button is looked up again here so LastPageListener can toggle it.
        Button startButon = (Button) findViewById(R.id.btn_start);

        final ArrayList<String> imagePathArrayList = AppConfigManager.getInstance(this).carouse_guide_image_paths;

        final LoopPagerAdapter pagerAdapter = new LoopPagerAdapter<>(new BannerCreator(), imagePathArrayList);
        // With looping off, the pager runs from the first image to the last and stops, so a page
        // position matches an image index.
        pagerAdapter.setCanLoop(false);

        // The ViewPager is taken from the banner via getViewPager()
        mViewPagerBanner = (ViewPagerBanner) findViewById(R.id.vpb_view_pager_banner);
        final ViewPager viewPager = mViewPagerBanner.getViewPager();
        viewPager.setAdapter(pagerAdapter);
        // Lets neighboring pages draw into the pager's padding area instead of being cut at it.
        viewPager.setClipToPadding(false);

        String[][] scaleColumns = new String[][]{};
        CommonTransformer commonTransformer = new CommonTransformer (scaleColumns);
        // The false argument keeps the normal page drawing order; the transformer is built with an
        // empty column table.
        viewPager.setPageTransformer(false, commonTransformer);

        SpringDotsIndicator dotsIndicator = (SpringDotsIndicator)findViewById(R.id.indicator);
        // Bound to the same ViewPager, so the dots follow each swipe.
        dotsIndicator.setViewPager(viewPager);

        ViewPager.OnPageChangeListener onPageChangeListener = new LastPageListener(pagerAdapter, startButon);
        // Added after the adapter is set, so the listener reads the real image count of that
        // adapter.
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }
}
