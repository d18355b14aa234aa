package listener;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.talmelix.flashcard.launch.activity.LaunchActivity;

/**
 * A row tapped in the first-run language dialog applies that language at once.
 */
public final class LocaleChoiceListener implements DialogInterface.OnClickListener {
    private final LaunchActivity activity;

    public LocaleChoiceListener(@NonNull LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LaunchActivity.applyLocaleChoice(activity, dialog, which);
    }
}
