/*
 * Completes an AppLovin banner request once initAppLovin reports the SDK ready. It builds a
 * centered MaxAdView for the stored ad unit id, destroys an AppLovin banner already in the
 * container, puts the new view in its place and starts loading. The listener logs display events,
 * records the load time on success and rotates the provider on failure. Both outcomes send a
 * report, as does the start of loading. An initialization failure also rotates the provider.
 */
package ads.mediation;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import log.Logger;

public final class AppLovinBannerLoader implements AdManager.InitCallback {
    public final int index;
    public final String adUnitId;
    public final Context context;
    public final ViewGroup container;
    public final AdManager manager;

    public AppLovinBannerLoader(final AdManager manager, final String id, final Context context, final ViewGroup group, final int index) {
        this.manager = manager;
        this.adUnitId = id;
        this.context = context;
        this.container = group;
        this.index = index;
    }

    @Override
    public void onInitialized() {
        final MaxAdView maxAdView = new MaxAdView(adUnitId, context);
        maxAdView.setGravity(Gravity.CENTER);
        // Only a MaxAdView in the first position is destroyed; any other children are just
        // removed.
        if (container.getChildAt(0) instanceof MaxAdView) {
            manager.clearAppLovinBannerView(index, (MaxAdView) container.getChildAt(0));
        }
        container.removeAllViews();
        container.addView(maxAdView);
        Logger.debug("loadBannerAdAppLovin()# bannerAdIndex: %d, maxAdView.loadAd()#", index);
        maxAdView.loadAd();
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdClicked(final MaxAd maxAd) {
                Logger.debug("loadBannerAdAppLovin()# onAdClicked()# bannerAdIndex: %d", index);
            }

            @Override
            public void onAdCollapsed(final MaxAd maxAd) {
                Logger.debug("loadBannerAdAppLovin()# onAdCollapsed()# bannerAdIndex: %d", index);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
                // Display failures are only logged and leave the provider index unchanged, unlike
                // load failures.
                Logger.debug("loadBannerAdAppLovin()# onAdDisplayFailed()# bannerAdIndex: %d", index);
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
                Logger.debug("loadBannerAdAppLovin()# onAdDisplayed()# bannerAdIndex: %d", index);
            }

            @Override
            public void onAdExpanded(final MaxAd maxAd) {
                Logger.debug("loadBannerAdAppLovin()# onAdExpanded()# bannerAdIndex: %d", index);
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                Logger.debug("loadBannerAdAppLovin()# onAdHidden()# bannerAdIndex: %d", index);
            }

            @Override
            public void onAdLoadFailed(final String unitId, final MaxError maxError) {
                Logger.warn("loadBannerAdAppLovin()# onAdLoadFailed()# bannerAdIndex: %d, %s",
                        index, maxError.getMessage());
                // Moves the shared provider index off AppLovin, so the next loadBannerAd call
                // uses the next configured provider.
                manager.nextAdProvider(context, "ad_provider_applovin");

                // The message has four '|'-separated parts, with the unit id second: slot 0, unit
                // u, code c and text m give "0|u|c|m".
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                        .putExtra("action_report_param", 209)
                        .putExtra("action_report_msg", index + "|" + unitId + "|" + maxError.getCode() + "|" + maxError.getMessage()));

            }

            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                Logger.debug("loadBannerAdAppLovin()# onAdLoaded()# bannerAdIndex: %d", index);
                // loadBannerAd reads this time to enforce ad_providers_load_interval for
                // AppLovin.
                manager.lastLoadTimes.put("ad_provider_applovin", System.currentTimeMillis());

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                        .putExtra("action_report_param", 208));
            }
        });

        // Sent once the listener is attached, whatever the load outcome.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                .putExtra("action_report_param", 201));
    }

    @Override
    public void onInitFailed() {
        // Reached only when InitTimeoutTimer runs out. The banner is not retried; a later
        // loadBannerAd uses the rotated provider.
        Logger.debug("loadBannerAdAppLovin()# onInitializationFailed()# bannerAdIndex: %d", index);
        manager.nextAdProvider(context, "ad_provider_applovin");
    }
}
