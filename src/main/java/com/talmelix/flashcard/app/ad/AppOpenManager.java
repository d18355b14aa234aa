/*
 * Shows a cached Google Mobile Ads app open ad when the app process comes to the foreground, and
 * otherwise fetches one. It watches two things: the activity callbacks, to hold the current
 * LaunchActivity, and the process lifecycle, whose ON_START calls showAdIfAvailable. A load runs
 * only when the config lists the AdMob provider, ads are enabled in prefs, the network is up and a
 * unit id is set. When the ad closes or fails to show, a new one is fetched and LaunchActivity
 * opens the guide and finishes.
 */
package com.talmelix.flashcard.app.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.NetworkUtils;
import app.util.PrefsUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.talmelix.flashcard.app.application.MyApplication;
import com.talmelix.flashcard.launch.activity.LaunchActivity;

import java.util.Date;

import arrays.StringArrayUtils;

import config.AppConfigManager;

import log.Logger;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so the flag is shared by every instance; it becomes true only once the ad is
     * actually on screen and is cleared on dismissal.
     */
    private static boolean isShowingAd = false;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Set when a LaunchActivity starts or resumes, and cleared when it is destroyed.
     */
    private LaunchActivity launchActivity;
    private final MyApplication myApplication;
    private AppOpenAd appOpenAd = null;
    /**
     * Wall-clock millis of the last successful load, 0 until one succeeds.
     */
    private long loadTime = 0;

    /**
     * Returns null unless all three gates pass and the configured id is non-empty; with
     * key_enable_test set, a fixed id is returned in place of the configured one.
     */
    @Nullable
    private String getAppOpenAdUnitIdGoogleAdmob() {
        if (StringArrayUtils.contains(AppConfigManager.getConfig(myApplication).ad_providers, "ad_provider_google_admob") && PrefsUtils.getBoolean(myApplication, "key_enable_ads", true) && NetworkUtils.isNetworkConnected(myApplication)) {
            String app_open_ad_unit_id_google_admob = AppConfigManager.getConfig(myApplication).app_open_ad_unit_id_google_admob;
            if (!TextUtils.isEmpty(app_open_ad_unit_id_google_admob)) {
                return PrefsUtils.getBoolean(myApplication, "key_enable_test", false) ? "ca-app-pub-3940256099942544/3419835294" : app_open_ad_unit_id_google_admob;
            }
            return null;
        }
        return null;
    }

    /**
     * Registers for activity callbacks first, then for the process lifecycle, whose ON_START
     * drives showAdIfAvailable.
     */
    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        Logger.info("addObserver()#");
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @NonNull
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Age check against loadTime; e.g. numHours 4 allows 14,400,000 ms, so an ad loaded at t=0 is
     * stale from t=14,400,000 on.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        return new Date().getTime() - this.loadTime < numHours * 3600000;
    }

    /**
     * Returns at once while a fresh ad is cached; otherwise the callback stores the ad and its
     * load time on success and only logs on failure.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }
        this.loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public final void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                Logger.info("onAdLoaded()# ");
                AppOpenManager.this.appOpenAd = appOpenAd;
                AppOpenManager.this.loadTime = new Date().getTime();
            }

            @Override
            public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Logger.warn("onAdFailedToLoad()# %s", loadAdError.getMessage());
            }
        };
        if (getAppOpenAdUnitIdGoogleAdmob() != null) {
            Logger.info("fetchAd()# AppOpenAd.load()#");
            AdRequest adRequest = getAdRequest();
            AppOpenAd.load(this.myApplication, getAppOpenAdUnitIdGoogleAdmob(), adRequest, 1, this.loadCallback);
        }
    }

    /**
     * True only for a loaded ad younger than four hours; a stale ad stays referenced until a later
     * load succeeds and replaces it.
     */
    public boolean isAdAvailable() {
        return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4L);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof LaunchActivity) {
            this.launchActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof LaunchActivity) {
            this.launchActivity = (LaunchActivity) activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof LaunchActivity) {
            this.launchActivity = (LaunchActivity) activity;
        }
    }

    /**
     * Runs when the whole process moves to the foreground, not on each activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Logger.info("onStart");
        showAdIfAvailable();
    }

    /**
     * It tries to show only when no show is running and a fresh ad is cached; otherwise it logs
     * and calls fetchAd, which returns at once if a fresh ad exists.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            // key_show_guide_carousel defaults to true, so no ad is shown here until that pref is
            // written as false.
            if (PrefsUtils.getBoolean(this.myApplication, "key_show_guide_carousel", true) || PrefsUtils.getBoolean(this.myApplication, "key_is_update_guide_carousel", false) || getAppOpenAdUnitIdGoogleAdmob() == null) {
                return;
            }
            LaunchActivity launchActivity = this.launchActivity;
            if (launchActivity != null) {
                // guidePending is cleared before showing, so a later ON_START with the same
                // activity returns here without showing.
                if (launchActivity.guidePending) {
                    this.launchActivity.guidePending = false;
                } else {
                    return;
                }
            }
            Logger.info("Will show ad.");
            // Both dismissal and show failure drop the used ad, fetch a new one and have
            // LaunchActivity open the guide and finish.
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public final void onAdDismissedFullScreenContent() {
                    Logger.info("onAdDismissedFullScreenContent()# ");
                    AppOpenManager.this.appOpenAd = null;
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.this.fetchAd();
                    if (AppOpenManager.this.launchActivity != null) {
                        AppOpenManager.this.launchActivity.openGuideActivity();
                        AppOpenManager.this.launchActivity.awaitInitAndFinish();
                    }
                }

                @Override
                public final void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Logger.warn("onAdFailedToShowFullScreenContent()# %s", adError.getMessage());
                    // isShowingAd is set only in onAdShowedFullScreenContent, so this path leaves
                    // it unchanged.
                    AppOpenManager.this.appOpenAd = null;
                    AppOpenManager.this.fetchAd();
                    if (AppOpenManager.this.launchActivity != null) {
                        AppOpenManager.this.launchActivity.openGuideActivity();
                        AppOpenManager.this.launchActivity.awaitInitAndFinish();
                    }
                }

                @Override
                public final void onAdShowedFullScreenContent() {
                    Logger.info("onAdShowedFullScreenContent()# ");
                    AppOpenManager.isShowingAd = true;
                    LocalBroadcastManager.getInstance(AppOpenManager.this.launchActivity).sendBroadcast(new Intent("action_report").putExtra("action_report_param", 100));
                }
            };
            // The callback is attached before show so the show's outcome reaches it; with no
            // tracked activity the ad stays cached and unshown.
            this.appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            LaunchActivity activity = this.launchActivity;
            if (activity != null) {
                this.appOpenAd.show(activity);
                return;
            }
            return;
        }
        Logger.warn("Can not show ad.");
        fetchAd();
    }
}
