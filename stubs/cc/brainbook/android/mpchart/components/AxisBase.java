// Stand-in for the chart library's AxisBase (cc.brainbook.android.mpchart): range (custom or from
// the data), labels (about mLabelCount of them at a round step, text from mAxisValueFormatter),
// axis line, grid lines and limit lines.
package cc.brainbook.android.mpchart.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

import cc.brainbook.android.mpchart.formatter.ValueFormatter;
import cc.brainbook.android.mpchart.utils.Utils;

public abstract class AxisBase extends ComponentBase {
    public ValueFormatter mAxisValueFormatter;
    public int mGridColor = Color.GRAY;
    public float mGridLineWidth = 1f;
    public DashPathEffect mGridDashPathEffect;
    public int mAxisLineColor = Color.GRAY;
    public float mAxisLineWidth = 1f;
    public int mLabelCount = 6;
    public int mAxisMinLabels = 2;
    public int mAxisMaxLabels = 25;
    public boolean mDrawAxisLine = true;
    public boolean mDrawGridLines = true;
    public boolean mDrawLimitLineBehindData;
    public final List<LimitLine> mLimitLines = new ArrayList<>();
    public boolean mCustomAxisMin;
    public boolean mCustomAxisMax;
    public float mAxisMinimum;
    public float mAxisMaximum;
    public float mAxisRange;

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /** width in dp */
    public void setAxisLineWidth(float width) {
        mAxisLineWidth = Utils.convertDpToPixel(width);
    }

    /** Sets the range from the data's extremes, where no custom bound is set; spaceFraction pads it. */
    public void calculate(float dataMin, float dataMax, float spaceFraction) {
        if (Float.isNaN(dataMin) || Float.isNaN(dataMax)) {
            dataMin = 0f;
            dataMax = 1f;
        }
        float space = (dataMax - dataMin) * spaceFraction;
        float min = mCustomAxisMin ? mAxisMinimum : dataMin - space;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax + space;
        if (max <= min) {
            if (mCustomAxisMin) {
                max = min + 1f;
            } else {
                min = max - 1f;
            }
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = max - min;
    }

    /** Label values: multiples of a round step (1, 2 or 5 times a power of ten) within the range. */
    public List<Float> labelValues() {
        List<Float> values = new ArrayList<>();
        int count = Math.max(mAxisMinLabels, Math.min(mAxisMaxLabels, mLabelCount));
        double range = mAxisMaximum - mAxisMinimum;
        if (range <= 0 || count < 2) {
            values.add(mAxisMinimum);
            return values;
        }
        double raw = range / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        double step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
        for (double v = Math.ceil(mAxisMinimum / step) * step; v <= mAxisMaximum + step * 1e-6; v += step) {
            values.add((float) v);
        }
        return values;
    }

    public String label(float value) {
        return mAxisValueFormatter != null ? mAxisValueFormatter.getAxisLabel(value, this)
                : ValueFormatter.format(value);
    }
}
