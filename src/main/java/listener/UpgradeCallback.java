package listener;

import androidx.annotation.NonNull;

import com.talmelix.flashcard.launch.activity.LaunchActivity;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

import log.Logger;

/**
 * Told of the upgrade that the check after the launch-time fetch finds. LaunchActivity has usually
 * finished by then, so nothing is shown here: the info and the forced flag are already stored, and
 * the home screen offers the upgrade from them.
 */
public final class UpgradeCallback implements UpgradeListener {
    private final String launcher;

    public UpgradeCallback(@NonNull LaunchActivity activity) {
        launcher = activity.getClass().getSimpleName();
    }

    @Override
    public void onSuccess(UpgradeInfo info) {
        Logger.info("%s#onSuccess()# upgrade to %s", launcher, info == null ? null : info.getVersionName());
    }

    @Override
    public void onFail(Exception e) {
        Logger.warn("%s#onFail()# %s", launcher, e == null ? null : e.getMessage());
    }
}
