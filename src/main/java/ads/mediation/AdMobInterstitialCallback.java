/*
 * Passes the full-screen events of one loaded AdMob interstitial to AdManager's current
 * showCallback, using the slot of the load callback that created it. Dismissal reports
 * onClosed(true) and a failure to show reports onClosed(false); both empty the slot. A successful
 * display reports onShown.
 */
package ads.mediation;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import log.Logger;

public final class AdMobInterstitialCallback extends FullScreenContentCallback {
    public final AdMobInterstitialLoadCallback owner;

    public AdMobInterstitialCallback(final AdMobInterstitialLoadCallback callback) {
        this.owner = callback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Logger.debug("loadInterstitialAdGoogleAdmob()# onAdDismissedFullScreenContent()# interstitialAdIndex: %d",
                owner.index);
        // Emptying the slot stops showInterstitialAd, which treats any non-null AdMob slot as
        // ready, from showing this spent ad again.
        owner.manager.interstitialAds[owner.index] = null;
        if (owner.manager.showCallback != null) owner.manager.showCallback.onClosed(true);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull final AdError adError) {
        Logger.warn("loadInterstitialAdGoogleAdmob()# interstitialAdIndex: %d, onAdFailedToShowFullScreenContent()# %s",
                owner.index, adError.getMessage());
        owner.manager.interstitialAds[owner.index] = null;
        if (owner.manager.showCallback != null) owner.manager.showCallback.onClosed(false);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Logger.debug("loadInterstitialAdGoogleAdmob()# onAdShowedFullScreenContent()# interstitialAdIndex: %d",
                owner.index);
        if (owner.manager.showCallback != null) owner.manager.showCallback.onShown();
    }
}
