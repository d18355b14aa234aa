/*
 * Turns a seek bar position into an absolute reminder time on a ten-minute grid, stores it as the
 * bar's tag and shows it as the title of the dialog given to the constructor.
 */
package com.talmelix.flashcard.main.activity;

import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.util.DateUtils;

public final class ReminderSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AlertDialog dialog;

    public ReminderSeekBarListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each step is ten minutes, starting from the next ten-minute boundary
        long currentSteps = System.currentTimeMillis() / (1000 * 60 * 10);

        // Example: now 12:07 floors to the 12:00 step; progress 0 gives 12:10, progress 3 gives
        // 12:40.
        long tag = ((currentSteps + progress + 1) * 1000 * 60 * 10);

        seekBar.setTag(tag);
        dialog.setTitle(DateUtils.formatDateMinuteTime(tag));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
