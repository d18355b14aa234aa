package chart.radar;

import android.graphics.Color;
import android.graphics.Paint;

import cc.brainbook.android.mpchart.highlight.Highlight;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.builder.PaintBuilder;

/**
 * entries is reused across draw() calls, so its points survive from one draw to the next.
 */
public final class SpiderWebRenderer extends PieRadarHighlighter {

    public final Paint paint = PaintBuilder.newPaint().build();
    public final float hsvBuffer[] = new float[3];
    public float spacingFactor = 1.2f;

    @Override
    public final void draw() {
        int entryCountTemp = entries.size();
        int pointIndex = 0;

        // canvas center
        final float cx = ((RadarDrawState) chart).canvas.getWidth() / 2F;

        RadarDrawState state = (RadarDrawState) chart;
        int entryCount = state.entryCount;
        float lineWidth = state.lineWidth;
        float sweepRange = state.sweepRange;
        float baseRadius = state.baseRadius;
        float centerWidth = spacingFactor * baseRadius;

        // compute circles for each entry ($entryCount$)
        for (int i = 0; i < entryCount; i++) {

            // polar coordinates
            float deltaRadius = (float) i / (entryCount - 1) * sweepRange;
            // compute contextual details for this circle
            float spacing = i == 0 ? 0f : (i - entryCount / 2f) / entryCount * centerWidth;
            // Rings move outward around the middle index. For entryCount 4, baseRadius 10 and
            // spacingFactor 1.2, ring 1 gets (1 - 2) / 4 * 12 = -3, so its radius is 7. Ring 0
            // always stays at baseRadius.
            float radius = baseRadius + spacing;
            // The floor keeps the drawn radius, balloonRadius - lineWidth, at 1.5 or more.
            float balloonRadius = Math.max(1.5f + lineWidth, radius);
            // how many balloons fit next to the previous circle
            int balloonsCount = calculateCircleCount(deltaRadius, balloonRadius);
            // Capped at twice the ring count, however small the ring.
            balloonsCount = Math.min(balloonsCount, entryCount * 2);

            for (int j = 0; j < balloonsCount; j++) {
                // compute angle, every other ring shifted by half a step
                double alpha = Math.PI / balloonsCount * ((i + 1) % 2) + j * (2 * Math.PI) / balloonsCount;
                // compute x and y as polar coordinates
                float x = (float) (deltaRadius * Math.cos(alpha)) + cx;
                // Both axes use the horizontal centre, so the pattern is centred at (width/2,
                // width/2).
                float y = (float) (deltaRadius * Math.sin(alpha)) + cx;
                // compute color (HSV-based: H follows the angle, S the radius)
                hsvBuffer[0] = (float) (alpha * 180 / Math.PI);
                // Saturation runs from 0 at the centre to 1 at the outermost ring.
                hsvBuffer[1] = deltaRadius / sweepRange;
                hsvBuffer[2] = state.brightness;
                // draw point
                paint.setColor(Color.HSVToColor(hsvBuffer));
                // Set after setColor, because Paint.setColor also replaces the alpha. For example,
                // alpha 0.5 becomes 128.
                paint.setAlpha(Math.round(state.alpha * 255f));
                state.canvas.drawCircle(x, y, balloonRadius - lineWidth, paint);

                // Existing points are overwritten in order, and the list grows only when this draw
                // has more points. It never shrinks, so entries past pointIndex keep older values.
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
