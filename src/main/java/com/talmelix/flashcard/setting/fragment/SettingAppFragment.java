/*
 * Builds the app's settings screen from a preference XML and attaches click handlers that open
 * system notification settings, broadcast a clear-log request, pick a gallery start date, reset
 * text-to-speech rate and pitch, and launch the system ringtone picker. The picked ringtone comes
 * back through onActivityResult and is stored as a string preference, and the summary text is
 * derived from whether that value is null, empty or a URI. The change listener is registered in
 * onResume and removed in onPause, so reminder, boot-review and memory-curve edits made while the
 * screen is visible become local broadcasts. A TextToSpeech engine created during setup fills the
 * secondary voice list once it initialises, and onDestroy shuts it down.
 */
package com.talmelix.flashcard.setting.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import app.util.AppInfoState;
import app.util.AppSettings;
import app.util.DateUtils;
import app.util.PrefsUtils;

import com.talmelix.flashcard.maker.memory.reminder.R;

import log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SettingAppFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Public channel id that updatePreferenceReminderNotificationSummary checks to report whether
     * reminder notifications are enabled.
     */
    public static final String REMINDER_NOTIFICATION_CHANNEL_ID = "reminder_notification_channel_id";
    /**
     * Matches the ringtone picker launched in onPreferenceTreeClick to its result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ALERT_RINGTONE = 111;

    /**
     * Created only on API 23+ in onCreatePreferences; null before that, after a failed init and
     * after onDestroy.
     */
    private TextToSpeech mTextToSpeech;
    /**
     * Kept so updatePreferenceEnableReminderSummary does not open a second reminder dialog while
     * one is still showing.
     */
    private AlertDialog mAlertDialogReminder;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results that carry the ringtone request code and non-null data; every other
        // result goes to super.
        if (requestCode == REQUEST_CODE_ALERT_RINGTONE && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                // The stored value has three forms: a picked URI string, an empty string for the
                // default notification sound, or null when no URI was picked, such as the silent
                // entry.
                if (!Settings.System.DEFAULT_NOTIFICATION_URI.equals(uri)) {
                    PrefsUtils.putString(getActivity(), "key_ringtone_value", uri.toString());
                } else {
                    PrefsUtils.putString(getActivity(), "key_ringtone_value", "");
                }
            } else {
                PrefsUtils.putString(getActivity(), "key_ringtone_value", null);
            }

            // Refreshes the summary now, because onResume does not refresh the ringtone summary.
            updatePreferenceRingtoneSummary();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_setting_app, rootKey);

        Preference preference = findPreference("key_reminder_notification");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    if (getActivity() != null) {
                        // Checks getActivity first because the fragment may be detached when the
                        // click arrives.
                        AppSettings.openNotificationSettings(getActivity());
                    }

                    // Returning true marks the click as handled, so no further default handling
                    // runs.
                    return true;
                }
            });
        }

        preference = findPreference("key_clear_log");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    if (getActivity() != null) {
                        // The clearing is left to whatever receives this local broadcast; the
                        // toast appears right after sending, not after the clearing is confirmed.
                        LocalBroadcastManager.getInstance(getActivity())
                                .sendBroadcast(new Intent("action_clear_log"));

                        Toast.makeText(getActivity(), getString(R.string.setting_activity_clear_log_has_been_completed),
                                Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
            });
        }

        preference = findPreference("key_load_gallery_since_date");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    // Passes the preference so the dialog can set its summary directly once a date
                    // is chosen.
                    DialogFragment newFragment = new DatePickerFragment(preference);
                    newFragment.show(getChildFragmentManager(), "datePicker");

                    return true;
                }
            });
        }

        // Sets the ringtone summary once at creation; later updates come from onActivityResult.
        updatePreferenceRingtoneSummary();

        preference = findPreference("key_tts_reset");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    if (getActivity() == null) {
                        return true;
                    }

                    // Both defaults come from the system's secure TTS settings, with 100 used when
                    // a value is unset.
                    int rate = android.provider.Settings.Secure.getInt(getActivity().getContentResolver(),
                            android.provider.Settings.Secure.TTS_DEFAULT_RATE, 100);
                    int pitch = android.provider.Settings.Secure.getInt(getActivity().getContentResolver(),
                            android.provider.Settings.Secure.TTS_DEFAULT_PITCH, 100);

                    SwitchPreference switchPreference = findPreference("key_tts_enable_secondary");
                    // Resets only the groups whose switch is on; the secondary group also clears
                    // its voice choice to null.
                    if (switchPreference != null && switchPreference.isChecked()) {
                        ListPreference listPreference = findPreference("key_tts_secondary_voice");
                        if (listPreference != null) {
                            listPreference.setValue(null);
                        }

                        SeekBarPreference seekBarPreference = findPreference("key_tts_secondary_rate");
                        if (seekBarPreference != null) {
                            seekBarPreference.setValue(rate);
                        }

                        seekBarPreference = findPreference("key_tts_secondary_pitch");
                        if (seekBarPreference != null) {
                            seekBarPreference.setValue(pitch);
                        }
                    }

                    // The special group has no voice list, so only its rate and pitch are reset.
                    switchPreference = findPreference("key_tts_enable_special");
                    if (switchPreference != null && switchPreference.isChecked()) {
                        SeekBarPreference seekBarPreference = findPreference("key_tts_special_rate");
                        if (seekBarPreference != null) {
                            seekBarPreference.setValue(rate);
                        }

                        seekBarPreference = findPreference("key_tts_special_pitch");
                        if (seekBarPreference != null) {
                            seekBarPreference.setValue(pitch);
                        }
                    }

                    return true;
                }
            });
        }

        // The TTS category is shown only after the engine initialises. The voice list stays hidden
        // here until onInit has filled its entries.
        PreferenceCategory preferenceCategory = findPreference("key_tts");
        ListPreference listSecondary = findPreference("key_tts_secondary_voice");
        if (listSecondary != null && getActivity() != null) {
            listSecondary.setVisible(false);
            // Below API 23 no engine is created, so the secondary voice list stays hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTextToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // Also requires the field to be non-null, so a callback that arrives after
                        // onDestroy has cleared the engine does nothing.
                        if (status == TextToSpeech.SUCCESS && getTextToSpeech(SettingAppFragment.this) != null) {
                            if (preferenceCategory != null) {
                                preferenceCategory.setVisible(true);
                            }

                            List<String> list = new ArrayList<>();
                            // Any exception while reading voices, including a null voice set, is
                            // caught, and the list keeps the names gathered so far, possibly none.
                            try {
                                for (Voice voice : getTextToSpeech(SettingAppFragment.this).getVoices()) {
                                    list.add(voice.getName());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String[] mVoices = list.toArray(new String[list.size()]);
                            // Sorted by name; entries and values are the same array, so the stored
                            // preference value is the voice name itself.
                            Arrays.sort(mVoices, new StringComparator());
                            listSecondary.setEntries(mVoices);
                            listSecondary.setEntryValues(mVoices);
                            listSecondary.setVisible(true);
                        } else {
                            Logger.error("Error! TextToSpeech# onInit(): status: %s", status);
                            // Clearing the field lets later checks treat the engine as
                            // unavailable.
                            clearTextToSpeech(SettingAppFragment.this);

                            if (preferenceCategory != null) {
                                preferenceCategory.setVisible(false);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Shutting down releases the engine, and nulling the field makes a late onInit take no
        // action.
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.logMessage("onPause()#");
        super.onPause();

        // Pairs with the registration in onResume, so no change callbacks arrive while the screen
        // is paused.
        if (getPreferenceManager().getSharedPreferences() != null) {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(@NonNull Preference preference) {
        if (preference.getKey().equals("key_ringtone")) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // Offers notification sounds plus default and silent entries, with the default entry
            // mapped to the system default notification URI.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

            // Preselects the current choice in the picker so the user sees what is stored.
            String uriString = PrefsUtils.getString(getActivity(), "key_ringtone_value", null);
            if (uriString != null) {
                // Preselect the stored ringtone; an empty value stands for the default one
                Uri existingUri = (uriString.length() == 0) ?
                        Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(uriString);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
            } else {
                // A null existing URI marks the silent entry as the current choice.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            }

            // The picked ringtone arrives in onActivityResult under this request code.
            startActivityForResult(intent, REQUEST_CODE_ALERT_RINGTONE);
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Shows the reminder window start time as the summary and, once the window is more than
     * fifteen minutes old, asks the user to re-enable the reminder.
     */
    private void updatePreferenceEnableReminderSummary() {
        Preference preference = findPreference("key_enable_reminder");
        if (preference != null && getActivity() != null && !getActivity().isFinishing()) {
            PrefsUtils.getLong(getActivity(), "key_reminder_set_millis");
            long reminderWindowMillis = PrefsUtils.getLong(getActivity(), "key_window_start_millis");
            // A stored value of 0 means no window is set, so the summary is cleared.
            preference.setSummary(reminderWindowMillis == 0 ? null : DateUtils.formatTime(reminderWindowMillis));

            // Reminder window started more than 15 minutes ago
            if ((mAlertDialogReminder == null || !mAlertDialogReminder.isShowing()) && reminderWindowMillis > 0 &&
                    System.currentTimeMillis() - reminderWindowMillis > 900000L) {
                // Example: window start T and now T plus 16 minutes gives 960000 ms, which is over
                // 900000, so the dialog opens if none is visible.
                PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                // True only on API 23+ when the app is not exempt from battery optimisation; it
                // chooses both the message and what OK opens.
                boolean requestPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName());

                // Not cancelable, so the user must press OK or No to dismiss it.
                mAlertDialogReminder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.setting_activity_review_reset_reminder_title)
                        .setMessage(requestPermission ? R.string.setting_activity_review_reset_reminder_msg_0 :
                                R.string.setting_activity_review_reset_reminder_msg_1)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    // OK first broadcasts a reminder re-enable, then opens either
                                    // the battery-exemption request or the app details screen.
                                    LocalBroadcastManager.getInstance(getActivity())
                                            .sendBroadcast(new Intent("action_reminder").addCategory("category_enable_reminder"));

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestPermission) {
                                        AppSettings.requestIgnoreBatteryOptimizations(getActivity());
                                    } else {
                                        AppSettings.openAppDetailsSettings(getActivity());
                                    }
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        }
    }

    /**
     * A stored timestamp of 0 means no gallery date has been chosen, so the summary is cleared.
     */
    private void updatePreferenceGalleryDateSummary() {
        Preference preference = findPreference("key_load_gallery_since_date");
        if (preference != null && getActivity() != null && !getActivity().isFinishing()) {
            long timeInMillis = PrefsUtils.getLong(getActivity(), "key_gallery_timestamp");
            preference.setSummary(timeInMillis == 0 ? null : DateUtils.formatDate(timeInMillis));
        }
    }

    /**
     * Called from each onResume, so the summary updates after the user returns from the system
     * notification settings.
     */
    private void updatePreferenceReminderNotificationSummary() {
        Preference preference = findPreference("key_reminder_notification");
        if (preference != null && getActivity() != null && !getActivity().isFinishing()) {
            preference.setSummary(AppInfoState.isNotificationChannelEnabled(getActivity(), REMINDER_NOTIFICATION_CHANNEL_ID) ?
                    R.string.setting_activity_review_reminder_notification_enabled :
                    R.string.setting_activity_review_reminder_notification_disabled);
        }
    }

    /**
     * Reads the stored ringtone string and maps it to one of three summary texts.
     */
    private void updatePreferenceRingtoneSummary() {
        Preference preference = findPreference("key_ringtone");
        if (preference != null && getActivity() != null && !getActivity().isFinishing()) {
            String uriString = PrefsUtils.getString(getActivity(), "key_ringtone_value", null);
            // Null shows "none", an empty string (or the default notification URI string) shows
            // "default", and any other string shows "enabled".
            preference.setSummary(uriString != null ? uriString.isEmpty() || (Settings.System.DEFAULT_NOTIFICATION_URI)
                    .toString().equals(uriString) ? R.string.setting_activity_review_ringtone_summary_default :
                    R.string.setting_activity_review_ringtone_summary_enabled :
                    R.string.setting_activity_review_ringtone_summary_none);
        }
    }

    @Override
    public void onResume() {
        Logger.logMessage("onResume()#");
        super.onResume();

        if (getPreferenceManager().getSharedPreferences() != null) {
            // Registers before refreshing the summaries, so changes that happen after the refresh
            // are still caught.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        // Besides setting the summary, this call may open the reminder dialog.
        updatePreferenceEnableReminderSummary();
        updatePreferenceReminderNotificationSummary();
        updatePreferenceGalleryDateSummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Both keys send the same reminder broadcast, with the category chosen from the enable
            // flag, which counts as true when missing.
            if ("key_enable_reminder".equals(key) || "key_reminder_interval".equals(key)) {
                LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent("action_reminder")
                                .addCategory(sharedPreferences.getBoolean("key_enable_reminder", true) ?
                                        "category_enable_reminder" : "category_disable_reminder"));
            } else if ("key_enable_boot_review".equals(key)) {
                // The boot-review category follows this key's own boolean, which counts as true
                // when missing.
                LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent("action_reminder")
                                .addCategory(sharedPreferences.getBoolean(key, true) ?
                                        "category_enable_boot_review" : "category_disable_boot_review"));
            } else if ("key_memory_curve".equals(key)) {
                // The memory-curve broadcast carries no extras; receivers must read the new value
                // themselves.
                LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent("action_memory_curve"));
            } else if ("key_reminder_set_millis".equals(key)) {
                // Ignored
            } else if ("key_window_start_millis".equals(key)) {
                // A new window start time refreshes the summary and can trigger the reminder
                // dialog.
                updatePreferenceEnableReminderSummary();
            }
        }
    }

    /**
     * Date picker dialog that saves the chosen day as the gallery timestamp in milliseconds.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private final Preference mPreferenceGalleryDate;

        /**
         * The no-argument constructor leaves the preference null, so onDateSet then falls back to
         * updating a parent SettingAppFragment.
         */
        public DatePickerFragment() {
            this(null);
        }

        public DatePickerFragment(Preference preferenceGalleryDate) {
            mPreferenceGalleryDate = preferenceGalleryDate;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            // With nothing stored the timestamp is 0, so the picker opens on the epoch date in the
            // device's time zone.
            calendar.setTimeInMillis(PrefsUtils.getLong(getActivity(), "key_gallery_timestamp"));

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only the date fields are replaced, so the saved timestamp keeps the current time of
            // day.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);

            long timeInMillis = c.getTimeInMillis();
            PrefsUtils.putLong(getActivity(), "key_gallery_timestamp", timeInMillis);
            // Updates the held preference directly when present; otherwise it asks a parent
            // SettingAppFragment to refresh from the stored value.
            if (mPreferenceGalleryDate != null) {
                mPreferenceGalleryDate.setSummary(timeInMillis == 0 ? null : DateUtils.formatDate(timeInMillis));
            } else if (getParentFragment() instanceof SettingAppFragment) {
                ((SettingAppFragment) getParentFragment()).updatePreferenceGalleryDateSummary();
            }
        }
    }

    /**
     * Gives the anonymous init listener access to the fragment's engine field, both to read it and
     * to clear it.
     */
    public static TextToSpeech getTextToSpeech(SettingAppFragment settingAppFragment) {
        return settingAppFragment.mTextToSpeech;
    }

    public static void clearTextToSpeech(SettingAppFragment settingAppFragment) {
        settingAppFragment.mTextToSpeech = null;
    }
}
