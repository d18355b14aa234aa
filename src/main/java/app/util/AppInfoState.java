package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import app.checkin.CheckInManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Facts about the installed app and its process, and the state shared with the feedback screen's
 * app-log collection.
 */
public abstract class AppInfoState {
    /**
     * True while the app log is being collected; clearing it ends the collecting loop.
     */
    public static final AtomicBoolean collecting = new AtomicBoolean(false);
    /**
     * False while a collection runs; sending and a new collection wait until it is true again.
     */
    public static final AtomicBoolean ready = new AtomicBoolean(true);

    private static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(@NonNull Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(@NonNull Context context) {
        return getPackageInfo(context).versionName;
    }

    public static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The seed of the administration code: the user id that the settings screen shows.
     */
    public static long getAuthSeed(@NonNull Context context) {
        return CheckInManager.getUserId(context);
    }

    /**
     * True when the app's notifications are on and, from Android 8, the channel is not blocked; a
     * channel not created yet is not blocked.
     */
    public static boolean isNotificationChannelEnabled(@NonNull Context context, @NonNull String channelId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel channel = manager.getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * Ends the app's process.
     */
    public static void exitProcess() {
        Process.killProcess(Process.myPid());
    }
}
