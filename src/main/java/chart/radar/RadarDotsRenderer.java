package chart.radar;

import android.graphics.Color;
import android.graphics.Paint;

import cc.brainbook.android.mpchart.highlight.Highlight;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.builder.PaintBuilder;

/**
 * Same layout and colouring as SpiderWebRenderer, but every ring uses the fixed baseRadius and the
 * count is not capped.
 */
public final class RadarDotsRenderer extends PieRadarHighlighter {

    public final Paint paint = PaintBuilder.newPaint().build();
    public final float hsvBuffer[] = new float[3];

    @Override
    public final void draw() {
        int entryCountTemp = entries.size();
        int pointIndex = 0;

        // canvas center
        final float cx = ((RadarDrawState) chart).canvas.getWidth() / 2F;

        RadarDrawState state = (RadarDrawState) chart;
        int entryCount = state.entryCount;
        float sweepRange = state.sweepRange;

        // compute circles for each entry ($entryCount$)
        for (int i = 0; i < entryCount; i++) {

            // polar coordinates
            float deltaRadius = (float) i / (entryCount - 1) * sweepRange;
            // Every ring uses the same size, so the count depends only on the ring's distance from
            // the centre.
            float circleArea = state.baseRadius;
            // how many balloons fit next to the previous circle
            int circleCount = calculateCircleCount(deltaRadius, circleArea);

            for (int j = 0; j < circleCount; j++) {
                // compute angle, every other ring shifted by half a step
                double alpha = Math.PI / circleCount * ((i + 1) % 2) + j * (2 * Math.PI) / circleCount;
                // compute x and y as polar coordinates
                float x = (float) (deltaRadius * Math.cos(alpha)) + cx;
                float y = (float) (deltaRadius * Math.sin(alpha)) + cx;
                // compute color (HSV-based: H follows the angle, S the radius)
                hsvBuffer[0] = (float) (alpha * 180 / Math.PI);
                // Saturation runs from 0 at the centre to 1 at the outermost ring.
                hsvBuffer[1] = deltaRadius / sweepRange;
                hsvBuffer[2] = state.brightness;
                // draw point
                paint.setColor(Color.HSVToColor(hsvBuffer));
                // Set after setColor, because Paint.setColor also replaces the alpha.
                paint.setAlpha(Math.round(state.alpha * 255f));
                // Every dot is drawn with radius baseRadius - lineWidth.
                state.canvas.drawCircle(x, y, circleArea - state.lineWidth, paint);

                // Existing points are overwritten in order, and the list only grows, never
                // shrinks.
                if (pointIndex >= entryCountTemp) {
                    entries.add(new ColorCircle(x, y, hsvBuffer));
                } else {
                    ((ColorCircle) entries.get(pointIndex)).set(x, y, hsvBuffer);
                }
                pointIndex++;
            }
        }

    }

    @Override
    public Highlight createHighlight(int index, float x, float y) {
        // a renderer creates no highlights
        throw new AbstractMethodError();
    }
}
