package upgradelistener;

import androidx.annotation.NonNull;

import com.talmelix.flashcard.upgrade.helper.UpgradeHelper;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

import log.Logger;

/**
 * Offered the upgrade that the home screen's check finds in the cached upgrade info. A normal
 * upgrade is shown with its cancel and ignore buttons; a forced one is left to GuideActivity, which
 * shows it from key_app_is_constrain right after the check.
 */
public final class UpgradeListener implements listener.UpgradeListener {
    public final UpgradeHelper upgradeHelper;

    public UpgradeListener(@NonNull UpgradeHelper upgradeHelper) {
        this.upgradeHelper = upgradeHelper;
    }

    @Override
    public void onSuccess(UpgradeInfo info) {
        if (!info.isConstraint()) {
            upgradeHelper.showUpgradeDialog(info, false);
        }
    }

    @Override
    public void onFail(Exception e) {
        Logger.warn("UpgradeListener#onFail()# %s", e == null ? null : e.getMessage());
    }
}
