/*
 * Splits comma-separated strings into lists and formats byte counts with a unit from KB to TB.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 字符转换为字符串列表的小工具
 *
 */
public abstract class SizeUtils {
    public static @NonNull
    ArrayList splitToList(String s) {
        // TextUtils.split gives an empty list for an empty string and keeps empty pieces.
        return s == null ? new ArrayList() : new ArrayList(Arrays.asList(TextUtils.split(s, ",")));
    }

    /**
     * 输出字节数到字符串，保留2位小数,并给出长度单位KB、MB等
     *
     * @param bytes 字节数
     */
    public static @NonNull
    String formatBytes(long bytes) {
        double d = (double) bytes;
        String[] scales = new String[]{"KB", "MB", "GB", "TB"};
        for (int i = 0; i < scales.length; i++) {
            // This always divides at least once: 600 bytes give 0.59 KB, 1,048,576 give 1.00 MB,
            // and 512 TB or more give an empty string.
            d = d / 1024;
            if (d < 512)
                return String.format(Locale.ENGLISH, "%.2f", d) + " " + scales[i];
        }
        return "";
    }
}
