/*
 * Routes banner and interstitial requests to the provider selected by a persisted, rotating index,
 * and holds the state that the listener classes share. loadBannerAd picks the provider and skips
 * one that loaded too recently. It then either builds an AdMob AdView directly or goes through
 * initAppLovin, whose InitCallback builds the AppLovin view once the SDK is ready. Listeners
 * record load times in lastLoadTimes, fill or empty the interstitial slots, and call
 * nextAdProvider on failure, so the next request tries another provider. showInterstitialAd stores
 * its callback in showCallback, which the full-screen listeners call later.
 */
package ads.mediation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.NetworkUtils;
import app.util.PrefsUtils;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Arrays;
import java.util.HashMap;

import config.AppConfigManager;
import log.Logger;

/**
 * Process-wide ad mediation state. The current provider is picked from AppConfigManager.ad_providers by
 * the persisted index key_ad_providers_index. Banners load into caller views, and each provider
 * has four interstitial slots.
 */
public final class AdManager {
    /**
     * Created lazily by getInstance; volatile so the double-checked lock there publishes a fully
     * built object.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile AdManager instance;
    /**
     * Time in milliseconds of the last successful banner load for each provider name, written by
     * the banner listeners. loadBannerAd compares it with ad_providers_load_interval; a provider
     * with no entry is never skipped.
     */
    public final HashMap<String, Long> lastLoadTimes = new HashMap<>();
    /**
     * Callback from the most recent showInterstitialAd call, replaced on each call; the
     * full-screen listeners of both providers report to whatever is stored here.
     */
    public ShowCallback showCallback;
    /**
     * True while an initialization started by initAppLovin is pending; while it is set, further
     * initAppLovin calls poll instead of initializing again.
     */
    public boolean initializing;
    public LoadCallback loadCallback;
    /**
     * AdMob interstitials by slot; a slot is non-null only after a successful load. Both slot
     * arrays have four entries, so slot indexes run from 0 to 3.
     */
    public final InterstitialAd[] interstitialAds = new InterstitialAd[]{null, null, null, null};
    /**
     * AppLovin interstitials by slot; a slot is filled when loading starts, not when it finishes.
     */
    public final MaxInterstitialAd[] appLovinInterstitials = new MaxInterstitialAd[]{null, null, null, null};
    public CountDownTimer initTimer;

    public void clearAdMobBannerView(final int index, final AdView adView) {
        Logger.debug("clearBannerAdViewGoogleAdmob()# interstitialAdIndex: %d", index);
        if (adView != null) {
            adView.removeAllViews();
            adView.setAdListener(null);
            adView.destroyDrawingCache();
            adView.destroy();
        }
    }

    /**
     * Also cancels a pending initialization poll timer, so the callback given to an earlier
     * initAppLovin call will not run.
     */
    public void clearAppLovinBannerView(final int index, final MaxAdView maxAdView) {
        Logger.debug("clearBannerAdViewAppLovin()# bannerAdIndex: %d", index);
        if (maxAdView != null) {
            maxAdView.removeAllViews();
            maxAdView.setListener(null);
            maxAdView.destroyDrawingCache();
            maxAdView.destroy();
        }
        if (initTimer != null) {
            initTimer.cancel();
            initTimer = null;
        }
    }

    /**
     * Runs callback once the AppLovin SDK is ready, by one of three paths. If an initialization is
     * in flight, it polls with InitTimeoutTimer. If the SDK is already initialized, it calls back
     * at once. Otherwise it starts initialization, but only when AppLovin is configured, ads are
     * enabled (default true) and the network is up. When none of these applies, callback is never
     * called.
     */
    public void initAppLovin(final Context context, final InitCallback callback) {
        if (initializing) {
            initTimer = new InitTimeoutTimer(this, context, callback);
            initTimer.start();
            return;
        }
        if (AppLovinSdk.getInstance(context).isInitialized()) {
            callback.onInitialized();
            return;
        }
        if (Arrays.asList(AppConfigManager.getInstance(context).ad_providers).contains(
                "ad_provider_applovin") && PrefsUtils.getBoolean(context,
                "key_enable_ads", true) && NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("initAppLovin()# AppLovin.initializeSdk()#");
            // Set before initializeSdk so that a caller arriving before completion polls instead
            // of initializing a second time.
            initializing = true;
            AdSettings.setDataProcessingOptions(new String[]{});
            AppLovinSdk.getInstance(context).setMediationProvider("max");
            AppLovinSdk.initializeSdk(context, new AppLovinInitCallback(this, callback));
        }
    }

