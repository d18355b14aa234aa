/*
 * Polls the AppLovin SDK while an initialization started by an earlier initAppLovin call is still
 * running. It reports onInitialized as soon as the SDK says it is initialized, or onInitFailed
 * when the wait runs out. In both cases it clears AdManager.initializing.
 */
package ads.mediation;

import android.content.Context;
import android.os.CountDownTimer;

import com.applovin.sdk.AppLovinSdk;

import log.Logger;

public final class InitTimeoutTimer extends CountDownTimer {
    public final Context context;
    public final AdManager.InitCallback callback;
    public final AdManager manager;

    public InitTimeoutTimer(final AdManager manager, final Context context, final AdManager.InitCallback callback) {
        // Waits at most 30000 ms and checks every 500 ms, about 60 checks in all.
        super(30000L, 500L);
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        Logger.debug("initAppLovin()# Initialization failed.");
        // Clearing the flag lets the next initAppLovin call start a fresh initialization.
        manager.initializing = false;
        if (callback != null) callback.onInitFailed();
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        Logger.debug("initAppLovin()# Initializing ... (%s)", AppLovinSdk.getInstance(context).isInitialized());
        if (AppLovinSdk.getInstance(context).isInitialized()) {
            Logger.debug("initAppLovin()# Initialization completed.");
            // Cancelling stops the countdown, so onFinish does not also report a failure.
            cancel();
            manager.initializing = false;
            if (callback != null) callback.onInitialized();
        }
    }
}
