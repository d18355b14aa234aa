/*
 * Posts the reminder notification, schedules and cancels the alarm that triggers it, and builds
 * the intent that opens the review screen. scheduleReminder first clears any earlier alarm through
 * cancelReminder, then sets an RTC_WAKEUP alarm that targets ReminderReceiver, and stores the set
 * time and window start in preferences. cancelReminder finds that alarm again by matching the
 * receiver and the request code. showReminderNotification makes sure the channel exists, holds a
 * wake lock while it builds and posts, and sends a tap either straight to the review activity or
 * through the receiver, depending on the version.
 */
package reminder.notify;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import app.util.DateUtils;
import app.util.PrefsUtils;

import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.review.activity.ReviewActivity;
import com.talmelix.flashcard.review.receiver.ReminderReceiver;

public abstract class ReminderNotifier {

  /**
   * Serves as the notification id and as the request code of every PendingIntent in this class.
   */
  private static final int ID_REMINDER_NOTIFICATION = 10;
  private static final String REMINDER_NOTIFICATION_CHANNEL_ID = "reminder_notification_channel_id";
  private static final String REMINDER_NOTIFICATION_DELETE_INTENT_ACTION = "reminder_notification_delete_action";
  private static final String REMINDER_NOTIFICATION_CLICK_INTENT_ACTION = "reminder_notification_click_action";
  private static final String KEY_ITEM_ID = "key_item_id";
  private static final String KEY_REMINDER_SET_MILLIS = "key_reminder_set_millis";
  private static final String KEY_IS_RINGTONE = "key_is_ringtone";
  private static final String KEY_WINDOW_START_MILLIS = "key_window_start_millis";
  private static final String KEY_REMINDER_INTERVAL = "key_reminder_interval";
  /**
   * An itemId equal to this value makes startReviewActivity return without launching anything.
   */
  private static final long ITEM_ID_NOT_SET = -1L;

  /**
   * Returns false for a null context. On API 23+ the result is whether the notification appears
   * among the active notifications about 300 ms after posting, so the calling thread blocks for
   * that time; on older versions the result is true once notify has been called.
   */
  @SuppressLint("LaunchActivityFromNotification")
  public static boolean showReminderNotification(Context context, long itemId, long reminderSetMillis) {
    if (context == null) {
      return false;
    }
    log.Logger.log("sendReminderNotification()# itemId: %s", itemId);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      // The channel is created lazily on the first post on API 26+; later calls find it and skip
      // creation.
      if (notificationManager.getNotificationChannel(REMINDER_NOTIFICATION_CHANNEL_ID) == null) {
        createReminderChannel(context);
      }
    }
    final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, instead of only keeping an
    // already lit screen on.
    final int wakeLockFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
    final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(wakeLockFlags, context.getString(R.string.reminder_notification_wake_lock_tag));
    // The 30 second timeout frees the lock even if an exception skips the release call further
    // down.
    wakeLock.acquire(30 * 1000L /*30 seconds*/);

