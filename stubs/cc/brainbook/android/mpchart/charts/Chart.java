// Stand-in for the chart library's Chart (cc.brainbook.android.mpchart): the base chart view. It
// draws a "no data" text until data is set, else the chart itself (subclass), the description and
// the legend. Touch gestures are not handled by this stand-in.
package cc.brainbook.android.mpchart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import cc.brainbook.android.mpchart.animation.ChartAnimator;
import cc.brainbook.android.mpchart.components.Description;
import cc.brainbook.android.mpchart.components.Legend;
import cc.brainbook.android.mpchart.data.ChartData;
import cc.brainbook.android.mpchart.data.Entry;
import cc.brainbook.android.mpchart.interfaces.datasets.IDataSet;
import cc.brainbook.android.mpchart.utils.Utils;
import cc.brainbook.android.mpchart.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    public final ChartAnimator mAnimator;
    protected final Description mDescription;
    protected final Legend mLegend;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected T mData;
    protected boolean mTouchEnabled = true;
    private int mNoDataTextColor = Color.rgb(247, 189, 51);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.init(context);
        mAnimator = new ChartAnimator(animation -> postInvalidate());
        mDescription = new Description();
        mLegend = new Legend();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        prepare();
        invalidate();
    }

    /** Drops the data; the chart shows the "no data" text again. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    /** stored; this stand-in handles no touch gestures */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        prepare();
    }

    /** Works out ranges and the content rectangle for the current data and size. */
    protected abstract void prepare();

    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(mNoDataTextColor);
            mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
            mTextPaint.setTypeface(null);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        // Ranges and the content area are worked out again on every draw in this stub, so any
        // change to the data or axes shows at the next invalidate. In the chart library, a change
        // to data that is already set needs notifyDataSetChanged first.
        prepare();
        drawChart(canvas);
        drawDescription(canvas);
        drawLegend(canvas);
    }

    private void drawDescription(Canvas canvas) {
        if (!mDescription.mEnabled || mDescription.mText == null || mDescription.mText.isEmpty()) {
            return;
        }
        useText(mDescription.mTextSize, mDescription.mTextColor, mDescription);
        mTextPaint.setTextAlign(mDescription.mTextAlign);
        float x = mDescription.mPosition != null ? mDescription.mPosition.x : getWidth() - mDescription.mXOffset;
        float y = mDescription.mPosition != null ? mDescription.mPosition.y : getHeight() - mDescription.mYOffset;
        canvas.drawText(mDescription.mText, x, y, mTextPaint);
    }

    protected final void useText(float size, int color, cc.brainbook.android.mpchart.components.ComponentBase component) {
        mTextPaint.setTextSize(size);
        mTextPaint.setColor(color);
        mTextPaint.setTypeface(component.mTypeface);
    }

    /** Height the legend takes under or over the content area (0 when it is drawn inside or off). */
    protected float legendOutsideHeight() {
        if (!mLegend.mEnabled || mLegend.mDrawInside || mData == null) {
            return 0f;
        }
        return legendBounds(0, 0).height() + mLegend.mYOffset;
    }

    /** Size of the legend block, placed at left, top. */
    private RectF legendBounds(float left, float top) {
        mTextPaint.setTextSize(mLegend.mTextSize);
        float rowHeight = Math.max(mLegend.mFormSize, mLegend.mTextSize) * 1.3f;
        float width = 0f;
        float height = 0f;
        for (IDataSet<? extends Entry> set : dataSets()) {
            float entryWidth = mLegend.mFormSize * 1.5f + mTextPaint.measureText(String.valueOf(set.getLabel()));
            if (mLegend.mOrientation == Legend.LegendOrientation.VERTICAL) {
                width = Math.max(width, entryWidth);
                height += rowHeight;
            } else {
                width += entryWidth + mLegend.mFormSize;
                height = rowHeight;
            }
        }
        return new RectF(left, top, left + width, top + height);
    }

    @SuppressWarnings("unchecked")
    private List<IDataSet<? extends Entry>> dataSets() {
        return (List<IDataSet<? extends Entry>>) (List<?>) mData.getDataSets();
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.mEnabled || mLegend.mForm == Legend.LegendForm.NONE) {
            return;
        }
        RectF area = mLegend.mDrawInside ? mViewPortHandler.getContentRect()
                : new RectF(0, 0, getWidth(), getHeight());
        RectF size = legendBounds(0, 0);
        float left;
        switch (mLegend.mHorizontalAlignment) {
            case RIGHT: left = area.right - mLegend.mXOffset - size.width(); break;
            case CENTER: left = area.centerX() - size.width() / 2; break;
            default: left = area.left + mLegend.mXOffset; break;
        }
        float top;
        switch (mLegend.mVerticalAlignment) {
            case TOP: top = area.top + mLegend.mYOffset; break;
            case CENTER: top = area.centerY() - size.height() / 2; break;
            default: top = area.bottom - mLegend.mYOffset - size.height(); break;
        }
        useText(mLegend.mTextSize, mLegend.mTextColor, mLegend);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float rowHeight = Math.max(mLegend.mFormSize, mLegend.mTextSize) * 1.3f;
        float x = left;
        float y = top;
        boolean rtl = mLegend.mDirection == Legend.LegendDirection.RIGHT_TO_LEFT;
        for (IDataSet<? extends Entry> set : dataSets()) {
            String label = String.valueOf(set.getLabel());
            float textWidth = mTextPaint.measureText(label);
            float entryWidth = mLegend.mFormSize * 1.5f + textWidth;
            float rowLeft = mLegend.mOrientation == Legend.LegendOrientation.VERTICAL && rtl
                    ? left + size.width() - entryWidth : x;
            float formLeft = rtl ? rowLeft + textWidth + mLegend.mFormSize * 0.5f : rowLeft;
            float textLeft = rtl ? rowLeft : rowLeft + mLegend.mFormSize * 1.5f;
            float centreY = y + rowHeight / 2;
            drawForm(canvas, set, formLeft, centreY);
            canvas.drawText(label, textLeft, centreY - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
            if (mLegend.mOrientation == Legend.LegendOrientation.VERTICAL) {
                y += rowHeight;
            } else {
                x += entryWidth + mLegend.mFormSize;
            }
        }
    }

    private void drawForm(Canvas canvas, IDataSet<? extends Entry> set, float left, float centreY) {
        float formSize = Float.isNaN(set.getFormSize()) ? mLegend.mFormSize : Math.min(set.getFormSize(), mLegend.mFormSize);
        mFormPaint.setColor(set.getColor());
        mFormPaint.setPathEffect(null);
        switch (mLegend.mForm) {
            case LINE:
                mFormPaint.setStyle(Paint.Style.STROKE);
                mFormPaint.setStrokeWidth(Float.isNaN(set.getFormLineWidth()) ? mLegend.mFormLineWidth : set.getFormLineWidth());
                DashPathEffect dash = set.getFormLineDashEffect();
                mFormPaint.setPathEffect(dash);
                canvas.drawLine(left, centreY, left + mLegend.mFormSize, centreY, mFormPaint);
                break;
            case CIRCLE:
                mFormPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(left + formSize / 2, centreY, formSize / 2, mFormPaint);
                break;
            case EMPTY:
                break;
            default:
                mFormPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(left, centreY - formSize / 2, left + formSize, centreY + formSize / 2, mFormPaint);
                break;
        }
    }
}
