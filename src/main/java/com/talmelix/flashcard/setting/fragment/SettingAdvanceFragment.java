/*
 * Builds the advanced settings page from an XML preference screen and attaches click handlers to
 * its entries. These are an admin-mode switch guarded by a code derived from an MD5 digest, an
 * ad-provider entry that advances AdManager, an AppLovin debugger launcher, and user ID and
 * use-day summaries with a use-days editor. The summaries are read from PrefsUtils,
 * AppConfigManager and CheckInManager when the screen is built, and again after each edit that
 * changes them. While the fragment is resumed it also listens for shared preference changes and
 * passes shake detector and tour guide settings on to other code.
 */
package com.talmelix.flashcard.setting.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.checkin.CheckInManager;

import app.util.AppInfoState;
import app.util.PrefsUtils;

import shake.ShakeDetector;

import com.applovin.sdk.AppLovinSdk;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

import ads.mediation.AdManager;
import config.AppConfigManager;
import log.Logger;

/**
 * The fragment is its own shared preference listener. onResume and onPause limit that listening to
 * the time the fragment is resumed.
 */
public class SettingAdvanceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The admin code is the last four hex digits (lower case) of the MD5 digest of the auth seed.
     */
    @Nullable
    private String getAdminAuth() {
        String adminAuth;
        // A null result never equals the typed text, because String.equals(null) is false. The
        // admin check therefore fails when there is no live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        String auth = String.valueOf(AppInfoState.getAuthSeed(getActivity()));
        try {
            // getBytes uses the platform default charset. The digest is always 16 bytes, which
            // gives 32 hex characters below.
            byte[] sign = MessageDigest.getInstance("MD5").digest(auth.getBytes());
            StringBuilder sb = new StringBuilder(sign.length * 2);
            for (byte b : sign) {
                // Masking with 255 turns the signed byte into the range 0 to 255. For example,
                // byte -1 is printed as FF and not as a negative number.
                sb.append(String.format("%02X", Integer.valueOf(b & 255)));
            }
            adminAuth = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            adminAuth = null;
        }
        if (adminAuth == null) {
            return null;
        }
        // From the 32-character hex string this keeps characters 28 to 31. For example, a digest
        // ending in "A1B2" gives "a1b2".
        return adminAuth.substring(adminAuth.length() - 4).toLowerCase();
    }

    /**
     * Sets the summary to the selected provider name. Taking the stored index modulo the list
     * length keeps a stale index inside the array: index 5 with 3 providers selects entry 2. An
     * empty list shows an empty summary.
     */
    private void updatePreferenceAdProvider(Preference preference) {
        String value;
        if (getActivity() == null || preference == null) {
            return;
        }
        int index = PrefsUtils.getInt(getActivity(), "key_ad_providers_index", 0);
        if (AppConfigManager.getInstance(getActivity()).ad_providers.length == 0) {
            value = "";
        } else {
            value = AppConfigManager.getInstance(getActivity()).ad_providers[index % AppConfigManager.getInstance(getActivity()).ad_providers.length];
        }
        preference.setSummary(value);
    }

    private void updatePreferenceUseDays(Preference preference) {
        if (getActivity() == null || preference == null) {
            return;
        }
        preference.setSummary(String.valueOf(CheckInManager.getUseDays(getActivity())));
    }

    /**
     * UseDaysDialogListener calls this static bridge to reach the private refresh after it stores
     * a new day count.
     */
    public static void updateUseDaysSummary(SettingAdvanceFragment fragment, Preference preference) {
        fragment.updatePreferenceUseDays(preference);
    }

    private void updatePreferenceUserId(Preference preference) {
        if (getActivity() == null || preference == null) {
            return;
        }
        preference.setSummary(String.valueOf(CheckInManager.getUserId(getActivity())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML screen has to be inflated first, because every findPreference call below looks
        // up keys inside it.
        setPreferencesFromResource(R.xml.preferences_setting_advance, rootKey);
        final SwitchPreferenceCompat administrationMode = (SwitchPreferenceCompat) findPreference("key_administration_mode");
        if (administrationMode != null) {
            administrationMode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull final Preference preference) {
                    // If isChecked() is true here, the switch is on after the tap. Only that case
                    // opens the code dialog. Turning the switch off skips the dialog and goes
                    // straight to the reset below.
                    if (SettingAdvanceFragment.this.getActivity() != null && administrationMode.isChecked()) {
                        final EditText input = new EditText(SettingAdvanceFragment.this.getActivity());
                        input.setSingleLine();
                        // Text input shown as a password
                        input.setInputType(129);
                        input.setHint(R.string.setting_activity_administration_mode_hint);
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingAdvanceFragment.this.getActivity());
                        builder.setView(input).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Surrounding spaces are trimmed, so " a1b2 " still matches.
                                String password = input.getText().toString().trim();
                                String adminAuth = SettingAdvanceFragment.this.getAdminAuth();
                                if (password.equals(adminAuth)) {
                                    // The switch was turned off right after the dialog opened, so
                                    // a matching code has to turn it back on here.
                                    if (!administrationMode.isChecked()) {
                                        administrationMode.setChecked(true);
                                    }
                                    // The flag is written only when the stored value is still
                                    // false, so an existing true is not written again.
                                    if (preference.getSharedPreferences() != null && !preference.getSharedPreferences().getBoolean("key_administration_mode", false)) {
                                        PrefsUtils.putBoolean(SettingAdvanceFragment.this.getActivity(), "key_administration_mode", Boolean.TRUE);
                                        return;
                                    }
                                    return;
                                }
                                // With a wrong code the switch stays off, because the reset below
                                // has already run.
                                Toast.makeText(SettingAdvanceFragment.this.getActivity(), SettingAdvanceFragment.this.getString(R.string.setting_activity_administration_mode_msg), Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                    }
                    // This runs as soon as the dialog is shown, not after it closes, because
                    // show() does not block. The switch goes back off at once, and only the OK
                    // handler with a matching code turns it on again.
                    if (administrationMode.isChecked()) {
                        administrationMode.setChecked(false);
                    }
                    // This keeps the stored flag false until a valid code is entered.
                    if (preference.getSharedPreferences() != null && preference.getSharedPreferences().getBoolean("key_administration_mode", false)) {
                        PrefsUtils.putBoolean(SettingAdvanceFragment.this.getActivity(), "key_administration_mode", Boolean.FALSE);
                        return true;
                    }
                    return true;
                }
            });
        }
        final Preference prefAdProvider = findPreference("key_ad_provider");
        // The summary is filled before any click, so the current provider shows as soon as the
        // screen opens.
        updatePreferenceAdProvider(prefAdProvider);
        if (prefAdProvider != null) {
            prefAdProvider.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    // With an empty provider list the click does nothing. The modulo below would
                    // divide by zero.
                    if (AppConfigManager.getInstance(SettingAdvanceFragment.this.getActivity()).ad_providers.length > 0) {
                        int index = PrefsUtils.getInt(SettingAdvanceFragment.this.getActivity(), "key_ad_providers_index", 0);
                        String adProvider = AppConfigManager.getInstance(SettingAdvanceFragment.this.getActivity()).ad_providers[index % AppConfigManager.getInstance(SettingAdvanceFragment.this.getActivity()).ad_providers.length];
                        AdManager.getInstance().nextAdProvider(SettingAdvanceFragment.this.getActivity(), adProvider);
                        // The summary is read again after nextAdProvider, so any index change made
                        // by that call appears on screen.
                        SettingAdvanceFragment.this.updatePreferenceAdProvider(prefAdProvider);
                        return true;
                    }
                    return true;
                }
            });
        }
        Preference prefAdProviderApplovin = findPreference("key_ad_provider_applovin");
        if (prefAdProviderApplovin != null) {
            prefAdProviderApplovin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    if (SettingAdvanceFragment.this.getActivity() != null) {
                        // Opens the AppLovin SDK mediation debugger for the current activity.
                        AppLovinSdk.getInstance(SettingAdvanceFragment.this.getActivity()).showMediationDebugger();
                        return true;
                    }
                    return true;
                }
            });
        }
        Preference prefUserUserId = findPreference("key_user_user_id");
        // Both summaries show CheckInManager values at build time. Only the use-days entry is
        // editable, through UseDaysClickListener.
        updatePreferenceUserId(prefUserUserId);
        Preference prefUseDays = findPreference("key_user_use_days");
        updatePreferenceUseDays(prefUseDays);
        if (prefUseDays != null) {
            prefUseDays.setOnPreferenceClickListener(new UseDaysClickListener(this, prefUseDays));
        }
    }

    @Override
    public void onDestroyView() {
        Logger.log("onDestroyView()#");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.log("onPause()#");
        super.onPause();
        if (getPreferenceManager().getSharedPreferences() != null) {
            // This is paired with the registration in onResume, so preference changes made while
            // the fragment is paused do not reach this listener.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        Logger.log("onResume()#");
        super.onResume();
        if (getPreferenceManager().getSharedPreferences() != null) {
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes that arrive while the activity is finishing or detached are ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if ("key_enable_shake_detector".equals(key)) {
            // The default is true, so a missing key counts as the detector being on and starts it.
            if (sharedPreferences.getBoolean(key, true)) {
                SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
                ShakeDetector.instance.start(sensorManager);
                return;
            }
            ShakeDetector.instance.stop();
        } else if ("key_shake_detector_sensitivity".equals(key)) {
            String value = getString(R.string.shake_detection_sensitivity_default_value);
            // The stored string is parsed as an int, with the resource default used when the key
            // is missing. A stored value that is not an integer throws NumberFormatException.
            int sensitivity = Integer.parseInt(sharedPreferences.getString(key, value));
            ShakeDetector.instance.sensitivity = sensitivity;
        } else if ("key_show_tour_guide".equals(key)) {
            // Any change to this key, on or off, writes an empty string set through PrefsUtils.
            PrefsUtils.putStringSet(getContext(), new HashSet<>());
        }
    }
}
