package chart.radar;

import cc.brainbook.android.mpchart.charts.PieChart;
import cc.brainbook.android.mpchart.charts.PieRadarChartBase;

import java.util.ArrayList;

import cc.brainbook.android.mpchart.highlight.Highlight;
import cc.brainbook.android.mpchart.highlight.IHighlighter;

import com.flask.colorpicker.renderer.ColorWheelRenderer;

/**
 * chart is either a PieRadarChartBase, needed by getHighlight(), or a RadarDrawState, needed by the
 * renderers. Each path casts it, so the other kind throws ClassCastException.
 */
public abstract class PieRadarHighlighter implements ColorWheelRenderer, IHighlighter {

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
    public final Highlight getHighlight(float x, float y) {
        // A touch outside the radius hits nothing.
        if (((PieRadarChartBase) chart).distanceToCenter(x, y) > ((PieRadarChartBase) chart).getRadius()) {
            return null;
        }

        float angle = ((PieRadarChartBase) chart).getAngleForPoint(x, y);

        if (chart instanceof PieChart) {
            // divided by the pie chart's animation phase, which is always 1
            angle /= 1.0F;
        }

        int index = ((PieRadarChartBase) chart).getIndexForAngle(angle);

        // A slice index outside 0..getEntryCount()-1 of the largest set also means no highlight.
        if (index < 0 || index >= ((PieRadarChartBase) chart).getData().getMaxEntryCountSet().getEntryCount()) {
            return null;
        } else {
            return createHighlight(index, x, y);
        }
    }

    public abstract Highlight createHighlight(int index, float x, float y);

    /**
     * Result is at least 1. A ratio above 1 gives NaN, which casts to 0 and is then lifted to 1.
     * Adding 0.5 before truncating rounds to the nearest: radius 10, area 1 gives 30.58 + 0.5, so
     * 31. When area equals radius, 1.95 rounds to 2.
     */
    public final int calculateCircleCount(float radius, float area) {
        return Math.max(1, (int) (3.063052912151454 / Math.asin(area / radius) + 0.5));
    }
}
