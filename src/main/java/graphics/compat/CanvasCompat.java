/*
 * Saves a canvas layer with an alpha value, and picks the saveLayerAlpha overload by platform
 * version.
 */
package graphics.compat;

import android.graphics.Canvas;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Helper for accessing features in {@link Canvas}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CanvasCompat {
    public static int saveLayerAlphaCompat(@NonNull Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        // The test is strictly greater than, so API 21 itself still takes the overload that passes
        // a flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        }
        // 31: Canvas.ALL_SAVE_FLAG
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha, 31);
    }
}
