// Stand-in for the QuadFlask colorpicker library's ColorCircle (not served): one dot of a colour
// wheel, its centre and its HSV colour. Only the members the app's chart/radar renderers use.
package com.flask.colorpicker;

public class ColorCircle {
    private float x;
    private float y;
    private final float[] hsv = new float[3];

    public ColorCircle(float x, float y, float[] hsv) {
        set(x, y, hsv);
    }

    /** Moves the dot and takes a copy of the colour (the caller reuses its array). */
    public void set(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
    }
}
