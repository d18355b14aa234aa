/*
 * Receives the outcome of one AdMob banner request made by loadBannerAd for a given slot. A failed
 * load moves the shared provider index off AdMob and broadcasts a report with the slot, error code
 * and message. A successful load records the time and broadcasts a report. Clicks, opens and
 * closes are only logged.
 */
package ads.mediation;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import log.Logger;

public final class AdMobBannerListener extends AdListener {
    public final int index;
    public final Context context;
    public final AdManager manager;

    public AdMobBannerListener(final AdManager manager, final int index, final Context context) {
        this.manager = manager;
        this.index = index;
        this.context = context;
    }

    @Override
    public void onAdClicked() {
        Logger.debug("loadBannerAdGoogleAdmob()# onAdClicked()# bannerAdIndex: %d", index);
    }

    @Override
    public void onAdClosed() {
        Logger.debug("loadBannerAdGoogleAdmob()# onAdClosed()# bannerAdIndex: %d", index);
    }

    @Override
    public void onAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
        Logger.warn("loadBannerAdGoogleAdmob()# bannerAdIndex: %d, onAdFailedToLoad()# %s",
                index, loadAdError.getMessage());
        // Does nothing if another failure already rotated away from AdMob. There is no retry; the
        // next loadBannerAd call uses the new provider.
        manager.nextAdProvider(context, "ad_provider_google_admob");

        // Slot, code and text are joined with '|', so slot 1, code 3 and text m give "1|3|m".
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                .putExtra("action_report_param", 109)
                .putExtra("action_report_msg", index + "|" + loadAdError.getCode() + "|" + loadAdError.getMessage()));
    }

    @Override
    public void onAdLoaded() {
        Logger.debug("loadBannerAdGoogleAdmob()# onAdLoaded()# bannerAdIndex: %d", index);
        // loadBannerAd reads this time to skip AdMob if it is asked again within
        // ad_providers_load_interval.
        manager.lastLoadTimes.put("ad_provider_google_admob", System.currentTimeMillis());
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                .putExtra("action_report_param", 108));
    }

    @Override
    public void onAdOpened() {
        Logger.debug("loadBannerAdGoogleAdmob()# onAdOpened()# bannerAdIndex: %d", index);
    }
}
