// Stand-in for the maker's banner (cc.brainbook.viewpager): a FrameLayout holding a ViewPager that
// moves to the next page every few seconds while auto play is on. Message 1 on `handler` is the
// pending step; `playing` and `scheduled` are public so a screen can stop it in onPause.
package cc.brainbook.viewpager.viewpagerbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerBanner extends FrameLayout {
    private static final int MSG_NEXT_PAGE = 1;
    private static final long AUTO_PLAY_INTERVAL = 3000L;

    /** Called each time the auto play interval ends, before the banner moves to the next page. */
    public interface OnAutoPlayTimeUpListener {
        void onAutoPlayTimeUp(ViewPager viewPager);
    }

    public boolean playing;
    public boolean scheduled;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_NEXT_PAGE) {
                scheduled = false;
                if (playing) {
                    if (mOnAutoPlayTimeUpListener != null) {
                        mOnAutoPlayTimeUpListener.onAutoPlayTimeUp(mViewPager);
                    }
                    nextPage();
                    schedule();
                }
            }
        }
    };

    private final ViewPager mViewPager;
    private OnAutoPlayTimeUpListener mOnAutoPlayTimeUpListener;

    public ViewPagerBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setOnAutoPlayTimeUpListener(OnAutoPlayTimeUpListener listener) {
        mOnAutoPlayTimeUpListener = listener;
    }

    public void startAutoPlay() {
        playing = true;
        schedule();
    }

    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, AUTO_PLAY_INTERVAL);
        }
    }

    /** The next page, or back to the first after the last one. */
    private void nextPage() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            int next = mViewPager.getCurrentItem() + 1;
            mViewPager.setCurrentItem(next < adapter.getCount() ? next : 0, next < adapter.getCount());
        }
    }

    /** A finger on the banner holds the auto play; it goes on when the finger lifts. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeMessages(MSG_NEXT_PAGE);
            scheduled = false;
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && playing) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(MSG_NEXT_PAGE);
        scheduled = false;
        super.onDetachedFromWindow();
    }
}
