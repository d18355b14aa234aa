/*
 * Shows each upgrade it is offered through UpgradeHelper.showUpgradeDialog, forced exactly when
 * info.isConstraint() is true, and logs a failure as an error with its exception.
 */
package versioncheck;

import androidx.annotation.NonNull;

import com.talmelix.flashcard.upgrade.helper.UpgradeHelper;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

import listener.UpgradeListener;
import log.Logger;

/**
 * Shows the upgrade that UpgradeConfigManager.checkUpgrade offers, forced when the info says so.
 */
public final class VersionCheckCallback implements UpgradeListener {
    public final UpgradeHelper upgradeHelper;

    public VersionCheckCallback(@NonNull UpgradeHelper upgradeHelper) {
        this.upgradeHelper = upgradeHelper;
    }

    @Override
    public void onSuccess(UpgradeInfo info) {
        // Unlike upgradelistener.UpgradeListener, this also shows forced upgrades.
        upgradeHelper.showUpgradeDialog(info, info.isConstraint());
    }

    @Override
    public void onFail(Exception e) {
        // e may be null; the message is then logged as null.
        Logger.error(e, "VersionCheckCallback#onFail()# %s", e == null ? null : e.getMessage());
    }
}
