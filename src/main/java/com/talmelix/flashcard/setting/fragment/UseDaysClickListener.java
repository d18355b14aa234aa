/*
 * When the use-days preference is tapped, opens a single-line numeric input dialog and passes the
 * field to UseDaysDialogListener for the OK button. It keeps the fragment and preference so that
 * listener can store the value and refresh the summary.
 */
package com.talmelix.flashcard.setting.fragment;

import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

public final class UseDaysClickListener implements Preference.OnPreferenceClickListener {
    public final SettingAdvanceFragment fragment;
    public final Preference preference;

    public UseDaysClickListener(SettingAdvanceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(@NonNull Preference preference2) {
        EditText input = new EditText(this.fragment.getActivity());
        input.setSingleLine();
        // Numeric input
        input.setInputType(2);
        // Without an activity no dialog opens. The click is still reported as handled, because
        // both branches return true.
        if (this.fragment.getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
            // The dialog has only an OK button, so closing it any other way leaves the stored day
            // count unchanged.
            builder.setView(input).setPositiveButton(android.R.string.ok, new UseDaysDialogListener(this, input)).show();
            return true;
        }
        return true;
    }
}
