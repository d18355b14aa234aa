// Stand-in for the QuadFlask colorpicker library's ColorWheelRenderer (not served): a renderer
// that draws the dots of a colour wheel. Only the member the app's chart/radar renderers use.
package com.flask.colorpicker.renderer;

public interface ColorWheelRenderer {
    /** Draws the wheel onto the renderer's target canvas. */
    void draw();
}
