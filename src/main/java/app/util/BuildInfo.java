/*
 * Builds a multi-line text dump of the device's android.os.Build fields for diagnostics, with one
 * label and value per line.
 */
package app.util;

import android.os.Build;

import androidx.annotation.NonNull;

public abstract class BuildInfo {
    public static @NonNull
    String describeBuild() {
        // The result begins with a newline, because every entry, including the first, starts with
        // one.
        StringBuilder sb = new StringBuilder("\nBuild.TIME: ");
        // Build.TIME is appended as raw epoch milliseconds, not as a formatted date.
        sb.append(Build.TIME);
        sb.append("\nBuild.DEVICE: ").append(Build.DEVICE);
        sb.append("\nBuild.ID: ").append(Build.ID);
        sb.append("\nBuild.TYPE: ").append(Build.TYPE);
        sb.append("\nBuild.FINGERPRINT: ").append(Build.FINGERPRINT);
        sb.append("\nBuild.MODEL: ").append(Build.MODEL);
        sb.append("\nBuild.PRODUCT: ").append(Build.PRODUCT);
        sb.append("\nBuild.SDK_INT: ").append(Build.VERSION.SDK_INT);
        // PREVIEW_SDK_INT, BASE_OS and SECURITY_PATCH exist only from API 23, so older devices
        // skip these lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sb.append("\nBuild.PREVIEW_SDK_INT: ").append(Build.VERSION.PREVIEW_SDK_INT);
            sb.append("\nBuild.BASE_OS: ").append(Build.VERSION.BASE_OS);
            sb.append("\nBuild.SECURITY_PATCH: ").append(Build.VERSION.SECURITY_PATCH);
        }
        sb.append("\nBuild.RELEASE: ").append(Build.VERSION.RELEASE);
        sb.append("\nBuild.CODENAME: ").append(Build.VERSION.CODENAME);
        // RELEASE_OR_CODENAME was added in API 30 and is guarded the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sb.append("\nBuild.RELEASE_OR_CODENAME: ").append(Build.VERSION.RELEASE_OR_CODENAME);
        }
        sb.append("\nBuild.INCREMENTAL: ").append(Build.VERSION.INCREMENTAL);
        sb.append("\nBuild.BOARD: ").append(Build.BOARD);
        sb.append("\nBuild.BRAND: ").append(Build.BRAND);
        sb.append("\nBuild.MANUFACTURER: ").append(Build.MANUFACTURER);
        sb.append("\nBuild.HARDWARE: ").append(Build.HARDWARE);
        sb.append("\nBuild.DISPLAY: ").append(Build.DISPLAY);
        // CPU_ABI and CPU_ABI2 are deprecated but still readable on every API level.
        sb.append("\nBuild.CPU_ABI: ").append(Build.CPU_ABI);
        sb.append("\nBuild.CPU_ABI2: ").append(Build.CPU_ABI2);
        sb.append("\nBuild.BOOTLOADER: ").append(Build.BOOTLOADER);
        sb.append("\nBuild.HOST: ").append(Build.HOST);
        sb.append("\nBuild.USER: ").append(Build.USER);
        sb.append("\nBuild.TAGS: ").append(Build.TAGS);
        return sb.toString();
    }
}
