/*
 * Settings read by TourGuideView: hole shape, padding and radius, overlay color, and how touches
 * in the hole are treated.
 */
package tourguide;

import android.graphics.Color;
import android.view.View;

public final class OverlayOptions {

    public int radius;
    public int padding;
    /**
     * TourGuideView draws 2 as a square, 3 as a rounded square, 4 as no hole, and any other value
     * as a circle.
     */
    public int holeShape;

    public boolean dismissible;
    public boolean blockClickThrough;
    public View.OnClickListener clickListener;
    public int backgroundColor;

    public OverlayOptions() {
        String colorStr = "#55000000";
        this.backgroundColor = Color.parseColor(colorStr);
        this.radius = -1;  //-1 tells automatic calculation
        // Given in dp; TourGuideView multiplies it by screen density.
        this.padding = 10;
        this.dismissible = true;
        this.holeShape = 1; // circle
    }

}
