package manager;

import androidx.annotation.NonNull;

import app.util.HttpHelper;
import app.util.PrefsUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

import listener.UpgradeListener;

/**
 * Receives the server's reply to the upgrade info request: the JSON of an UpgradeInfo. The info is
 * stamped with the time it arrived and stored under key_upgrade_info. A waiting listener gets it
 * (and then runs the check itself); with none, the check runs here in the background.
 */
public final class UpgradeCallback implements HttpHelper.StringCallback {
    private final UpgradeConfigManager manager;

    public UpgradeCallback(@NonNull UpgradeConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String result) {
        final UpgradeInfo info;
        try {
            info = new Gson().fromJson(result, UpgradeInfo.class);
        } catch (JsonParseException e) {
            onFailure(e);
            return;
        }
        if (info != null) {
            info.setTimestamp(System.currentTimeMillis());
            PrefsUtils.putObject(manager.context, UpgradeConfigManager.KEY_UPGRADE_INFO, info);
        }
        final UpgradeListener listener = manager.listener;
        if (listener != null) {
            listener.onSuccess(info);
        } else if (info != null) {
            manager.checkUpgrade(info);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        final UpgradeListener listener = manager.listener;
        if (listener != null) {
            listener.onFail(exception);
        }
    }
}
