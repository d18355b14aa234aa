package config;

import app.concurrent.LocaleUtils;
import app.util.HttpHelper;
import app.util.PrefsUtils;

import com.google.gson.Gson;
import com.talmelix.flashcard.common.appconfig.config.AppConfig;

import log.Logger;

/**
 * Handles the reply of AppConfigIntentService's request: the fields of the fetched config override the default
 * config of the app's language; when its version is newer than the config in effect, it is cached under the locale
 * tag and applied. The manager's listener hears the outcome.
 */
public class AppConfigResponseHandler implements HttpHelper.StringCallback {
    private final AppConfigManager appConfigManager;

    public AppConfigResponseHandler(AppConfigManager appConfigManager) {
        this.appConfigManager = appConfigManager;
    }

    @Override
    public void onSuccess(String result) {
        AppConfig fetched;
        try {
            fetched = new Gson().fromJson(result, appConfigManager.getDefaultConfig().getClass());
        } catch (RuntimeException e) {
            onFailure(e);
            return;
        }
        if (fetched != null && fetched.version > appConfigManager.version) {
            Logger.info("AppConfigResponseHandler# new config version: %d", fetched.version);
            PrefsUtils.putObject(appConfigManager.context, LocaleUtils.getLocaleTag(), fetched);
            AppConfigManager.refresh(appConfigManager.context);
        }
        if (appConfigManager.listener != null) {
            appConfigManager.listener.onSuccess(appConfigManager.config);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        Logger.warn("AppConfigResponseHandler# %s", exception);
        if (appConfigManager.listener != null) {
            appConfigManager.listener.onFailure(exception);
        }
    }
}
