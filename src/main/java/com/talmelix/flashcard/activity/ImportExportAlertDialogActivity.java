/*
 * Builds one alert from the launching intent's extras and ties the activity's life to it: however
 * the dialog goes away, the activity finishes.
 */
package com.talmelix.flashcard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the result of a background import or export (ImportExportIntentService) as an alert:
 * extras "isSuccess", "title", "msg" and "fileUriString". Closing the alert finishes the activity.
 */
public class ImportExportAlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A missing flag counts as failure, so the alert icon is shown.
        final boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
        final String title = intent.getStringExtra("title");
        final String msg = intent.getStringExtra("msg");

        // The OK button has no listener of its own; pressing it dismisses the dialog, which
        // reaches the dismiss listener below.
        new AlertDialog.Builder(this)
                .setIcon(isSuccess ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
