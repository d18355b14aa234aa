/*
 * Static Android helpers that check whether a given Activity class is on top of the app's task and
 * open system screens for notification settings, battery-optimization exemption and app details.
 * Each opener builds an Intent suited to the running API level, adds FLAG_ACTIVITY_NEW_TASK and
 * starts it from the passed Context.
 */
package app.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.List;

public abstract class AppSettings {

    /**
     * 检查当前{@link android.app.Activity}是否为栈顶Activity
     */
    public static boolean isTopActivity(@NonNull Context context, @NonNull Class activityCls) {
        // Stays false when the task list is empty or any step on the way to topActivity is null.
        boolean isTop = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // From Android M the app's own tasks come from getAppTasks, while older releases use
        // getRunningTasks(1), which returns at most the single most recent task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
            if (!appTaskList.isEmpty()
                    && appTaskList.get(0) != null
                    && appTaskList.get(0).getTaskInfo() != null
                    && appTaskList.get(0).getTaskInfo().topActivity != null) {

                ComponentName cn = appTaskList.get(0).getTaskInfo().topActivity;
                // Compares fully qualified class names, so a subclass or another Activity with the
                // same simple name does not match.
                isTop = cn.getClassName().equals(activityCls.getName());

            }
        } else {
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
            if (!runningTaskInfoList.isEmpty()
                    && runningTaskInfoList.get(0) != null
                    && runningTaskInfoList.get(0).topActivity != null) {

                ComponentName cn = runningTaskInfoList.get(0).topActivity;
                isTop = cn.getClassName().equals(activityCls.getName());

            }
        }
        return isTop;
    }

    /**
     * 打开通知窗口（基于{@link Settings#ACTION_APP_NOTIFICATION_SETTINGS}）
     */
    public static void openNotificationSettings(@NonNull Context context) {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID",
                    context.getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 to 25 passes the package name and uid under the extras app_package and
            // app_uid.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

        } else {
            // Below Lollipop this falls back to the app details screen, addressed by a package URI
            // built from the package name.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Needed because the Context may not be an Activity, and starting an activity from a
        // non-Activity context without a new task fails.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * 请求将APP加入到忽略的后台管理列表（即：允许APP在后台持续运行）
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void requestIgnoreBatteryOptimizations(@NonNull Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The data URI has the form package:<packageName>, which names the app to be exempted.
        intent.setData(Uri.parse(new StringBuilder("package:").append(context.getPackageName()).toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * 打开APP设置
     */
    public static void openAppDetailsSettings(@NonNull Context context) {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }


}
