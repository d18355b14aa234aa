package drawables;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/** Backgrounds of selectable list rows. */
public final class StateDrawables {

    private StateDrawables() {
    }

    /**
     * A drawable that shows the colour while its view is selected and nothing
     * otherwise. It holds no catch-all state, so a caller may add more states after it, e.g.
     * pressed.
     */
    @NonNull
    public static StateListDrawable createStateDrawable(@NonNull Context context, @ColorInt int color) {
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(color));
        return drawable;
    }
}
