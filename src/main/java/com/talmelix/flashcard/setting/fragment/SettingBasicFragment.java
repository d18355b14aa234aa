/*
 * Builds the basic settings screen from a preference XML and fills in summaries for night mode,
 * app locale, app mode, app version and cache size. Tapping the version entry creates an
 * UpgradeHelper, attaches a listener and starts UpgradeInfoIntentService. The listener's results
 * are handled on the UI thread: valid info starts an upgrade check through UpgradeConfigManager,
 * and a failure shows a toast or a network snackbar. While the fragment is resumed it listens for
 * preference changes, and a locale or night-mode change applies the new value, recreates the
 * activity and broadcasts BaseActivity.ACTION_RECREATE.
 */
package com.talmelix.flashcard.setting.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.util.AppInfoState;
import app.util.NetworkUtils;
import app.util.SizeUtils;

import app.concurrent.LanguageTags;
import app.concurrent.LocaleUtils;

import com.google.android.material.snackbar.Snackbar;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.upgrade.helper.UpgradeHelper;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;
import com.talmelix.flashcard.upgrade.service.UpgradeInfoIntentService;

import io.IoUtils;

import config.AppConfigManager;

import log.Logger;

import app.concurrent.LocaleConfig;

import listener.UpgradeListener;
import manager.UpgradeConfigManager;
import versioncheck.VersionCheckCallback;

