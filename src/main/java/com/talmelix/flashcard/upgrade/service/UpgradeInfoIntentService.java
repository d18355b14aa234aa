/*
 * Runs one upgrade check for each delivered intent. It queries the configured upgrade URL
 * asynchronously, sending the current version code, locale tag and a caller-supplied timestamp and
 * using the configured HTTP timeout. The response goes to an UpgradeCallback bound to the
 * UpgradeConfigManager singleton. When the service is destroyed, it detaches the manager's
 * listener.
 */
package com.talmelix.flashcard.upgrade.service;

import android.content.Intent;

import androidx.annotation.Nullable;

import config.AppConfigManager;
import app.util.AppInfoState;
import app.util.HttpHelper;

import java.util.HashMap;

import manager.UpgradeCallback;
import manager.UpgradeConfigManager;

import base.BaseIntentService;

import log.Logger;

import app.concurrent.LocaleUtils;

public class UpgradeInfoIntentService extends BaseIntentService {

    public UpgradeInfoIntentService() {
        super("AppConfigIntentService");
    }

    @Override
    public final void onHandleIntent(@Nullable Intent intent) {
        Logger.log("onHandleIntent()#");
        String url = AppConfigManager.getConfig(this).upgrade_info_url;
        HashMap<String, String> map = new HashMap<>();
        map.put("version_code", String.valueOf(AppInfoState.getVersionCode(this)));
        map.put("app_locale", LocaleUtils.getLocaleTag());
        // A null intent and a missing extra both yield timestamp 0, which is still sent as "0".
        long timestamp = intent != null ? intent.getLongExtra("intent_timestamp", 0L) : 0L;
        map.put("timestamp", String.valueOf(timestamp));
        int timeout = AppConfigManager.getConfig(this).http_timeout;
        UpgradeConfigManager manager = UpgradeConfigManager.getInstance(this);
        // The request runs asynchronously, so this method returns before any response arrives.
        HttpHelper.getAsync(url, map, timeout, new UpgradeCallback(manager));
    }

    @Override
    public final void onDestroy() {
        Logger.log("onDestroy()#");
        super.onDestroy();
        if (UpgradeConfigManager.getInstance(this) != null) {
            UpgradeConfigManager.getInstance(this).listener = null;
        }
    }
}
