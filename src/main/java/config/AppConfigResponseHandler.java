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
    private final AppConfig2 appConfig2;

    public AppConfigResponseHandler(AppConfig2 appConfig2) {
        this.appConfig2 = appConfig2;
    }

    @Override
    public void onSuccess(String result) {
        AppConfig fetched;
        try {
            fetched = new Gson().fromJson(result, appConfig2.getDefaultConfig().getClass());
        } catch (RuntimeException e) {
            onFailure(e);
            return;
        }
        if (fetched != null && fetched.version > appConfig2.version) {
            Logger.info("AppConfigResponseHandler# new config version: %d", fetched.version);
            PrefsUtils.putObject(appConfig2.context, LocaleUtils.getLocaleTag(), fetched);
            AppConfig2.refresh(appConfig2.context);
        }
        if (appConfig2.listener != null) {
            appConfig2.listener.onSuccess(appConfig2.config);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        Logger.warn("AppConfigResponseHandler# %s", exception);
        if (appConfig2.listener != null) {
            appConfig2.listener.onFailure(exception);
        }
    }
}