    /**
     * Loads one banner for slot index into viewGroup, replacing any banner already there. A null
     * group, a negative index, an unhandled provider name or a slot without an ad unit id loads
     * nothing and leaves the provider index unchanged.
     */
    public void loadBannerAd(final ViewGroup viewGroup, final int index) {
        if (viewGroup == null || index < 0) return;
        // Returning here also keeps the modulo below from dividing by zero.
        if (AppConfigManager.getInstance(viewGroup.getContext()).ad_providers.length == 0) {
            return;
        }
        String adUnitId = null;
        int currentAdProvidersIndex = PrefsUtils.getInt(viewGroup.getContext(), "key_ad_providers_index", 0) % AppConfigManager.getInstance(viewGroup.getContext()).ad_providers.length;
        final Long lastLoadTime = lastLoadTimes.get(AppConfigManager.getInstance(viewGroup.getContext()).ad_providers[currentAdProvidersIndex]);
        // A provider that loaded within the interval is skipped, and the skip is persisted.
        // Example: with providers [applovin, admob], a stored index of 3, an admob load 10 s ago
        // and an interval of 30000, 3 % 2 = 1 picks admob. The interval is not met, so
        // nextAdProvider stores (3 + 1) % 2 = 0 and applovin is used.
        if (lastLoadTime != null && (System.currentTimeMillis() - lastLoadTime) < AppConfigManager.getInstance(viewGroup.getContext()).ad_providers_load_interval) {
            Logger.warn("loadBannerAd()# Banner loading time interval is too close. bannerAdIndex: %d, adProvidersIndex: %d",
                    index, currentAdProvidersIndex);
            currentAdProvidersIndex = nextAdProvider(viewGroup.getContext(),
                    AppConfigManager.getInstance(viewGroup.getContext()).ad_providers[currentAdProvidersIndex]);
        }
        final String currentAdProvider = AppConfigManager.getInstance(viewGroup.getContext()).ad_providers[currentAdProvidersIndex];
        switch (currentAdProvider) {
            case "ad_provider_applovin": {
                if (index < 0) return;
                final Context context = viewGroup.getContext();
                // Both branches use the same gate: the provider is still configured, ads are
                // enabled, the network is connected and canShowBannerAd allows the slot. The
                // slot's id must also be in range and non-empty, or adUnitId stays null.
                if (Arrays.asList(AppConfigManager.getInstance(context).ad_providers).contains(
                        "ad_provider_applovin")
                        && PrefsUtils.getBoolean(context, "key_enable_ads", true)
                        && NetworkUtils.isNetworkConnected(context)
                        && AppConfigManager.getInstance(context).canShowBannerAd(context, index)) {
                    final String[] ids = AppConfigManager.getInstance(context).banner_ad_ids_applovin;
                    if (index >= 0 && index < ids.length && !TextUtils.isEmpty(ids[index])) {
                        adUnitId = ids[index];
                    }
                }
                if (adUnitId != null) {
                    try {
                        // AppLovinBannerLoader builds the view later; only a synchronous exception
                        // rotates the provider here, and asynchronous failures rotate in the
                        // loader.
                        initAppLovin(context, new AppLovinBannerLoader(this, adUnitId, context, viewGroup, index));
                    } catch (final Exception e) {
                        e.printStackTrace();
                        nextAdProvider(context, "ad_provider_applovin");
                    }
                }
                break;
            }
            case "ad_provider_google_admob": {
                if (index < 0) return;
                final Context context = viewGroup.getContext();
                if (Arrays.asList(AppConfigManager.getInstance(context).ad_providers).contains(
                        "ad_provider_google_admob") && PrefsUtils.getBoolean(context,
                        "key_enable_ads", true) && NetworkUtils.isNetworkConnected(context)
                        && AppConfigManager.getInstance(context).canShowBannerAd(context, index)) {
                    final String[] ids = AppConfigManager.getInstance(context).banner_ad_ids_google_admob;
                    if (index >= 0 && index < ids.length && !TextUtils.isEmpty(ids[index])) {
                        if (PrefsUtils.getBoolean(context, "key_enable_test", false)) {
                            // Google's public test banner ad unit
                            adUnitId = "ca-app-pub-3940256099942544/6300978111";
                        } else adUnitId = ids[index];
                    }
                }
                if (adUnitId != null) {
                    try {
                        final AdView adView = new AdView(context);
                        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        adView.setAdUnitId(adUnitId);
                        // Only the first child is checked; an AdMob banner there is destroyed, not
                        // merely detached, before removeAllViews.
                        if (viewGroup.getChildAt(0) instanceof AdView) {
                            clearAdMobBannerView(index, (AdView) viewGroup.getChildAt(0));
                        }
                        viewGroup.removeAllViews();
                        viewGroup.addView(adView);
                        final AdRequest adRequest = new AdRequest.Builder().build();
                        Logger.debug("loadBannerAdGoogleAdmob()# bannerAdIndex: %d, adView.loadAd(adRequest)# isTestDevice: %s",
                                index, adRequest.isTestDevice(context));
                        adView.loadAd(adRequest);
                        adView.setAdListener(new AdMobBannerListener(this, index, context));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                                .putExtra("action_report_param", 101));
                    } catch (final Exception e) {
                        e.printStackTrace();
                        nextAdProvider(context, "ad_provider_google_admob");
                    }
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Advances the stored index by one, wrapping at the list length, but only when oldAdProvider
     * is the provider the index currently selects. As a result, repeated failures from one
     * provider rotate only once. With [applovin, admob] and a stored 0, the first AppLovin failure
     * stores 1; a second failure finds admob and changes nothing. Without a rotation, the raw
     * stored value is returned without the modulo.
     */
    public int nextAdProvider(final Context context, final String oldAdProvider) {
        int index = PrefsUtils.getInt(context, "key_ad_providers_index", 0);
        if (AppConfigManager.getInstance(context).ad_providers.length == 0) {
            return index;
        }
        if (!TextUtils.isEmpty(oldAdProvider)) {
            if (oldAdProvider.equals(AppConfigManager.getInstance(context).ad_providers[index % AppConfigManager.getInstance(context).ad_providers.length])) {
                index = (index + 1) % AppConfigManager.getInstance(context).ad_providers.length;
                PrefsUtils.putInt(context, "key_ad_providers_index", index);
                Logger.warn("nextAdProvider()# adProvidersIndex: %s", index);
            }
        }
        return index;
    }

    /**
     * Stores callback first so the provider listeners can report to it later. If no ready ad
     * exists for the current provider, or showing throws and the slot is cleared, onClosed(false)
     * is called before returning.
     */
    public void showInterstitialAd(@NonNull final Activity activity, final int index, final ShowCallback callback) {
        final Context context = activity.getApplicationContext();
        showCallback = callback;
        if (index < 0 || AppConfigManager.getInstance(context).ad_providers.length == 0) {
            if (showCallback != null) showCallback.onClosed(false);
            return;
        }
        final int currentAdProvidersIndex = PrefsUtils.getInt(context, "key_ad_providers_index", 0) % AppConfigManager.getInstance(context).ad_providers.length;
        final String currentAdProvider = AppConfigManager.getInstance(context).ad_providers[currentAdProvidersIndex];
        switch (currentAdProvider) {
            case "ad_provider_applovin": {
                // AppLovin slots exist while still loading, so isReady decides whether the ad can
                // be shown.
                if (index >= 0 && appLovinInterstitials[index] != null && appLovinInterstitials[index].isReady()) {
                    try {
                        appLovinInterstitials[index].showAd();
                        return;
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Logger.warn("showInterstitialAdAppLovin()# interstitialAdIndex: %d, %s", index, e.getMessage());
                        appLovinInterstitials[index] = null;
                    }
                }
                break;
            }
            case "ad_provider_google_admob": {
                // An AdMob slot is filled only by a successful load, so non-null is enough.
                if (index >= 0 && interstitialAds[index] != null) {
                    try {
                        interstitialAds[index].show(activity);
                        return;
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Logger.warn("showInterstitialAdGoogleAdmob()# interstitialAdIndex: %d, %s", index, e.getMessage());
                        interstitialAds[index] = null;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        if (showCallback != null) showCallback.onClosed(false);
    }

    /**
     * The outer check skips locking once the instance exists; the inner one stops two threads from
     * both creating it.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) instance = new AdManager();
            }
        }
        return instance;
    }

    public interface ShowCallback {
        void onShown();

        void onClosed(boolean shown);
    }

    public interface LoadCallback {
        void onLoaded();

        void onLoadFailed();
    }

    public interface InitCallback {
        void onInitialized();

        void onInitFailed();
    }
}
