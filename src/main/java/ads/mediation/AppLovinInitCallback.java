package ads.mediation;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import log.Logger;

/**
 * Completion listener for AppLovinSdk.initializeSdk. It clears initializing first, so a later
 * initAppLovin call checks isInitialized instead of starting a poll timer.
 */
public final class AppLovinInitCallback implements AppLovinSdk.SdkInitializationListener {
    public final AdManager.InitCallback callback;
    public final AdManager manager;

    public AppLovinInitCallback(final AdManager manager, final AdManager.InitCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        Logger.debug("initAppLovin()# onInitializationFinished()#");
        manager.initializing = false;
        if (callback != null) callback.onInitialized();
    }
}
