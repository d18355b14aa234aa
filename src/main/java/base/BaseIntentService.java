package base;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.concurrent.LocaleUtils;

/**
 * Base of the app's background services. Like the screens, a service works in the app's locale,
 * so the texts it builds follow the chosen language.
 */
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrapContext(base));
    }

    @Override
    public abstract void onHandleIntent(@Nullable Intent intent);
}
