/*
 * Routes a reminder broadcast by its action after the base receive work. A notification tap opens
 * review of the card named in the intent, a dismissed notification schedules the next reminder,
 * and any other non-null intent goes to handleRemind. A null intent gets only the base work.
 */
package com.talmelix.flashcard.review.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import log.Logger;

import reminder.notify.ReminderNotifier;

public class ReminderReceiver extends BaseReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("ReminderReceiver()# ==================== ");

        super.onReceive(context, intent);

        if (intent != null && "reminder_notification_click_action".equals(intent.getAction())) {// tap notification
            Logger.log("ReminderReceiver()# intent: REMINDER_NOTIFICATION_CLICK_ACTION");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification with id 10 before opening review; the card id defaults to
            // -1 and the set time to 0 when the extras are missing.
            notificationManager.cancel(10);

            ReminderNotifier.startReviewActivity(context, intent.getLongExtra("key_item_id", -1L), intent.getLongExtra("key_reminder_set_millis", 0L), true);

        } else if (intent != null && "reminder_notification_delete_action".equals(intent.getAction())) {// clear notification
            Logger.log("ReminderReceiver()# intent: REMINDER_NOTIFICATION_DELETE_ACTION");

            ReminderNotifier.scheduleReminder(context, 0L);

        } else if (intent != null) {// remind intent
            handleRemind(context, intent);

        }
    }

}
