/*
 * Base activity that may start loading an interstitial ad for the subclass's slot before the
 * framework onCreate runs, then builds the shared screen: content layout, toolbar as action bar
 * with an optional search view, immersive status bar, an optional ViewStub body and an optional
 * banner container. Subclasses steer all of this through overridable hooks that return layout ids,
 * titles, flags and ad slot indices, where a negative index turns an ad slot off. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, lets every open instance
 * recreate itself on ACTION_RECREATE: at once when it is on top, or later in onRestart.
 * attachBaseContext wraps the context so that locale settings survive later override
 * configurations.
 */
package com.talmelix.flashcard.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ads.mediation.AdManager;
import ads.mediation.AdMobInterstitialLoadCallback;
import ads.mediation.AppLovinInterstitialLoader;

import arrays.StringArrayUtils;

import app.checkin.CheckInManager;

import config.AppConfigManager;

import app.concurrent.LocaleUtils;

import log.Logger;

import app.util.AppSettings;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.PrefsUtils;

import cc.brainbook.android.emptysubmitsearchview.EmptySubmitSearchView;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.appbar.MaterialToolbar;
import com.gyf.immersionbar.ImmersionBar;
import com.talmelix.flashcard.common.appconfig.config.AppConfig;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.Arrays;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance; it is read only in onConfigurationChanged, where
     * true makes a system night-mode change flow into AppCompat's default night mode.
     */
    static public boolean isSystemConfigurationChanged;
    /**
     * Registered by default in addIntentFilterAction and matched in handleBaseBroadcastReceiver.
     */
    static public String ACTION_RECREATE = "action.recreate";
    /**
     * Intent extra that getDefaultTitle reads when no title resource or title string is given.
     */
    public static final String KEY_ACTIVITY_TITLE = "key_activity_title";
    public static final String DEFAULT_ACTIVITY_TITLE = "";
    public Menu mMenu;
    public EmptySubmitSearchView mSearchView;
    public MaterialToolbar mToolbar;
    /**
     * Looked up by fl_adView_container in onCreate; stays null when the layout lacks it, which
     * turns off all banner handling in onResume and onDestroy.
     */
    public ViewGroup mAdContainer;
    /**
     * View inflated from vs_view_stub; stays null when the layout has no stub.
     */
    public View mInflatedView;
    private BroadcastReceiver mBaseBroadcastReceiver;
    /**
     * Set when a recreate broadcast arrives while this activity is not on top; onRestart consumes
     * it.
     */
    private boolean isNeedRecreated;

    /** 初始化沉浸式状态栏 ImmersionBar*/
    public void initImmersionBar() {
        final ImmersionBar immersionBar = ImmersionBar.with(this);
        if (mToolbar != null) {
            immersionBar.titleBar(mToolbar, true);
        }
        immersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate()#");

        // The interstitial preload runs before super.onCreate and is skipped for the default index
        // of -1.
        if (getInterstitialAdIndex() >= 0) {
            final AdManager adManager = AdManager.getInstance();
            final int interstitialAdIndex = getInterstitialAdIndex();
            if (interstitialAdIndex >= 0) {
                final Context applicationContext = getApplicationContext();
                adManager.loadCallback = null;
                if (AppConfigManager.get(applicationContext).ad_providers.length == 0) {
                    final AdManager.LoadCallback listener = adManager.loadCallback;
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                } else {
                    // One provider is picked from the stored key_ad_providers_index modulo the
                    // provider count; for example, a stored 3 with two providers selects
                    // ad_providers[1].
                    final String adProvider = AppConfigManager.get(applicationContext)
                            .ad_providers[PrefsUtils.getInt(applicationContext, "key_ad_providers_index", 0) % AppConfigManager.get(applicationContext).ad_providers.length];
                    if (!adProvider.equals("ad_provider_applovin")) {
                        if (adProvider.equals("ad_provider_google_admob") && interstitialAdIndex >= 0) {
                            String adUnitId = null;
                            // An AdMob unit id is chosen only when AdMob is a listed provider, ads
                            // are enabled (default true), the network is connected, the user's
                            // check-in days reach min_use_day_interstitial for this slot, and the
                            // slot has a non-empty id; otherwise adUnitId stays null and nothing
                            // loads.
                            if (StringArrayUtils.contains(AppConfigManager.get(applicationContext).ad_providers, "ad_provider_google_admob")
                                    && PrefsUtils.getBoolean(applicationContext, "key_enable_ads", Boolean.TRUE)
                                    && NetworkUtils.isNetworkConnected(applicationContext)) {
                                final AppConfig appConfig = AppConfigManager.get(applicationContext);
                                if (CheckInManager.getUseDays(applicationContext)
                                        >= appConfig.min_use_day_interstitial[interstitialAdIndex].intValue()) {
                                    final String[] adUnitIds = AppConfigManager.get(applicationContext).interstitial_ad_ids_google_admob;
                                    if (interstitialAdIndex >= 0
                                            && interstitialAdIndex < adUnitIds.length
                                            && !TextUtils.isEmpty(adUnitIds[interstitialAdIndex])) {
                                        // 测试模式使用测试广告位
                                        if (PrefsUtils.getBoolean(applicationContext, "key_enable_test", Boolean.FALSE)) {
                                            adUnitId = "ca-app-pub-3940256099942544/1033173712";
                                        } else {
                                            adUnitId = adUnitIds[interstitialAdIndex];
                                        }
                                    }
                                }
                            }
                            // A slot that already holds an ad in the shared AdManager is not
                            // loaded again.
                            if (adUnitId != null && adManager.interstitialAds[interstitialAdIndex] == null) {
                                try {
                                    Logger.debug("loadInterstitialAdGoogleAdmob()# InterstitialAd.load()# interstitialAdIndex: %d",
                                            interstitialAdIndex);
                                    // The load is asynchronous, and AdMobInterstitialLoadCallback
                                    // receives its result together with the manager and the slot
                                    // index.
                                    InterstitialAd.load(applicationContext, adUnitId, new AdRequest.Builder().build(),
                                            new AdMobInterstitialLoadCallback(adManager, interstitialAdIndex, applicationContext));
                                    // 发送上报广播
                                    LocalBroadcastManager.getInstance(applicationContext)
                                            .sendBroadcast(new Intent("action_report")
                                                    .putExtra("action_report_param", 111));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If starting the load throws, AdManager is told to move on
                                    // from AdMob through nextAdProvider.
                                    adManager.nextAdProvider(applicationContext, "ad_provider_google_admob");
                                }
                            }
                        }
                    } else if (interstitialAdIndex >= 0) {
                        final String adUnitId;
                        // The AppLovin path uses the same provider, ads-enabled, network, use-day
                        // and non-empty-id gates, but it has no test-mode id.
                        if (Arrays.asList(AppConfigManager.get(applicationContext).ad_providers).contains("ad_provider_applovin")
                                && PrefsUtils.getBoolean(applicationContext, "key_enable_ads", Boolean.TRUE)
                                && NetworkUtils.isNetworkConnected(applicationContext)) {
                            final AppConfig appConfig = AppConfigManager.get(applicationContext);
                            if (CheckInManager.getUseDays(applicationContext)
                                    >= appConfig.min_use_day_interstitial[interstitialAdIndex].intValue()) {
                                final String[] adUnitIds = AppConfigManager.get(applicationContext).interstitial_ad_ids_applovin;
                                if (interstitialAdIndex >= 0
                                        && interstitialAdIndex < adUnitIds.length
                                        && !TextUtils.isEmpty(adUnitIds[interstitialAdIndex])) {
                                    adUnitId = adUnitIds[interstitialAdIndex];
                                } else {
                                    adUnitId = null;
                                }
                            } else {
                                adUnitId = null;
                            }
                        } else {
                            adUnitId = null;
                        }
                        if (adUnitId != null) {
                            final MaxInterstitialAd[] appLovinInterstitialAds = adManager.appLovinInterstitials;
                            // Unlike the AdMob path, a new load also starts when the slot holds an
                            // ad that is not ready yet.
                            if (appLovinInterstitialAds[interstitialAdIndex] == null
                                    || !appLovinInterstitialAds[interstitialAdIndex].isReady()) {
                                try {
                                    // The load goes through initAppLovin with a loader that is
                                    // given this activity; if it throws, the manager moves to the
                                    // next provider.
                                    adManager.initAppLovin(applicationContext,
                                            new AppLovinInterstitialLoader(adManager, interstitialAdIndex, adUnitId, this, applicationContext));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    adManager.nextAdProvider(applicationContext, "ad_provider_applovin");
                                }
                            }
                        }
                    }
                }
            }
        }

        // super.onCreate comes after the ad preload and before setContentView; every step below
        // depends on the layout being set.
        super.onCreate(savedInstanceState);

        // The receiver is registered with LocalBroadcastManager, so it hears only broadcasts sent
        // in-process through that manager; onDestroy unregisters it when it is non-null.
        if (enableBaseBroadcastReceiver()) {
            mBaseBroadcastReceiver = new BaseBroadcastReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            // Subclasses override addIntentFilterAction to add their own actions, and they must
            // call super to keep ACTION_RECREATE.
            addIntentFilterAction(intentFilter);
            LocalBroadcastManager.getInstance(this).registerReceiver(mBaseBroadcastReceiver, intentFilter);
        }

        // When isShowActionBar returns true, this layout must contain tb_toolbar, because
        // initActionBar dereferences getSupportActionBar().
        setContentView(getContentViewLayoutResID());

        mToolbar = findViewById(R.id.tb_toolbar);

        initActionBar();

        initImmersionBar();

        // The ViewStub is optional; when getViewStubLayoutResource returns 0, the stub keeps the
        // layout set in XML.
        final ViewStub vsViewStub = findViewById(R.id.vs_view_stub);
        if (vsViewStub != null) {
            if (getViewStubLayoutResource() != 0) {
                vsViewStub.setLayoutResource(getViewStubLayoutResource());
            }
            mInflatedView = vsViewStub.inflate();
        }

        mAdContainer = findViewById(R.id.fl_adView_container);
        // The is_load_banner_ad_on_resume flag decides whether the banner loads once here or on
        // every onResume.
        if ((mAdContainer != null) && (getBannerAdIndex() >= 0)) {
            if (!AppConfigManager.get(getApplicationContext()).is_load_banner_ad_on_resume) {
                AdManager.getInstance().loadBannerAd(mAdContainer, getBannerAdIndex());
            }
        }

        addLog();
    }

    /**
     * Empty hook run last in onCreate, after the layout, toolbar and ad setup; subclasses override
     * it.
     */
    public void addLog() {

    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy()#");

        super.onDestroy();

        if (mBaseBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBaseBroadcastReceiver);
        }

        // The banner is torn down by handing the container's first child back to AdManager
        // according to its concrete type, AdMob AdView or AppLovin MaxAdView; the container is
        // then emptied, and children of other types are simply removed.
        if ((mAdContainer != null) && (getBannerAdIndex() >= 0)) {
            final AdManager adManager = AdManager.getInstance();
            final ViewGroup adContainer = mAdContainer;
            final int bannerAdIndex = getBannerAdIndex();
            if (adContainer != null && bannerAdIndex >= 0 && adContainer.getChildCount() != 0) {
                final View adView = adContainer.getChildAt(0);
                if (adView instanceof AdView) {
                    adManager.clearAdMobBannerView(bannerAdIndex, (AdView) adView);
                }
                if (adView instanceof MaxAdView) {
                    adManager.clearAppLovinBannerView(bannerAdIndex, (MaxAdView) adView);
                }
                adContainer.removeAllViews();
            }
        }

        // For screens with an interstitial slot, drops the load and show callbacks held by the
        // AdManager singleton.
        if (getInterstitialAdIndex() >= 0) {
            final AdManager adManager = AdManager.getInstance();
            getInterstitialAdIndex();
            adManager.loadCallback = null;
            adManager.showCallback = null;
        }
    }

    @Override
    public void attachBaseContext(@NonNull Context newBase) {
        Logger.debug("attachBaseContext()#");
        // The locale wrapper is applied first; its resolved configuration is then forced onto any
        // later override configuration by ConfigurationContextWrapper.
        final Context context = LocaleUtils.wrapContext(newBase);
        final Configuration configuration = context.getResources().getConfiguration();
        super.attachBaseContext(new ConfigurationContextWrapper(context, configuration));
    }

    @Override
    public void onStart() {
        Logger.debug("onStart()#");

        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.debug("onResume()#");

        super.onResume();

        // Banner visibility is recomputed on each resume: the container gets the
        // ad_container_height resource converted from dp and becomes visible only when providers
        // exist, ads are enabled, the network is up and the config allows a banner for this slot;
        // otherwise it is set to GONE.
        if ((mAdContainer != null) && (getBannerAdIndex() >= 0)) {
            if ((AppConfigManager.get(getApplicationContext()).ad_providers.length > 0)
                    && PrefsUtils.getBoolean(getApplicationContext(), "key_enable_ads", Boolean.TRUE)
                    && NetworkUtils.isNetworkConnected(getApplicationContext())
                    && AppConfigManager.get(getApplicationContext()).canShowBannerAd(this, getBannerAdIndex())) {
                ViewGroup.LayoutParams layoutParams = mAdContainer.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(this, getResources().getInteger(R.integer.ad_container_height));
                mAdContainer.setLayoutParams(layoutParams);
                mAdContainer.setVisibility(View.VISIBLE);
            } else {
                mAdContainer.setVisibility(View.GONE);
            }

            if (AppConfigManager.get(this).is_load_banner_ad_on_resume) {
                AdManager.getInstance().loadBannerAd(mAdContainer, getBannerAdIndex());
            }
        }
    }

    @Override
    public void onPause() {
        Logger.debug("onPause()#");

        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.debug("onStop()#");

        super.onStop();
    }

    @Override
    public void onRestart() {
        Logger.debug("onRestart()#");

        super.onRestart();

        // Deferred recreate requested by handleBaseBroadcastReceiver; the flag is cleared first so
        // the recreate happens only once.
        if (isNeedRecreated) {
            isNeedRecreated = false;
            recreate();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.debug("onSaveInstanceState()#");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        Logger.debug("onRestoreInstanceState()#");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Logger.debug("onConfigurationChanged()# newConfig: %s", newConfig.toString());

        super.onConfigurationChanged(newConfig);

        // When the static flag is set and the night-mode preference (stored as a string, default
        // follow-system) is follow-system, the new system night mode is copied into AppCompat;
        // other uiMode values, such as undefined, change nothing.
        if (isSystemConfigurationChanged) {
            // 夜间模式未设置为跟随系统时，不做处理
            if (Integer.parseInt(PrefsUtils.getString(getApplicationContext(), "key_night_mode", String.valueOf(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))) != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                return;
            }
            switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
            }
        }
        // This runs whether or not the flag branch ran, so by default every configuration change
        // that reaches here recreates the activity; only the early return above skips it.
        if (isAllowRecreateActivity()) {
            recreate();
        }

    }

    public MaterialToolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Title fallback: the KEY_ACTIVITY_TITLE extra of the starting intent, or the empty default
     * when there are no extras or the key is absent.
     */
    private String getDefaultTitle() {
        final String title;

        Bundle extras = this.getIntent().getExtras();
        title = extras != null ? extras.getString(KEY_ACTIVITY_TITLE, DEFAULT_ACTIVITY_TITLE) : DEFAULT_ACTIVITY_TITLE;
        return title;
    }

    /**
     * The Up button is always enabled when the action bar is shown; isShowActionBarCloseButton
     * only swaps its icon for a close drawable.
     */
    private void initActionBar() {
        if (isShowActionBar()) {
            setSupportActionBar(mToolbar);

            setActionBarTitle(getSupportActionBar());

            // Enable the Up button.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (isShowActionBarCloseButton()) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_vd_theme_24dp);
            }

            if (enableSearchViewInToolbar()) {
                // The search view is inflated without a parent and added to the toolbar before its
                // params are read, because addView is what gives it Toolbar.LayoutParams; gravity
                // END then pins it to the toolbar's end.
                mSearchView = (EmptySubmitSearchView) getLayoutInflater().inflate(R.layout.layout_search_view, null, false);

                mToolbar.addView(mSearchView);

                ActionBar.LayoutParams layoutParams = (Toolbar.LayoutParams) mSearchView.getLayoutParams();
                layoutParams.gravity = Gravity.END;

                mSearchView.setLayoutParams(layoutParams);
            }
        } else {
            if (mToolbar != null) {
                mToolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Title priority: a non-zero getTitleResId, then a non-null getTitleString, then the intent
     * extra from getDefaultTitle.
     */
    private void setActionBarTitle(ActionBar actionBar) {
        if (getTitleResId() != 0) {
            actionBar.setTitle(getTitleResId());
        } else {
            actionBar.setTitle(getTitleString() != null ? getTitleString() : getDefaultTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // The Up or close button (android.R.id.home) acts as back; other items go to the
        // superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * 自定义视图layout文件所在的ViewStub的Layout Resource
     * 返回0,不自定义布局!
     * @return int
     */
    @LayoutRes
    public int getViewStubLayoutResource() {
        return 0;
    }

    /**
     * 当前Activity使用的布局
     * @return int
     */
    @LayoutRes
    public int getContentViewLayoutResID() {
        return R.layout.activity_no_action_bar_coordinator;
    }

    /**
     * 显示ToolBar的ActionBar
     * 返回false,隐藏ActionBar!
     * @return boolean
     */
    public boolean isShowActionBar() {
        return true;
    }

    /**
     * ActionBar视图
     * 使用默认的标题视图
     * @return StringRes
     */
    @StringRes
    public int getTitleResId() {
        return 0;
    }

    /**
     * ActionBar视图
     * 使用默认标题视图设置的字符串
     * @return String
     */
    public String getTitleString() {
        return null;
    }

    /**
     * 显示SearchView
     * 返回false,不显示!
     * @return boolean
     */
    public boolean enableSearchViewInToolbar() {
        return false;
    }

    /**
     * 显示Close按钮
     * @return boolean
     */
    public boolean isShowActionBarCloseButton() {
        return false;
    }

    public EmptySubmitSearchView getSearchView() {
        return mSearchView;
    }

    public View getSnackbarAnchorView() {
        return null;
    }

    /**
     * 启用BaseBroadcastReceiver
     */
    public boolean enableBaseBroadcastReceiver() {
        return true;
    }

    /**
     * 注册广播,广播处理!
     * @param intentFilter @NonNull IntentFilter
     */
    public void addIntentFilterAction(@NonNull IntentFilter intentFilter) {
        intentFilter.addAction(ACTION_RECREATE);
    }

    /**
     * 广播接收器处理!
     * @param context @NonNull Context
     * @param intent @NonNull Intent
     */
    public void handleBaseBroadcastReceiver(@NonNull Context context, @NonNull Intent intent) {
        // Actions other than ACTION_RECREATE are ignored here, so subclass overrides handle the
        // actions they add.
        if (ACTION_RECREATE.equals(intent.getAction())) {
            Logger.info("onReceive()# action_recreate");
            // The activity recreates now if AppSettings reports its class as the top activity;
            // otherwise the recreate waits for onRestart.
            if (AppSettings.isTopActivity(this, getClass())) {
                recreate();
            } else {
                isNeedRecreated = true;
            }
        }
    }

    /**
     * Consulted only in onConfigurationChanged; return false to keep the activity across
     * configuration changes.
     */
    public boolean isAllowRecreateActivity() {
        return true;
    }

    /**
     * Slot index into the config's interstitial arrays; -1 turns off preloading and cleanup, and
     * any other value must lie within min_use_day_interstitial, which is indexed without a bounds
     * check.
     */
    public int getInterstitialAdIndex() {
        return -1;
    }

    /**
     * Banner slot index; -1 skips all banner handling in onCreate, onResume and onDestroy.
     */
    public int getBannerAdIndex() {
        return -1;
    }

    /**
     * Inner, non-static class, so onReceive can call this activity's overridable handler; because
     * it is final, subclasses customize behaviour through handleBaseBroadcastReceiver.
     */
    public final class BaseBroadcastReceiver extends BroadcastReceiver {

        /**
         * Activity发送action:ACTION_RECREATE广播之后,其它所有的继承BaseActivity的Activity均可以接收到该广播!
         * @param context @NonNull Context
         * @param intent @NonNull Intent
         */
        @Override
        public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
            handleBaseBroadcastReceiver(context, intent);
        }
    }
}
