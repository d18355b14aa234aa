package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public abstract class DisplayUtils {

    /**
     * dp to whole pixels at the screen density, rounded: 8 dp at density 2.75 gives 22 px.
     */
    public static int dpToPx(@NonNull Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(@NonNull Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Screen width in dp.
     */
    public static int screenWidthDp(@NonNull Context context) {
        return Math.round(context.getResources().getDisplayMetrics().widthPixels
                / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Screen width in dp, as its caller compares it with dp widths.
     */
    public static int getScreenWidth(@NonNull Context context) {
        return screenWidthDp(context);
    }

    /**
     * Dims the activity's window (1 = opaque), e.g. while a popup window is shown over it.
     */
    public static void setBackgroundAlpha(@NonNull Activity activity, float alpha) {
        final WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }
}
