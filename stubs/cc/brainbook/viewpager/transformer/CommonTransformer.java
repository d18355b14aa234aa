// Stand-in for the maker's page transformer (cc.brainbook.viewpager): each row of the spec is
// {property, value at the centre, value one page away} for one of alpha, scaleX, scaleY, rotation,
// rotationY; the value is interpolated by the page's offset. An empty spec leaves pages as they are.
package cc.brainbook.viewpager.transformer;

import android.util.Property;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CommonTransformer implements ViewPager.PageTransformer {
    private final String[][] mSpec;

    public CommonTransformer(String[][] spec) {
        mSpec = spec;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        for (String[] row : mSpec) {
            Property<View, Float> property = property(row[0]);
            if (property != null) {
                float centre = Float.parseFloat(row[1]);
                float side = Float.parseFloat(row[2]);
                property.set(page, centre + (side - centre) * offset);
            }
        }
    }

    private static Property<View, Float> property(String name) {
        switch (name) {
            case "alpha": return View.ALPHA;
            case "scaleX": return View.SCALE_X;
            case "scaleY": return View.SCALE_Y;
            case "rotation": return View.ROTATION;
            case "rotationY": return View.ROTATION_Y;
            default: return null;
        }
    }
}
