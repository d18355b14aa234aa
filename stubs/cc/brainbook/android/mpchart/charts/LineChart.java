// Stand-in for the chart library's LineChart (cc.brainbook.android.mpchart): each data set drawn as
// a line against the left or right y axis, over a grid background with grid lines, limit lines
// and axis labels. Drag, scale and pinch settings are stored only: this stand-in handles no
// gestures.
package cc.brainbook.android.mpchart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import cc.brainbook.android.mpchart.components.AxisBase;
import cc.brainbook.android.mpchart.components.LimitLine;
import cc.brainbook.android.mpchart.components.XAxis;
import cc.brainbook.android.mpchart.components.YAxis;
import cc.brainbook.android.mpchart.data.Entry;
import cc.brainbook.android.mpchart.data.LineData;
import cc.brainbook.android.mpchart.data.LineDataSet;
import cc.brainbook.android.mpchart.formatter.ValueFormatter;
import cc.brainbook.android.mpchart.interfaces.dataprovider.LineDataProvider;
import cc.brainbook.android.mpchart.interfaces.datasets.ILineDataSet;
import cc.brainbook.android.mpchart.utils.Utils;

public class LineChart extends Chart<LineData> implements LineDataProvider {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridBackgroundPaint = new Paint();
    private int mBorderColor = Color.BLACK;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mAutoScaleMinMaxEnabled;
    private boolean mPinchZoom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    /** stored; borders are not drawn */
    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /**
     * Stored only in this stub: the y ranges always come from all entries. In the chart library,
     * this setting makes the y axes follow the entries in the visible x range.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    @Override
    protected void prepare() {
        if (mData != null) {
            mXAxis.calculate(mData.min(true, null), mData.max(true, null), 0f);
            mAxisLeft.calculate(mData.min(false, YAxis.AxisDependency.LEFT), mData.max(false, YAxis.AxisDependency.LEFT), 0.1f);
            mAxisRight.calculate(mData.min(false, YAxis.AxisDependency.RIGHT), mData.max(false, YAxis.AxisDependency.RIGHT), 0.1f);
        }
        float pad = Utils.convertDpToPixel(10f);
        float left = pad + labelWidth(mAxisLeft);
        float right = pad + labelWidth(mAxisRight);
        float xLabels = mXAxis.mEnabled ? mXAxis.mTextSize * 1.5f + mXAxis.mYOffset : 0f;
        boolean top = mXAxis.mPosition == XAxis.XAxisPosition.TOP || mXAxis.mPosition == XAxis.XAxisPosition.BOTH_SIDED;
        boolean bottom = mXAxis.mPosition == XAxis.XAxisPosition.BOTTOM || mXAxis.mPosition == XAxis.XAxisPosition.BOTH_SIDED;
        mViewPortHandler.restrainViewPort(left, pad + (top ? xLabels : 0f), right,
                pad + (bottom ? xLabels : 0f) + legendOutsideHeight());
    }

    private float labelWidth(YAxis axis) {
        if (!axis.mEnabled || mData == null) {
            return 0f;
        }
        mTextPaint.setTextSize(axis.mTextSize);
        float width = 0f;
        for (float value : axis.labelValues()) {
            width = Math.max(width, mTextPaint.measureText(axis.label(value)));
        }
        return width + axis.mXOffset;
    }

    private float px(float x) {
        RectF c = mViewPortHandler.getContentRect();
        return c.left + (x - mXAxis.mAxisMinimum) / mXAxis.mAxisRange * c.width();
    }

    private float py(float y, YAxis axis) {
        RectF c = mViewPortHandler.getContentRect();
        return c.bottom - (y - axis.mAxisMinimum) / axis.mAxisRange * c.height();
    }

    private YAxis axisOf(ILineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        canvas.drawRect(content, mGridBackgroundPaint);
        drawGrid(canvas, mXAxis, true);
        drawGrid(canvas, mAxisLeft, false);
        drawGrid(canvas, mAxisRight, false);
        drawLimitLines(canvas, true);
        int save = canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restoreToCount(save);
        drawLimitLines(canvas, false);
        drawAxes(canvas);
    }

    private void stroke(int color, float width) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(width);
        mLinePaint.setPathEffect(null);
    }

    private void drawGrid(Canvas canvas, AxisBase axis, boolean vertical) {
        if (!axis.mEnabled || !axis.mDrawGridLines) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        stroke(axis.mGridColor, axis.mGridLineWidth);
        mLinePaint.setPathEffect(axis.mGridDashPathEffect);
        for (float value : axis.labelValues()) {
            Path path = new Path();
            if (vertical) {
                path.moveTo(px(value), c.top);
                path.lineTo(px(value), c.bottom);
            } else {
                path.moveTo(c.left, py(value, (YAxis) axis));
                path.lineTo(c.right, py(value, (YAxis) axis));
            }
            canvas.drawPath(path, mLinePaint);
        }
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        for (AxisBase axis : new AxisBase[]{mXAxis, mAxisLeft, mAxisRight}) {
            if (axis.mDrawLimitLineBehindData != behindData || !axis.mEnabled) {
                continue;
            }
            RectF c = mViewPortHandler.getContentRect();
            for (LimitLine line : axis.mLimitLines) {
                stroke(line.mLineColor, line.mLineWidth);
                mLinePaint.setPathEffect(line.mDashPathEffect);
                Path path = new Path();
                boolean vertical = axis == mXAxis;
                float at = vertical ? px(line.mLimit) : py(line.mLimit, (YAxis) axis);
                path.moveTo(vertical ? at : c.left, vertical ? c.top : at);
                path.lineTo(vertical ? at : c.right, vertical ? c.bottom : at);
                canvas.drawPath(path, mLinePaint);
                if (line.mLabel == null || line.mLabel.isEmpty()) {
                    continue;
                }
                useText(line.mTextSize, line.mTextColor, line);
                LimitLine.LimitLabelPosition position = line.mLabelPosition;
                boolean leftSide = position == LimitLine.LimitLabelPosition.LEFT_TOP
                        || position == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
                boolean topSide = position == LimitLine.LimitLabelPosition.LEFT_TOP
                        || position == LimitLine.LimitLabelPosition.RIGHT_TOP;
                float x;
                float y;
                if (vertical) {
                    mTextPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    x = at + (leftSide ? -line.mXOffset : line.mXOffset);
                    y = topSide ? c.top + line.mYOffset + line.mTextSize : c.bottom - line.mYOffset;
                } else {
                    mTextPaint.setTextAlign(leftSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    x = leftSide ? c.left + line.mXOffset : c.right - line.mXOffset;
                    y = topSide ? at - line.mYOffset - line.mLineWidth : at + line.mYOffset + line.mTextSize;
                }
                canvas.drawText(line.mLabel, x, y, mTextPaint);
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        if (mXAxis.mEnabled) {
            boolean top = mXAxis.mPosition == XAxis.XAxisPosition.TOP || mXAxis.mPosition == XAxis.XAxisPosition.BOTH_SIDED;
            boolean bottom = !top || mXAxis.mPosition == XAxis.XAxisPosition.BOTH_SIDED;
            if (mXAxis.mDrawAxisLine) {
                stroke(mXAxis.mAxisLineColor, mXAxis.mAxisLineWidth);
                if (top) {
                    canvas.drawLine(c.left, c.top, c.right, c.top, mLinePaint);
                }
                if (bottom) {
                    canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mLinePaint);
                }
            }
            useText(mXAxis.mTextSize, mXAxis.mTextColor, mXAxis);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (float value : mXAxis.labelValues()) {
                String label = mXAxis.label(value);
                if (top) {
                    canvas.drawText(label, px(value), c.top - mXAxis.mYOffset, mTextPaint);
                }
                if (bottom) {
                    canvas.drawText(label, px(value), c.bottom + mXAxis.mYOffset + mXAxis.mTextSize, mTextPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.mEnabled) {
                continue;
            }
            boolean left = axis == mAxisLeft;
            float x = left ? c.left : c.right;
            if (axis.mDrawAxisLine) {
                stroke(axis.mAxisLineColor, axis.mAxisLineWidth);
                canvas.drawLine(x, c.top, x, c.bottom, mLinePaint);
            }
            useText(axis.mTextSize, axis.mTextColor, axis);
            mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (float value : axis.labelValues()) {
                canvas.drawText(axis.label(value), left ? x - axis.mXOffset : x + axis.mXOffset,
                        py(value, axis) + axis.mTextSize / 3, mTextPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        YAxis axis = axisOf(set);
        float phase = mAnimator.getPhaseY();
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            points.add(new PointF(px(e.getX()), py(e.getY() * phase, axis)));
        }
        Path line = linePath(points, set.getMode(), set.getCubicIntensity());
        if (set.isDrawFilledEnabled()) {
            float fillValue = set.getFillFormatter() != null
                    ? set.getFillFormatter().getFillLinePosition(set, this) : axis.mAxisMinimum;
            float fillY = py(fillValue, axis);
            Path fill = new Path(line);
            fill.lineTo(points.get(count - 1).x, fillY);
            fill.lineTo(points.get(0).x, fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                RectF c = mViewPortHandler.getContentRect();
                drawable.setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                mLinePaint.setStyle(Paint.Style.FILL);
                // This stub gives every fill the fixed alpha 0x55 and keeps only the colour's RGB.
                // The chart library takes the alpha from the data set's fill alpha setting, which
                // starts at that same value.
                mLinePaint.setColor((set.getFillColor() & 0x00FFFFFF) | 0x55000000);
                mLinePaint.setPathEffect(null);
                canvas.drawPath(fill, mLinePaint);
            }
        }
        stroke(set.getColor(), set.getLineWidth());
        mLinePaint.setPathEffect(set.getDashPathEffectLine());
        canvas.drawPath(line, mLinePaint);
        if (set.isDrawCirclesEnabled()) {
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setPathEffect(null);
            for (PointF p : points) {
                mLinePaint.setColor(set.getCircleColor());
                canvas.drawCircle(p.x, p.y, set.getCircleRadius(), mLinePaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    mLinePaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(p.x, p.y, set.getCircleHoleRadius(), mLinePaint);
                }
            }
        }
        if (set.isDrawValuesEnabled()) {
            mTextPaint.setTextSize(set.getValueTextSize());
            // In this stub, value labels take the line's colour and the default typeface. The
            // chart library uses the data set's value text colour, black by default, and its value
            // typeface.
            mTextPaint.setColor(set.getColor());
            mTextPaint.setTypeface(null);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                String text = set.getValueFormatter() != null ? set.getValueFormatter().getPointLabel(e)
                        : ValueFormatter.format(e.getY());
                canvas.drawText(text, points.get(i).x, points.get(i).y - set.getCircleRadius() - 2, mTextPaint);
            }
        }
    }

    /** Straight, stepped or curved: the curve's handles follow the neighbouring points. */
    private static Path linePath(List<PointF> p, LineDataSet.Mode mode, float intensity) {
        Path path = new Path();
        path.moveTo(p.get(0).x, p.get(0).y);
        for (int i = 1; i < p.size(); i++) {
            PointF prev = p.get(i - 1);
            PointF cur = p.get(i);
            switch (mode) {
                case STEPPED:
                    path.lineTo(cur.x, prev.y);
                    path.lineTo(cur.x, cur.y);
                    break;
                case CUBIC_BEZIER:
                    PointF before = p.get(Math.max(0, i - 2));
                    PointF next = p.get(Math.min(p.size() - 1, i + 1));
                    path.cubicTo(prev.x + (cur.x - before.x) * intensity, prev.y + (cur.y - before.y) * intensity,
                            cur.x - (next.x - prev.x) * intensity, cur.y - (next.y - prev.y) * intensity,
                            cur.x, cur.y);
                    break;
                case HORIZONTAL_BEZIER:
                    float mid = (prev.x + cur.x) / 2;
                    path.cubicTo(mid, prev.y, mid, cur.y, cur.x, cur.y);
                    break;
                default:
                    path.lineTo(cur.x, cur.y);
                    break;
            }
        }
        return path;
    }
}