public class SettingBasicFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * A new helper is made on each version tap. onDestroy detaches and nulls it, and the success
     * callback reads it back through getUpgradeHelper, so a null here ends that callback.
     */
    private UpgradeHelper mUpgradeHelper;

    public static UpgradeHelper getUpgradeHelper(SettingBasicFragment settingBasicFragment) {
        return settingBasicFragment.mUpgradeHelper;
    }

    public static void onAppVersionClicked(SettingBasicFragment settingBasicFragment) {
        settingBasicFragment.handleAppVersionClick();
    }

    public static void refreshClearCacheSummary(SettingBasicFragment settingBasicFragment, Preference preference) {
        settingBasicFragment.updatePreferenceClearCacheSummary(preference);
    }

    private void handleAppVersionClick() {
        // Nothing is started for a missing or finishing activity, because the helper and the
        // service both need a live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        this.mUpgradeHelper = new UpgradeHelper(getActivity());
        // The listener is attached before the service is started at the end of this method.
        this.mUpgradeHelper.setListener(new UpgradeListener() {
            @Override
            public void onSuccess(final UpgradeInfo upgradeInfo) {
                Logger.info("LoadUpgradeInfoCallback()# onSuccess()# upgradeInfo: %s", upgradeInfo);
                if (SettingBasicFragment.this.getActivity() != null) {
                    // Wrapping the work in runOnUiThread means the toast and the upgrade check run
                    // on the main thread, whatever thread delivers onSuccess.
                    SettingBasicFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result or a version code of zero or less, such as 0, counts
                            // as invalid. It gets a toast instead of a check.
                            if (upgradeInfo == null || upgradeInfo.getVersionCode() <= 0) {
                                Toast.makeText(SettingBasicFragment.this.getActivity(), SettingBasicFragment.this.getString(R.string.setting_activity_msg_upgrade_info_is_invalid), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The field is read again here instead of being captured. If onDestroy
                            // has already cleared it, the check is skipped.
                            UpgradeHelper upgradeHelper = SettingBasicFragment.getUpgradeHelper(SettingBasicFragment.this);
                            if (upgradeHelper == null) {
                                return;
                            }
                            Logger.info("checkVersion()#");
                            // The VersionCheckCallback is set on the shared manager before
                            // checkUpgrade runs, so it is already in place for that check.
                            UpgradeConfigManager.getInstance(upgradeHelper.context).listener = new VersionCheckCallback(upgradeHelper);
                            UpgradeConfigManager.getInstance(upgradeHelper.context).checkUpgrade(upgradeInfo);
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception exc) {
                Logger.error(exc, "ERROR! LoadUpgradeInfoCallback()# onFail()# %s", exc.getMessage());
                // The view is required because the snackbar below needs one to attach to.
                if (SettingBasicFragment.this.getActivity() == null || SettingBasicFragment.this.getView() == null) {
                    return;
                }
                SettingBasicFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a network present the failure is blamed on the server. Without one,
                        // an indefinite snackbar offers a way to the Wi-Fi settings.
                        if (NetworkUtils.isNetworkConnected(SettingBasicFragment.this.getActivity())) {
                            Toast.makeText(SettingBasicFragment.this.getActivity(), SettingBasicFragment.this.getString(R.string.setting_activity_msg_server_is_not_responding), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // No network: offer a shortcut to the Wi-Fi settings
                        Snackbar snackbar = Snackbar.make(SettingBasicFragment.this.getView(), R.string.setting_activity_msg_network_not_connected, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(R.string.setting_activity_go_setup, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the system Wi-Fi settings action string directly.
                                SettingBasicFragment.this.getActivity().startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                            }
                        });
                        // LENGTH_INDEFINITE keeps the bar until it is dismissed or replaced.
                        snackbar.show();
                    }
                });
            }
        });
        getActivity().startService(new Intent(getActivity(), UpgradeInfoIntentService.class));
    }

    private void updatePreferenceClearCacheSummary(@NonNull Preference preference) {
        if (getActivity() == null) {
            return;
        }
        Context activity = getActivity();
        // The summary is the internal cache size plus the external cache size when storage reads
        // "mounted". For example, 1,048,576 plus 524,288 bytes gives 1,572,864 to format.
        long c = IoUtils.getDirSize(activity.getCacheDir());
        if (Environment.getExternalStorageState().equals("mounted")) {
            c += IoUtils.getDirSize(activity.getExternalCacheDir());
        }
        preference.setSummary(SizeUtils.formatBytes(c));
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_setting_basic, rootKey);
        ListPreference nightModePreference = (ListPreference) findPreference("key_night_mode");
        if (nightModePreference != null) {
            // Shows the label of the stored value, not the raw value.
            nightModePreference.setSummary(nightModePreference.getEntry());
        }
        ListPreference localePreference = (ListPreference) findPreference("key_app_locale");
        if (localePreference != null && getActivity() != null) {
            localePreference.setVisible(true);
            String[] languageNames = LocaleUtils.getLanguageNames(getActivity());
            int selectedIndex = LocaleUtils.getSelectedIndex();
            localePreference.setEntries(languageNames);
            localePreference.setEntryValues(LocaleConfig.ENTRY_VALUES);
            // Entry names and ENTRY_VALUES must be in the same order, and selectedIndex must fall
            // inside languageNames, or this lookup throws.
            localePreference.setSummary(languageNames[selectedIndex]);
        }
        ListPreference appModePreference = (ListPreference) findPreference("key_app_mode");
        if (appModePreference != null) {
            // App mode can only be chosen when LanguageTags has more than one tag.
            appModePreference.setVisible(LanguageTags.tags.length > 1);
        }
        Preference appVersionPreference = findPreference("key_app_version");
        if (appVersionPreference != null && getActivity() != null) {
            appVersionPreference.setSummary(getString(R.string.setting_activity_app_version, AppInfoState.getVersionName(getActivity())));
            appVersionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    Logger.info("onPreferenceClick()#");
                    SettingBasicFragment.onAppVersionClicked(SettingBasicFragment.this);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
        final Preference clearCachePreference = findPreference("key_clear_cache");
        if (clearCachePreference != null) {
            // The size is worked out once at creation and again after each clear.
            updatePreferenceClearCacheSummary(clearCachePreference);
            clearCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    if (SettingBasicFragment.this.getActivity() != null) {
                        Context activity = SettingBasicFragment.this.getActivity();
                        // Both cache directories are deleted first, so the refreshed summary shows
                        // what is left.
                        IoUtils.deleteDir(activity.getCacheDir());
                        if (Environment.getExternalStorageState().equals("mounted")) {
                            IoUtils.deleteDir(activity.getExternalCacheDir());
                        }
                        // Goes through the static helper to recompute the summary for this same
                        // preference.
                        SettingBasicFragment.refreshClearCacheSummary(SettingBasicFragment.this, clearCachePreference);
                        Toast.makeText(SettingBasicFragment.this.getActivity(), SettingBasicFragment.this.getString(R.string.setting_activity_clear_cache_has_been_completed), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy()#");
        UpgradeHelper upgradeHelper = this.mUpgradeHelper;
        if (upgradeHelper != null) {
            // The listener is cleared, then the helper is reset and dropped. A success callback
            // still queued for the UI thread then stops at its null check.
            upgradeHelper.setListener(null);
            this.mUpgradeHelper.reset(true);
            this.mUpgradeHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.info("onPause()#");
        super.onPause();
        // Unregistering in onPause, paired with registering in onResume, means preference changes
        // are only acted on while the fragment is resumed.
        if (getPreferenceManager().getSharedPreferences() != null) {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        Logger.info("onResume()#");
        super.onResume();
        if (getPreferenceManager().getSharedPreferences() != null) {
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change that arrives while the activity is missing or finishing is ignored, since each
        // branch touches the activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if ("key_app_locale".equals(key)) {
            String localeValue = sharedPreferences.getString(key, null);
            // A missing or empty value clears the locale override. Any other value is parsed into
            // a locale.
            if (TextUtils.isEmpty(localeValue)) {
                LocaleUtils.overrideLocale = null;
            } else {
                LocaleUtils.overrideLocale = app.util.LocaleUtils.parseLocale(localeValue);
            }
            // After the locale is applied to the application context, the cached config and the
            // static AppConfigManager instance are cleared. This activity is recreated and
            // ACTION_RECREATE is broadcast to the other screens.
            LocaleUtils.wrapContext(getActivity().getApplicationContext());
            AppConfigManager appConfig = AppConfigManager.getInstance(getActivity());
            appConfig.config = null;
            AppConfigManager.instance = null;
            getActivity().recreate();
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(BaseActivity.ACTION_RECREATE));
        } else if ("key_app_mode".equals(key)) {
            // The app mode tag is only saved, with no recreate.
            LanguageTags.savedTag = sharedPreferences.getString(key, null);
        } else if (!"key_night_mode".equals(key)) {
        } else {
            // A missing value becomes -1, which is AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM. A
            // non-numeric stored value would make parseInt throw. Keys other than the three
            // handled here are ignored.
            AppCompatDelegate.setDefaultNightMode(Integer.parseInt(sharedPreferences.getString(key, String.valueOf(-1))));
            // The flag is reset before the recreate and the ACTION_RECREATE broadcast.
            BaseActivity.isSystemConfigurationChanged = false;
            getActivity().recreate();
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(BaseActivity.ACTION_RECREATE));
        }
    }
}
