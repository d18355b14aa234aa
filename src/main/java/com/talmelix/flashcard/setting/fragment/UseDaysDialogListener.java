/*
 * Applies the number typed in the use-days dialog. The text is trimmed and parsed as an int, and
 * any failure stores 0. The summary is then read again so the new count shows.
 */
package com.talmelix.flashcard.setting.fragment;

import app.checkin.CheckInManager;

import android.content.DialogInterface;
import android.widget.EditText;

public final class UseDaysDialogListener implements DialogInterface.OnClickListener {
    public final UseDaysClickListener clickListener;
    public final EditText input;

    public UseDaysDialogListener(UseDaysClickListener listener, EditText input) {
        this.clickListener = listener;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String days = this.input.getText().toString().trim();
        try {
            CheckInManager.setUseDays(this.clickListener.fragment.getActivity(), Integer.parseInt(days));
        } catch (Exception e) {
            // Empty text, non-digits or a number beyond the int range all end here. For example,
            // "12a" stores 0 days.
            CheckInManager.setUseDays(this.clickListener.fragment.getActivity(), 0);
        }
        // The summary is refreshed after storing, so it shows the value CheckInManager now
        // returns.
        SettingAdvanceFragment.updateUseDaysSummary(this.clickListener.fragment, this.clickListener.preference);
    }
}