    // 构建通知
    final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, REMINDER_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
            .setContentTitle(context.getString(R.string.reminder_notification_content_title))
            .setContentText(context.getString(R.string.reminder_notification_content_text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true);

    /*
     *   Set the intent that will fire when the user dismisses the notification.
     */
    {
      // A dismissal is reported to ReminderReceiver under the delete action; FLAG_CANCEL_CURRENT
      // discards any earlier matching pending intent and creates a fresh one.
      final Intent deleteIntent = new Intent(context, ReminderReceiver.class);
      deleteIntent.setAction(REMINDER_NOTIFICATION_DELETE_INTENT_ACTION);
      // FLAG_IMMUTABLE exists only from API 23 on, which is why every flag choice in this class
      // checks the version.
      final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
              ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
              : PendingIntent.FLAG_CANCEL_CURRENT;
      notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, ID_REMINDER_NOTIFICATION, deleteIntent, flags));
    }
    final PendingIntent contentIntent;
    // On API 31+ a tap opens ReviewActivity directly. Below that, the tap goes to ReminderReceiver
    // with the click action, and the item id and set time travel as extras.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // From API 31 on, every PendingIntent must state whether it is mutable, so FLAG_MUTABLE is
      // given explicitly.
      final int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
      contentIntent = PendingIntent.getActivity(context, ID_REMINDER_NOTIFICATION, buildReviewIntent(context, itemId, reminderSetMillis, true), flags);
    } else {
      final Intent clickIntent = new Intent(context, ReminderReceiver.class);
      clickIntent.setAction(REMINDER_NOTIFICATION_CLICK_INTENT_ACTION);
      clickIntent.putExtra(KEY_REMINDER_SET_MILLIS, reminderSetMillis);
      clickIntent.putExtra(KEY_ITEM_ID, itemId);
      final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
              ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
              : PendingIntent.FLAG_UPDATE_CURRENT;
      // This uses the same request code as the delete intent but a different action, so the two
      // pending intents stay separate.
      contentIntent = PendingIntent.getBroadcast(context, ID_REMINDER_NOTIFICATION, clickIntent, flags);
    }
    notificationBuilder.setContentIntent(contentIntent);

    // Android 5.0 及以上：设置锁屏可见性与全屏 Intent
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // VISIBILITY_PUBLIC shows the full content on the lock screen.
      notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

      // Both branches build the same full-screen intent to ReviewActivity and differ only in their
      // flags. The true argument marks it high priority.
      final int flags;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        final Intent intent = buildReviewIntent(context, itemId, reminderSetMillis, true);
        notificationBuilder.setFullScreenIntent(PendingIntent.getActivity(context, ID_REMINDER_NOTIFICATION, intent, flags), true);
      } else {
        flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        final Intent intent = buildReviewIntent(context, itemId, reminderSetMillis, true);
        notificationBuilder.setFullScreenIntent(PendingIntent.getActivity(context, ID_REMINDER_NOTIFICATION, intent, flags), true);
      }
    }

    final Notification reminderNotification = notificationBuilder.build();

    final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting under the fixed id replaces an existing reminder notification rather than adding a
    // second one.
    notificationManager.notify(ID_REMINDER_NOTIFICATION, reminderNotification);

    // The lock is released right after posting; the timeout above covers any path that never
    // reaches this line.
    wakeLock.release();

    // getActiveNotifications needs API 23, so older versions cannot check and report true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        // The pause gives the system time to register the notification before the lookup. If it
        // was not shown, it is absent and false is returned.
        Thread.sleep(300);
        final StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : statusBarNotifications) {
          if (notification.getId() == ID_REMINDER_NOTIFICATION) {
            return true;
          }
        }
      } catch (Exception e) {
        // An interruption or a failed lookup falls through to return false.
        e.printStackTrace();
      }
      return false;
    } else {

      return true;
    }
  }

  /**
   * Cancels the alarm set by scheduleReminder if one is pending, and resets both stored timestamps
   * to 0 in every case that has a context.
   */
  public static void cancelReminder(Context context) {
    if (context == null) {
      return;
    }
    log.Logger.log("cancelReminder()# ------------------------ ");
    final Intent intent = new Intent(context, ReminderReceiver.class);
    final int flags;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // With FLAG_NO_CREATE, getBroadcast returns null instead of creating an intent when nothing
      // matches, so no alarm is touched in that case.
      flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
    } else {
      flags = PendingIntent.FLAG_NO_CREATE;
    }
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_REMINDER_NOTIFICATION, intent, flags);
    if (pendingIntent != null) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
      // Cancelling the PendingIntent as well makes the next FLAG_NO_CREATE lookup return null.
      pendingIntent.cancel();
    }
    PrefsUtils.putLong(context, KEY_REMINDER_SET_MILLIS, 0);
    PrefsUtils.putLong(context, KEY_WINDOW_START_MILLIS, 0);
  }

  /**
   * Registers a high-importance channel with lights, a green light color, vibration and public
   * lock-screen visibility. Its name and description are fixed English strings, not resources.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  public static void createReminderChannel(@NonNull Context context) {
    // Create the NotificationChannel; only available on API 26+
    final String channelId = REMINDER_NOTIFICATION_CHANNEL_ID;
    final CharSequence name = "Reminder notification";
    final String description = "Reminder notification channel description";
    final int importance = NotificationManager.IMPORTANCE_HIGH;
    final NotificationChannel channel = new NotificationChannel(channelId, name, importance);
    channel.setDescription(description);
    channel.enableLights(true);
    channel.enableVibration(true);
    channel.setLightColor(Color.GREEN);
    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    // Register the channel with the system
    final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    notificationManager.createNotificationChannel(channel);
  }

  /**
   * Puts the item id, set time and ringtone flag into extras. NEW_TASK lets startActivity work
   * from a context that is not an activity, such as a receiver.
   */
  @NonNull
  public static Intent buildReviewIntent(@NonNull Context context, long itemId, long reminderSetMillis, boolean isRingtone) {
    final Intent intent = new Intent(context, ReviewActivity.class);
    intent.putExtra(KEY_ITEM_ID, itemId);
    intent.putExtra(KEY_REMINDER_SET_MILLIS, reminderSetMillis);
    intent.putExtra(KEY_IS_RINGTONE, isRingtone);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  // 在新任务中启动
            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |   // 不出现在最近任务列表中
            Intent.FLAG_ACTIVITY_NO_ANIMATION | // 启动时不播放过渡动画
            Intent.FLAG_FROM_BACKGROUND);

    return intent;
  }

  /**
   * Replaces any pending reminder with one that is due reminderInterval milliseconds from now.
   * Zero or a negative interval falls back to the stored preference, and then to the resource
   * default.
   */
  public static void scheduleReminder(@Nullable Context appContext, long reminderInterval) {
    if (appContext == null) {
      return;
    }
    cancelReminder(appContext);
    if (reminderInterval <= 0) {
      final String defaultValue = appContext.getString(R.string.reminder_interval_default_value);
      final String durationString = PrefsUtils.getString(appContext, KEY_REMINDER_INTERVAL, defaultValue);
      // Long.parseLong throws NumberFormatException when the stored string is not a whole number.
      reminderInterval = Long.parseLong(durationString != null ? durationString : defaultValue);
    }

    log.Logger.log("setReminder()# ------ reminderInterval: %s ------ ", reminderInterval);

    final Intent intent = new Intent(appContext, ReminderReceiver.class);
    long currMillis = System.currentTimeMillis();
    // For example, an interval of 3600000 set at time T gives a window start of T + 3600000.
    long windowStartMillis = currMillis + reminderInterval;
    log.Logger.log("setReminder()# ------ windowStartMillis: %s ------ ", DateUtils.formatDateTime(windowStartMillis));

    // The alarm intent carries the time the reminder was set, not the time it is due.
    intent.putExtra(KEY_REMINDER_SET_MILLIS, currMillis);

    final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;
    // Uses the same receiver, no action and the same request code as cancelReminder, so that
    // method can find and cancel this alarm.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, ID_REMINDER_NOTIFICATION, intent, flags);
    AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // setWindow lets the system deliver the alarm anywhere in the 5 minutes after the window
      // start, while set is used only before API 19.
      alarmManager.setWindow(AlarmManager.RTC_WAKEUP, windowStartMillis, 5 * 60 * 1000, pendingIntent);
    } else {
      alarmManager.set(AlarmManager.RTC_WAKEUP, windowStartMillis, pendingIntent);
    }

    // Written only after the alarm is set; cancelReminder resets both to 0.
    PrefsUtils.putLong(appContext, KEY_REMINDER_SET_MILLIS, currMillis);
    PrefsUtils.putLong(appContext, KEY_WINDOW_START_MILLIS, windowStartMillis);
  }

  /**
   * Does nothing for a null context or the unset item id; a failed launch is printed and
   * swallowed.
   */
  public static void startReviewActivity(Context context, long itemId, long reminderSetMillis, boolean isRingtone) {
    if (context == null || itemId == ITEM_ID_NOT_SET) {
      return;
    }

    log.Logger.log("startReviewActivity()# itemId: %s", itemId);

    try {
      // The isRingtone value is passed through unchanged, unlike the notification path, which
      // always passes true.
      context.startActivity(buildReviewIntent(context, itemId, reminderSetMillis, isRingtone));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
