/*
 * Downloads the remote app config. It posts the app version code, the locale tag, the caller's
 * timestamp and the version of the locally cached config to the configured URL, and leaves the
 * response to AppConfigResponseHandler. An empty listener is set on the config manager while the
 * service runs and is cleared in onDestroy.
 */
package com.talmelix.flashcard.service;

import android.content.Intent;

import androidx.annotation.Nullable;

import base.BaseIntentService;

import com.talmelix.flashcard.common.appconfig.config.AppConfig;

import app.concurrent.LocaleUtils;

import config.AppConfigManager;
import config.AppConfigResponseHandler;

import java.util.HashMap;

import listener.AppConfigListener;

import log.Logger;

import app.util.AppInfoState;
import app.util.HttpHelper;
import app.util.PrefsUtils;

public class AppConfigIntentService extends BaseIntentService {

    public AppConfigIntentService() {
        super("AppConfigIntentService");
    }

    @Override
    public final void onHandleIntent(@Nullable Intent intent) {
        Logger.log("onHandleIntent()#");

        // The timestamp is 0 when the intent is null or has no intent_timestamp extra.
        long timestamp = intent != null ? intent.getLongExtra("intent_timestamp", 0L) : 0L;

        AppConfigManager.getInstance(this).listener = new AppConfigListener() {
        };

        AppConfig appConfig = AppConfigManager.getConfig(this);
        final String appConfigUrl = appConfig.app_config_url;

        HashMap<String, String> postData = new HashMap<>();

        postData.put("version_code", String.valueOf(AppInfoState.getVersionCode(this)));
        postData.put("app_locale", LocaleUtils.getLocaleTag());
        postData.put("timestamp", String.valueOf(timestamp));
        // The cached config is read under the current locale tag, with the manager's default
        // config passed as the default value.
        postData.put("version", String.valueOf(((AppConfig) PrefsUtils.getObject(this,
                LocaleUtils.getLocaleTag(), AppConfigManager.getInstance(this).getDefaultConfig(),
                AppConfig.class)).version));

        // The timeout is read from the current config, the same source as the URL.
        int timeout = AppConfigManager.getConfig(this).http_timeout;
        AppConfigManager appConfigManager = AppConfigManager.getInstance(this);

        Logger.info("downloadAppConfig()# appConfigUrl: %s", appConfigUrl);
        HttpHelper.post(appConfigUrl, postData, timeout, new AppConfigResponseHandler(appConfigManager));
    }

    @Override
    public final void onDestroy() {
        Logger.log("onDestroy()#");

        super.onDestroy();

        if (AppConfigManager.getInstance(this) != null) {
            AppConfigManager.getInstance(this).listener = null;
        }
    }

}
