package listener;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import app.concurrent.LocaleUtils;

import com.talmelix.flashcard.launch.activity.LaunchActivity;

/**
 * OK in the first-run language dialog without a row tapped keeps the preselected row.
 */
public final class LocaleOkListener implements DialogInterface.OnClickListener {
    private final LaunchActivity activity;

    public LocaleOkListener(@NonNull LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LaunchActivity.applyLocaleChoice(activity, dialog, LocaleUtils.getSelectedIndex());
    }
}
