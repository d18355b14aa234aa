package config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.concurrent.LocaleUtils;
import app.util.HttpHelper;
import app.util.PrefsUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talmelix.flashcard.common.appconfig.config.AppConfig;

import io.realm.Realm;

import listener.AppConfigListener;

import log.Logger;

/**
 * Receives the server's reply to the config request (AppConfigIntentService): the JSON of the
 * fields that override the default config of the app's language, or nothing when the app already
 * has the newest version. A newer config is kept in the preferences under the locale tag, so the
 * next start loads it too, and takes effect at once; the manager's listener is told either way.
 */
public final class AppConfigResponseHandler implements HttpHelper.StringCallback {
    private final AppConfig2 appConfig2;

    public AppConfigResponseHandler(@NonNull AppConfig2 appConfig2) {
        this.appConfig2 = appConfig2;
    }

    @Override
    public void onSuccess(String result) {
        final AppConfig fetched;
        try {
            // The reply's fields are set on a fresh default config of the language, so the fields
            // it leaves out keep their defaults.
            fetched = TextUtils.isEmpty(result) ? null
                    : new Gson().fromJson(result, appConfig2.getDefaultConfig().getClass());
        } catch (JsonParseException e) {
            onFailure(e);
            return;
        }
        if (fetched != null && fetched.version > appConfig2.version) {
            Logger.info("AppConfigResponseHandler# new config version %d", fetched.version);
            // AppConfig2 keeps no context: the application context is the one the app gave
            // Realm.init at start.
            final Context context = Realm.getApplicationContext();
            PrefsUtils.putObject(context, LocaleUtils.getLocaleTag(), fetched);
            AppConfig2.refresh(context);
        }
        final AppConfigListener listener = appConfig2.listener;
        if (listener != null) {
            listener.onSuccess(appConfig2.config);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        final AppConfigListener listener = appConfig2.listener;
        if (listener != null) {
            listener.onFailure(exception);
        }
    }
}
