/*
 * Handles the result of an AdMob interstitial load for one AdManager slot. A loaded ad is stored
 * in its slot with an AdMobInterstitialCallback attached, which lets showInterstitialAd display
 * it. A failure rotates the provider, empties the slot and notifies loadCallback. Both outcomes
 * end with a report broadcast.
 */
package ads.mediation;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import log.Logger;

public final class AdMobInterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final int index;
    public final Context context;
    public final AdManager manager;

    public AdMobInterstitialLoadCallback(final AdManager manager, final int index, final Context context) {
        this.manager = manager;
        this.index = index;
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
        Logger.warn("loadInterstitialAdGoogleAdmob()# interstitialAdIndex: %d, onAdFailedToLoad()# %s",
                index, loadAdError.getMessage());
        manager.nextAdProvider(context, "ad_provider_google_admob");
        manager.interstitialAds[index] = null;
        if (manager.loadCallback != null) {
            loadAdError.getMessage();
            manager.loadCallback.onLoadFailed();
        }

        // Uses the same slot|code|text format as the AdMob banner failure report.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                .putExtra("action_report_param", 119)
                .putExtra("action_report_msg", index + "|" + loadAdError.getCode() + "|" + loadAdError.getMessage()));
    }

    @Override
    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
        Logger.debug("loadInterstitialAdGoogleAdmob()# onAdLoaded()# interstitialAdIndex: %d", index);
        // Stored before loadCallback runs, so a caller that shows the ad from onLoaded finds it in
        // the slot. The attached full-screen callback reads this object's index and manager.
        manager.interstitialAds[index] = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new AdMobInterstitialCallback(this));
        if (manager.loadCallback != null) {
            interstitialAd.getAdUnitId();
            manager.loadCallback.onLoaded();
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_report")
                .putExtra("action_report_param", 118));
    }
}
