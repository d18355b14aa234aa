// Stand-in for the maker's ColorArcProgressBar (cc.brainbook.android.colorarcprogressbar): a 270
// degree arc filled in proportion to value / max value (app:cap_max_value, default 100), the value
// in large digits at its centre, a title above and a subtitle below. setProgressValue animates from
// the current value to the new one; the value is exactly the new one when the animator listener
// hears the end.
package cc.brainbook.android.colorarcprogressbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.talmelix.flashcard.maker.memory.reminder.R;

public class ColorArcProgressBar extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mBackgroundArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final float mDensity;

    private float mMaxValue;
    private float mValue;
    private float mTargetValue;
    private String mTitle = "";
    private String mSubtitle = "";
    private long mAnimatorDuration = 1000L;
    private Animator.AnimatorListener mAnimatorListener;
    private ValueAnimator mAnimator;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorArcProgressBar);
        mMaxValue = a.getFloat(R.styleable.ColorArcProgressBar_cap_max_value, 100f);
        a.recycle();
        mDensity = context.getResources().getDisplayMetrics().density;
        mBackgroundArcPaint.setStyle(Paint.Style.STROKE);
        mBackgroundArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackgroundArcPaint.setColor(0xFFDDDDDD);
        mProgressArcPaint.setStyle(Paint.Style.STROKE);
        mProgressArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setColor(0xFF333333);
        mValuePaint.setFakeBoldText(true);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setColor(0xFF757575);
    }

    public void setTitle(String title) {
        mTitle = title == null ? "" : title;
        invalidate();
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle == null ? "" : subtitle;
        invalidate();
    }

    public void setAnimatorDuration(long duration) {
        mAnimatorDuration = duration;
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListener = listener;
    }

    public float getProgressValue() {
        return mValue;
    }

    public float getProgressMaxValue() {
        return mMaxValue;
    }

    /** Animates to the value (kept within 0..max); a running animation is dropped silently. */
    public void setProgressValue(float value) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
        }
        mTargetValue = Math.max(0f, Math.min(value, mMaxValue));
        mAnimator = ValueAnimator.ofFloat(mValue, mTargetValue);
        mAnimator.setDuration(mAnimatorDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Added before the caller's listener, so the value is exact when that one hears the end.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mValue = mTargetValue;
                invalidate();
            }
        });
        if (mAnimatorListener != null) {
            mAnimator.addListener(mAnimatorListener);
        }
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float stroke = Math.max(4 * mDensity, size / 14);
        mBackgroundArcPaint.setStrokeWidth(stroke);
        mProgressArcPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2 - stroke;
        mArcRect.set(cx - r, cy - r, cx + r, cy + r);
        SweepGradient gradient = new SweepGradient(cx, cy,
                new int[]{Color.GREEN, Color.YELLOW, Color.RED, Color.GREEN}, null);
        Matrix rotate = new Matrix();
        rotate.setRotate(START_ANGLE - 10, cx, cy);
        gradient.setLocalMatrix(rotate);
        mProgressArcPaint.setShader(gradient);
        mValuePaint.setTextSize(size / 4);
        mLabelPaint.setTextSize(Math.max(10 * mDensity, size / 12));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mBackgroundArcPaint);
        float fraction = mMaxValue > 0 ? mValue / mMaxValue : 0f;
        if (fraction > 0) {
            canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE * fraction, false, mProgressArcPaint);
        }
        float cx = mArcRect.centerX();
        float cy = mArcRect.centerY();
        canvas.drawText(String.valueOf(Math.round(mValue)), cx, cy - (mValuePaint.ascent() + mValuePaint.descent()) / 2, mValuePaint);
        canvas.drawText(mTitle, cx, cy - mValuePaint.getTextSize() * 0.8f, mLabelPaint);
        canvas.drawText(mSubtitle, cx, cy + mValuePaint.getTextSize() * 0.8f + mLabelPaint.getTextSize(), mLabelPaint);
    }
}
