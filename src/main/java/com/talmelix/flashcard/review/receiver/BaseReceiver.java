/*
 * Handles reminder broadcasts: every receive forces a garbage collection and starts the config
 * download service, while handleRemind decides what to review next. When reminders are on,
 * handleRemind reschedules the next reminder. It then starts review of the next due card at once
 * or, when none is found, builds the queue on the executor, which later calls startReview back on
 * the main thread. startReview reports a missing notification with a toast and always launches the
 * review activity.
 */
package com.talmelix.flashcard.review.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.review.activity.ReviewActivity;
import com.talmelix.flashcard.service.AppConfigIntentService;

import app.concurrent.ToastManager;

import app.database.MemoryDatabase;

import log.Logger;

import reminder.notify.ReminderNotifier;

import app.util.AppSettings;
import app.util.PrefsUtils;

public class BaseReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("BaseReceiver()# onReceive()# ========= System.gc() ========= ");

        System.gc();

        startAppConfigIntentService(context);
    }

    public void handleRemind(@NonNull final Context context, @NonNull final Intent intent) {
        Logger.log("BaseReceiver()# handleRemind()# ");

        // Reminders default to on; when they are turned off the pending reminder is cancelled and
        // nothing else happens.
        boolean enableReminder = PrefsUtils.getBoolean(context, "key_enable_reminder", Boolean.TRUE);
        if (!enableReminder) {
            ReminderNotifier.cancelReminder(context);
            return;
        }

        ReminderNotifier.scheduleReminder(context, 0L);

        // Zero when the intent carries no set time; the value is passed unchanged to the
        // notification and the review activity.
        long reminderSetMillis = intent.getLongExtra("key_reminder_set_millis", 0L);

        // A result of -1 means no card id was found, which sends the work to the background queue
        // build.
        long itemId = MemoryDatabase.getInstance().findNextReviewCardId(null);

        if (itemId == -1L) {
            // build the review queue on a background thread
            ToastManager.getInstance().executor.execute(new ReviewQueueRunnable(this, context, reminderSetMillis));

        } else {
            startReview(context, itemId, reminderSetMillis);

        }
    }

    public void startReview(Context context, long itemId, long reminderSetMillis) {
        // show notification
        if (context != null) {
            // The toast appears only when ReviewActivity is not in front and the notification
            // could not be shown; with ReviewActivity on top, no notification is attempted because
            // of the short-circuit.
            if (!AppSettings.isTopActivity(context, ReviewActivity.class) &&
                    !ReminderNotifier.showReminderNotification(context, itemId, reminderSetMillis)) {
                Logger.warn("BaseReceiver()# startReview()# sendReminderNotification(): no notification detected!");
                Toast.makeText(context, context.getString(R.string.setting_activity_review_no_notification_detected), Toast.LENGTH_LONG).show();
            }
        }

        // Administration mode is off by default; when on, it adds a toast showing the chosen id.
        boolean administrationModeEnabled = PrefsUtils.getBoolean(context, "key_administration_mode", Boolean.FALSE);
        if (administrationModeEnabled)
            Toast.makeText(context, "startReview()# itemId: " + itemId, Toast.LENGTH_LONG).show();

        ReminderNotifier.startReviewActivity(context, itemId, reminderSetMillis, true);
    }

    /**
     * Failures to start the service are printed and swallowed, so the receive continues.
     */
    private void startAppConfigIntentService(Context context) {
        try {
            Intent intentService = new Intent(context, AppConfigIntentService.class);
            intentService.putExtra("intent_timestamp", System.currentTimeMillis());
            context.startService(intentService);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
