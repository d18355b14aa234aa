/*
 * Starts an AppLovin interstitial load for one AdManager slot once initAppLovin reports the SDK
 * ready. The new MaxInterstitialAd goes into its slot before loading finishes, and its listener
 * then drives the shared state. A successful load notifies loadCallback. A failed load rotates the
 * provider, empties the slot and notifies loadCallback. Display events go to showCallback, and the
 * slot is emptied once the ad is hidden or fails to display, so a spent ad is not offered again.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import log.Logger;

public final class AppLovinInterstitialLoader implements AdManager.InitCallback {
    public final int index;
    public final Activity activity;
    public final Context context;
    public final String adUnitId;
    public final AdManager manager;

    public AppLovinInterstitialLoader(final AdManager manager, final int index, final String id,
                                      final Activity activity, final Context context) {
        this.manager = manager;
        this.index = index;
        this.adUnitId = id;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onInitialized() {
        // The slot holds the ad from this point on, while it is still loading.
        manager.appLovinInterstitials[index] = new MaxInterstitialAd(adUnitId, activity);
        Logger.debug("loadInterstitialAdAppLovin()# mInterstitialAdsAppLovin[%d].load()#", index);
        manager.appLovinInterstitials[index].loadAd();
        manager.appLovinInterstitials[index].setListener(new MaxAdListener() {
            @Override
            public void onAdClicked(final MaxAd maxAd) {
                Logger.debug("loadInterstitialAdAppLovin()# onAdClicked()# interstitialAdIndex: %d", index);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
                Logger.warn("loadInterstitialAdAppLovin()# onAdDisplayFailed()# interstitialAdIndex: %d, %s",
                        index, maxError.getMessage());
                manager.appLovinInterstitials[index] = null;
                // As with AdMob: false tells the caller that the ad was never displayed.
                if (manager.showCallback != null) manager.showCallback.onClosed(false);
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
                Logger.debug("loadInterstitialAdAppLovin()# onAdDisplayed()# interstitialAdIndex: %d", index);
                if (manager.showCallback != null) manager.showCallback.onShown();
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                Logger.debug("loadInterstitialAdAppLovin()# onAdHidden()# interstitialAdIndex: %d", index);
                // Hiding ends a successful display, so the slot is freed and the caller gets
                // onClosed(true).
                manager.appLovinInterstitials[index] = null;
                if (manager.showCallback != null) manager.showCallback.onClosed(true);
            }

            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                Logger.debug("loadInterstitialAdAppLovin()# onInterstitialLoaded()# interstitialAdIndex: %d", index);
                // loadCallback is a single shared field, so whichever caller set it last is
                // notified, whatever the slot.
                if (manager.loadCallback != null) {
                    maxAd.getAdUnitId();
                    manager.loadCallback.onLoaded();
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                        .putExtra("action_report_param", 218));
            }

            @Override
            public void onAdLoadFailed(final String unitId, final MaxError maxError) {
                Logger.warn("loadInterstitialAdAppLovin()# onAdLoadFailed()# interstitialAdIndex: %d, %s",
                        index, maxError.getMessage());
                // Rotates only if AppLovin is still the current provider. The slot is then cleared
                // so showInterstitialAd finds nothing to show.
                manager.nextAdProvider(context, "ad_provider_applovin");
                manager.appLovinInterstitials[index] = null;
                if (manager.loadCallback != null) {
                    maxError.getMessage();
                    manager.loadCallback.onLoadFailed();
                }

                // The message uses the slot|unit id|code|text format of the AppLovin banner
                // report.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                        .putExtra("action_report_param", 219)
                        .putExtra("action_report_msg", index + "|" + unitId + "|" + maxError.getCode() + "|" + maxError.getMessage()));
            }
        });

        // Sent when loading starts, apart from the listener's later reports.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                .putExtra("action_report_param", 211));
    }

    @Override
    public void onInitFailed() {
        // Called when the poll timer runs out; no ad is created, so the slot keeps whatever it
        // held.
        Logger.debug("loadBannerAdAppLovin()# onInitializationFailed()# interstitialAdIndex: %d", index);
        manager.nextAdProvider(context, "ad_provider_applovin");
    }
}
