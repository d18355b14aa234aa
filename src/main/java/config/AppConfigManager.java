package config;

import android.content.Context;

import androidx.annotation.NonNull;

import app.concurrent.LocaleUtils;
import app.util.PrefsUtils;

import com.talmelix.flashcard.common.appconfig.config.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import listener.AppConfigListener;

/**
 * The app's config manager, a singleton that is itself the config in effect. That config is the
 * one fetched from the server, cached in the preferences as JSON under the locale tag, or else the
 * default config of the app's language: AppConfig_&lt;locale tag&gt;, or AppConfig when the
 * language has no class of its own. refresh reloads it, e.g. after the language or the cache
 * changed; dropping instance (or config) makes the next call reload it too.
 */
public class AppConfigManager extends AppConfig {
    public static volatile AppConfigManager instance;

    /**
     * The config in effect; its fields are copied onto this object.
     */
    public AppConfig config;
    public AppConfigListener listener;
    /**
     * The application context the config was loaded with (AppConfigResponseHandler caches a fetched config in it).
     */
    Context context;

    @NonNull
    public static AppConfigManager getInstance(@NonNull Context context) {
        AppConfigManager appConfigManager = instance;
        if (appConfigManager == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
                appConfigManager = instance;
            }
        }
        if (appConfigManager.config == null) {
            appConfigManager.reload(context);
        }
        return appConfigManager;
    }

    @NonNull
    public static AppConfig getConfig(@NonNull Context context) {
        return getInstance(context).config;
    }

    @NonNull
    public static AppConfig get(@NonNull Context context) {
        return getInstance(context);
    }

    @NonNull
    public static AppConfig load(@NonNull Context context) {
        return getInstance(context);
    }

    public static void refresh(@NonNull Context context) {
        getInstance(context).reload(context);
    }

    /**
     * A new default config for the current locale tag.
     */
    @NonNull
    public AppConfig getDefaultConfig() {
        try {
            return (AppConfig) Class.forName(AppConfig.class.getName() + "_" + LocaleUtils.getLocaleTag())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return new AppConfig();
        }
    }

    private synchronized void reload(@NonNull Context context) {
        this.context = context.getApplicationContext();
        final AppConfig appConfig = (AppConfig) PrefsUtils.getObject(context.getApplicationContext(),
                LocaleUtils.getLocaleTag(), getDefaultConfig(), AppConfig.class);
        try {
            for (Field field : AppConfig.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(this, field.get(appConfig));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        config = appConfig;
    }
}
