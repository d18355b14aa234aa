/*
 * Turns a seek bar position into an absolute reminder time on a 10-minute grid, stores it as the
 * bar's tag and shows it as the dialog title.
 */
package com.talmelix.flashcard.review.activity;

import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.util.DateUtils;

public final class ReminderSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AlertDialog dialog;

    public ReminderSeekListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Floors the current time to a 10-minute slot and adds progress + 1 slots: at 10:03 with
        // progress 0 the result is 10:10, and with progress 5 it is 11:00.
        long time = ((System.currentTimeMillis() / (10 * 60 * 1000)) + progress + 1)
                * (10 * 60 * 1000);
        seekBar.setTag(time);
        // show message
        dialog.setTitle(DateUtils.formatDateMinuteTime(time));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
