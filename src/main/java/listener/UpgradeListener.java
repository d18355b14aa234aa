package listener;

import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

/**
 * Told of the app's upgrade info: when it has been fetched from the server (or the fetch failed),
 * and when UpgradeConfigManager.checkUpgrade offers an upgrade to it.
 */
public interface UpgradeListener {
    void onSuccess(UpgradeInfo info);

    void onFail(Exception e);
}
