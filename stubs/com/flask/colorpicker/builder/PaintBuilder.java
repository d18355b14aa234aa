// Stand-in for the QuadFlask colorpicker library's PaintBuilder (not served): builds the Paint a
// colour wheel renderer draws its dots with. Only the members the app's chart/radar renderers use.
package com.flask.colorpicker.builder;

import android.graphics.Paint;

public final class PaintBuilder {

    private PaintBuilder() {
    }

    /** A new anti-aliased paint to set up and build. */
    public static PaintHolder newPaint() {
        return new PaintHolder();
    }

    public static final class PaintHolder {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private PaintHolder() {
        }

        public Paint build() {
            return paint;
        }
    }
}
