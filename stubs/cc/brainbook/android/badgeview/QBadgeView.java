// Stand-in for the maker's QBadgeView (cc.brainbook.android.badgeview): a number or a dot drawn at
// the top end corner of a target view. The badge view lies over the whole window (a child of the
// decor view) and follows the target on screen; it takes only touches that start on the badge,
// which, when mDraggable, drag it: let go far enough away and it is dismissed.
package cc.brainbook.android.badgeview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class QBadgeView extends View implements Badge {
    public boolean mDraggable;
    public BadgeDragListener mDragStateChangedListener;
    public int mColorBackground = 0xFFE84E40;
    public final Paint mBadgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int[] mTargetLocation = new int[2];
    private final int[] mOwnLocation = new int[2];
    private final RectF mBadgeRect = new RectF();
    private View mTarget;
    private int mBadgeNumber;
    private boolean mDragging;
    private float mDragX;
    private float mDragY;

    private final ViewTreeObserver.OnPreDrawListener mFollowTarget = new ViewTreeObserver.OnPreDrawListener() {
        private int lastX = Integer.MIN_VALUE;
        private int lastY;

        @Override
        public boolean onPreDraw() {
            if (mTarget != null) {
                mTarget.getLocationInWindow(mTargetLocation);
                if (mTargetLocation[0] != lastX || mTargetLocation[1] != lastY) {
                    lastX = mTargetLocation[0];
                    lastY = mTargetLocation[1];
                    invalidate();
                }
            }
            return true;
        }
    };

    public QBadgeView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mShapePaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Puts the badge on the target's top end corner; a badge already on that target is removed. */
    public Badge bindTarget(View target) {
        ViewGroup root = rootOf(target);
        if (root == null) {
            return this;
        }
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View child = root.getChildAt(i);
            if (child instanceof QBadgeView && ((QBadgeView) child).mTarget == target) {
                root.removeViewAt(i);
            }
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mTarget = target;
        root.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** A positive number is shown (over 99 as "99+"), -1 shows a dot, 0 hides the badge. */
    public Badge setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        mDragging = false;
        invalidate();
        return this;
    }

    private ViewGroup rootOf(View target) {
        if (target == null) {
            return null;
        }
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        View root = context instanceof Activity
                ? ((Activity) context).getWindow().getDecorView() : target.getRootView();
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mFollowTarget);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mFollowTarget);
        super.onDetachedFromWindow();
    }

    private String badgeText() {
        return mBadgeNumber > 99 ? "99+" : mBadgeNumber > 0 ? String.valueOf(mBadgeNumber) : "";
    }

    /** Works out where the badge goes; false when nothing is to be drawn. */
    private boolean layoutBadge() {
        if (mTarget == null || mBadgeNumber == 0 || !mTarget.isShown()) {
            return false;
        }
        float radius = (mBadgeNumber < 0 ? 4 : 9) * mDensity;
        float halfWidth = Math.max(radius, mTextPaint.measureText(badgeText()) / 2 + 4 * mDensity);
        float cx;
        float cy;
        if (mDragging) {
            cx = mDragX;
            cy = mDragY;
        } else {
            mTarget.getLocationInWindow(mTargetLocation);
            getLocationInWindow(mOwnLocation);
            boolean rtl = mTarget.getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float left = mTargetLocation[0] - mOwnLocation[0];
            float top = mTargetLocation[1] - mOwnLocation[1];
            cx = rtl ? left + halfWidth : left + mTarget.getWidth() - halfWidth;
            cy = top + radius;
        }
        mBadgeRect.set(cx - halfWidth, cy - radius, cx + halfWidth, cy + radius);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!layoutBadge()) {
            return;
        }
        float radius = mBadgeRect.height() / 2;
        // The shape is drawn first and then coloured by the background paint, whose xfermode the
        // caller may set (SRC_IN keeps the colour to the shape).
        int layer = canvas.saveLayer(mBadgeRect, null);
        canvas.drawRoundRect(mBadgeRect, radius, radius, mShapePaint);
        mBadgeBackgroundPaint.setColor(mColorBackground);
        canvas.drawRoundRect(mBadgeRect, radius, radius, mBadgeBackgroundPaint);
        canvas.restoreToCount(layer);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(badgeText(), mBadgeRect.centerX(), mBadgeRect.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mDraggable || !layoutBadge() || !mBadgeRect.contains(event.getX(), event.getY())) {
                    return false;
                }
                mDragging = true;
                notifyDrag(BadgeDragListener.STATE_START);
                // fall through: the badge moves under the finger at once
            case MotionEvent.ACTION_MOVE:
                mDragX = event.getX();
                mDragY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                layoutBadge();
                boolean away = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(event.getX() - mBadgeRect.centerX(), event.getY() - mBadgeRect.centerY())
                        > 48 * mDensity;
                if (away) {
                    mBadgeNumber = 0;
                }
                invalidate();
                notifyDrag(away ? BadgeDragListener.STATE_SUCCEED : BadgeDragListener.STATE_CANCELED);
                return true;
            default:
                return mDragging;
        }
    }

    private void notifyDrag(int state) {
        if (mDragStateChangedListener != null) {
            mDragStateChangedListener.onDragStateChanged(state, this, mTarget);
        }
    }
}
