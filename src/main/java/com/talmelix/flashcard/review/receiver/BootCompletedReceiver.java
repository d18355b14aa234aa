package com.talmelix.flashcard.review.receiver;

import android.content.Context;
import android.content.Intent;

import log.Logger;

/**
 * Alarms are lost when the device restarts. After boot this schedules the reminder again and
 * starts a review when a card is due. MyApplication enables or disables this receiver by the
 * "review after restart" setting.
 */
public class BootCompletedReceiver extends BaseReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("BootCompletedReceiver()# ==================== ");

        super.onReceive(context, intent);

        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            handleRemind(context, intent);
        }
    }

}
