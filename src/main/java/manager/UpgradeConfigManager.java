package manager;

import android.content.Context;

import androidx.annotation.NonNull;

import app.util.AppInfoState;
import app.util.PrefsUtils;

import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

import listener.UpgradeListener;

/**
 * The app's upgrade check, one per process. UpgradeInfoIntentService fetches the server's upgrade
 * info and UpgradeCallback stores it under key_upgrade_info. checkUpgrade decides whether that
 * version is offered: it must be newer than the installed one and, unless the upgrade is forced,
 * not the version the user chose to ignore (key_app_ignore_version). It also keeps
 * key_app_is_constrain, which is true only while a newer forced version exists.
 */
public final class UpgradeConfigManager {
    public static final String KEY_UPGRADE_INFO = "key_upgrade_info";
    public static final String KEY_APP_IS_CONSTRAIN = "key_app_is_constrain";
    public static final String KEY_APP_IGNORE_VERSION = "key_app_ignore_version";

    public static volatile UpgradeConfigManager instance;

    public final Context context;
    /**
     * The screen waiting for the fetch: told when upgrade info arrives or the fetch fails. While it
     * is set, checkUpgrade offers the upgrade to it rather than to upgradeListener.
     */
    public volatile UpgradeListener listener;
    /**
     * Offered the upgrade that checkUpgrade finds when no listener is set, e.g. after the fetch at
     * launch.
     */
    public volatile UpgradeListener upgradeListener;
    /**
     * The upgrade work in progress, if any; UpgradeHelper.reset drops it.
     */
    public volatile Object task;

    private UpgradeConfigManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    public static UpgradeConfigManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (UpgradeConfigManager.class) {
                if (instance == null) {
                    instance = new UpgradeConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the caller's thread; the listener told is called on it too.
     */
    public void checkUpgrade(UpgradeInfo info) {
        final boolean newer = info != null && info.getVersionCode() > AppInfoState.getVersionCode(context);
        final boolean force = newer && info.isConstraint();
        // Cleared as soon as no newer forced version exists, e.g. once the user has upgraded.
        PrefsUtils.putBoolean(context, KEY_APP_IS_CONSTRAIN, force);
        if (!newer || !force && info.getVersionCode() == PrefsUtils.getInt(context, KEY_APP_IGNORE_VERSION, 0)) {
            return;
        }
        final UpgradeListener target = listener != null ? listener : upgradeListener;
        if (target != null) {
            target.onSuccess(info);
        }
    }
}
