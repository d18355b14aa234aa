package arrays;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class StringArrayUtils {

    private StringArrayUtils() {
    }

    /**
     * True when the array holds an element equal to value. A null array holds nothing.
     */
    public static boolean contains(@Nullable String[] array, @Nullable String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            if (TextUtils.equals(s, value)) {
                return true;
            }
        }
        return false;
    }
}
