/*
 * Mutable per-draw inputs that both renderers read from their chart field on each draw().
 */
package chart.radar;

import android.graphics.Canvas;

public final class RadarDrawState {
    public float sweepRange;
    public float alpha;
    public float baseRadius;
    public int entryCount;
    public float brightness;
    public float lineWidth;
    public Canvas canvas;
}
