// Stand-in for the chart library's LineDataSet (cc.brainbook.android.mpchart): entries drawn as a
// line (straight, stepped or curved), optionally dashed, filled below and with circles at the
// points. Fields the callers set directly are public.
package cc.brainbook.android.mpchart.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import cc.brainbook.android.mpchart.components.YAxis;
import cc.brainbook.android.mpchart.formatter.IFillFormatter;
import cc.brainbook.android.mpchart.formatter.ValueFormatter;
import cc.brainbook.android.mpchart.interfaces.datasets.ILineDataSet;
import cc.brainbook.android.mpchart.utils.Utils;

public class LineDataSet implements ILineDataSet {

    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    public YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    public float mFormSize = Float.NaN;
    public float mFormLineWidth = Float.NaN;
    public DashPathEffect mFormLineDashEffect;
    public boolean mDrawValues = true;
    /** stored; points have no icons here */
    public boolean mDrawIcons = true;
    /** stored (with the one below); touches do not highlight values here */
    public int mHighLightColor = Color.rgb(255, 187, 115);
    public DashPathEffect mHighlightDashPathEffect;
    public Drawable mFillDrawable;
    public boolean mDrawFilled;
    public Mode mMode = Mode.LINEAR;
    public int mCircleHoleColor = Color.WHITE;
    public DashPathEffect mDashPathEffect;
    public IFillFormatter mFillFormatter;
    public boolean mDrawCircles = true;
    public boolean mDrawCircleHole = true;

    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private ValueFormatter mValueFormatter;
    private float mValueTextSize = Utils.convertDpToPixel(9f);
    private int mFillColor = Color.rgb(140, 234, 255);
    private float mLineWidth = Utils.convertDpToPixel(2.5f);
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mCircleRadius = Utils.convertDpToPixel(8f);
    private float mCircleHoleRadius = Utils.convertDpToPixel(4f);
    private float mCubicIntensity = 0.2f;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries == null ? new ArrayList<Entry>() : entries;
        mLabel = label;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** width in dp, kept within 0.2..10 */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    /** radius in dp; below 1 it is ignored */
    public void setCircleRadius(float radius) {
        if (radius >= 1f) {
            mCircleRadius = Utils.convertDpToPixel(radius);
        }
    }

    public void setCircleHoleRadius(float radius) {
        if (radius >= 0.5f) {
            mCircleHoleRadius = Utils.convertDpToPixel(radius);
        }
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    /** size in dp */
    public void setValueTextSize(float size) {
        mValueTextSize = Utils.convertDpToPixel(size);
    }

    /** intensity of the curve in CUBIC_BEZIER mode, kept within 0.05..1 */
    public void setCubicIntensity(float intensity) {
        mCubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        mHighlightDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /**
     * Stores the argument even when it is null, unlike MPAndroidChart's data sets, which ignore a
     * null formatter and keep the current one.
     */
    @Override
    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * Gives null while no formatter is set in this stub, unlike MPAndroidChart, where a data set
     * without one falls back to a default value formatter.
     */
    @Override
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    /**
     * Converts the stored dp size to pixels here, unlike MPAndroidChart, where the data set
     * returns the stored dp value and the legend renderer converts it.
     */
    @Override
    public float getFormSize() {
        return Float.isNaN(mFormSize) ? mFormSize : Utils.convertDpToPixel(mFormSize);
    }

    /**
     * As with getFormSize, this gives pixels here, while MPAndroidChart's data set returns the
     * stored dp width.
     */
    @Override
    public float getFormLineWidth() {
        return Float.isNaN(mFormLineWidth) ? mFormLineWidth : Utils.convertDpToPixel(mFormLineWidth);
    }

    @Override
    public DashPathEffect getFormLineDashEffect() {
        return mFormLineDashEffect;
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    @Override
    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public DashPathEffect getDashPathEffectLine() {
        return mDashPathEffect;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    @Override
    public IFillFormatter getFillFormatter() {
        return mFillFormatter;
    }

    @Override
    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    @Override
    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    @Override
    public int getCircleHoleColor() {
        return mCircleHoleColor;
    }
}
