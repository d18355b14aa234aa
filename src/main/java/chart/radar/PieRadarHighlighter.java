package chart.radar;

import cc.brainbook.android.mpchart.charts.PieChart;
import cc.brainbook.android.mpchart.charts.PieRadarChartBase;

import java.util.ArrayList;

import chart.radar.c_2;
import x.d_2;
import x.f_2;

/**
 * chart is either a PieRadarChartBase, needed by b(), or a RadarDrawState, needed by the
 * renderers. Each path casts it, so the other kind throws ClassCastException.
 */
public abstract class PieRadarHighlighter implements c_2, f_2 {

    public ArrayList entries = new ArrayList<>();

    /**
     * the pie or radar chart, or the draw state of a renderer
     */
    public Object chart;

    public PieRadarHighlighter() {
    }

    public PieRadarHighlighter(PieRadarChartBase chart) {
        this.chart = chart;
    }

    @Override
    public final d_2 b(float x, float y) {
        // A touch outside the radius hits nothing.
        if (((PieRadarChartBase) chart).r(x, y) > ((PieRadarChartBase) chart).getRadius()) {
            return null;
        }

        float angle = ((PieRadarChartBase) chart).s(x, y);

        if (chart instanceof PieChart) {
            // divided by the pie chart's animation phase, which is always 1
            angle /= 1.0F;
        }

        int index = ((PieRadarChartBase) chart).t(angle);

        // A slice index outside 0..G0()-1 also means no highlight.
        if (index < 0 || index >= ((PieRadarChartBase) chart).getData().g().G0()) {
            return null;
        } else {
            return createHighlight(index, x, y);
        }
    }

    public abstract d_2 createHighlight(int index, float x, float y);

    /**
     * Result is at least 1. A ratio above 1 gives NaN, which casts to 0 and is then lifted to 1.
     * Adding 0.5 before truncating rounds to the nearest: radius 10, area 1 gives 30.58 + 0.5, so
     * 31. When area equals radius, 1.95 rounds to 2.
     */
    public final int calculateCircleCount(float radius, float area) {
        return Math.max(1, (int) (3.063052912151454 / Math.asin(area / radius) + 0.5));
    }
}
