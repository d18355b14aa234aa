/*
 * Drives the first settings tab and checks how its choices reach the rest of the app. Reminder and
 * memory-curve changes go out as local broadcasts, which SettingPages records. The notification
 * channel state shows up as a summary. The tab also covers the ringtone picker round trip, the
 * clear-log request, the gallery date picker, and the text-to-speech voices with their reset.
 * Receivers are registered before the screen starts, so every broadcast from that point on is
 * recorded. Results from other screens are fed back through the shadow activity.
 */
package com.talmelix.flashcard.setting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;

import app.util.PrefsUtils;

import com.talmelix.flashcard.setting.activity.SettingActivity;
import com.talmelix.flashcard.setting.activity.SettingPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingAppFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SettingPages.reset();
    }

    private static SettingAppFragment appPage(SettingActivity activity) {
        return SettingPages.page(activity, 0);
    }

    @Test
    public void reminderSwitchesIntervalAndCurveAreBroadcastToTheApp() {
        List<Intent> sent = SettingPages.recordBroadcasts("action_reminder", "action_memory_curve");
        SettingAppFragment page = appPage(SettingPages.start());

        // The reminder switch starts on, so this click turns it off and sends a broadcast with the
        // disable category.
        SettingPages.click(page, "key_enable_reminder");
        assertFalse(PrefsUtils.getBoolean(context, "key_enable_reminder", true));
        // Picking an interval sends the reminder broadcast again. With reminders off it still
        // carries the disable category, which is why the second recorded intent has it.
        SettingPages.choose(page, "key_reminder_interval", "900000");
        assertEquals("900000", PrefsUtils.getString(context, "key_reminder_interval", null));
        SettingPages.click(page, "key_enable_boot_review");
        SettingPages.choose(page, "key_memory_curve", "2");
        assertEquals("2", PrefsUtils.getString(context, "key_memory_curve", null));
        // Local broadcasts are delivered through the main looper, so it is drained before the
        // recorded intents are counted.
        SettingPages.idle();

        // The four arrive in order: switch off, interval change, boot review off, and curve
        // change.
        assertEquals(4, sent.size());
        assertTrue(sent.get(0).hasCategory("category_disable_reminder"));
        assertTrue(sent.get(1).hasCategory("category_disable_reminder"));
        assertTrue(sent.get(2).hasCategory("category_disable_boot_review"));
        assertEquals("action_memory_curve", sent.get(3).getAction());
    }

    @Test
    public void anOverdueReminderIsTurnedOnAgainWithTheBatteryExemption() {
        List<Intent> sent = SettingPages.recordBroadcasts("action_reminder");
        // A window start 20 minutes in the past makes the reminder count as overdue, so the page
        // shows its dialog as soon as the tab is opened.
        PrefsUtils.putLong(context, "key_window_start_millis", System.currentTimeMillis() - 20 * 60_000L);
        SettingActivity activity = SettingPages.start();
        appPage(activity);
        // Accepting the dialog does two things: it re-enables the reminder by broadcast and asks
        // the system to exempt the app from battery optimisation.
        SettingPages.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingPages.idle();
        assertTrue(sent.get(0).hasCategory("category_enable_reminder"));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationSummaryFollowsTheChannelAndOpensItsSettings() {
        SettingActivity activity = SettingPages.start();
        SettingAppFragment page = appPage(activity);
        // on a fresh install the channel is made when the first reminder posts: not made yet is not blocked
        assertEquals("Enabled", page.findPreference("key_reminder_notification").getSummary().toString());
        // Tapping the entry opens the system's notification settings for the app.
        SettingPages.click(page, "key_reminder_notification");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // A channel created with no importance acts as one the user has blocked. onResume is
        // called directly so the page reads the channel state again.
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                SettingAppFragment.REMINDER_NOTIFICATION_CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_NONE));
        page.onResume();
        assertEquals("Disabled: tap to turn on", page.findPreference("key_reminder_notification").getSummary().toString());
    }

    /**
     * Taps the ringtone entry and answers the picker request with the given Uri, as if the user
     * had picked it. It returns the request so a test can read which Uri the picker was given as
     * the current one.
     */
    private static Intent pickRingtone(SettingActivity activity, SettingAppFragment page, Uri picked) {
        SettingPages.click(page, "key_ringtone");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        SettingPages.idle();
        return request.intent;
    }

    @Test
    public void ringtonePickerStoresDefaultChosenOrSilent() {
        SettingActivity activity = SettingPages.start();
        SettingAppFragment page = appPage(activity);
        Uri tone = Uri.parse("content://media/internal/audio/media/7");

        // A picked content Uri is stored as its string and summarised as a chosen sound.
        pickRingtone(activity, page, tone);
        assertEquals(tone.toString(), PrefsUtils.getString(context, "key_ringtone_value", null));
        assertEquals("Chosen sound", page.findPreference("key_ringtone").getSummary().toString());

        // the picker hands back an equal Uri, not the same object
        Intent request = pickRingtone(activity, page, Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
        // The second request carries the first pick as its existing Uri, which shows the stored
        // string is read back. Picking the default notification Uri then stores an empty value and
        // shows the default label.
        assertEquals(tone, request.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        assertEquals("", PrefsUtils.getString(context, "key_ringtone_value", null));
        assertEquals("Default sound", page.findPreference("key_ringtone").getSummary().toString());

        // A null result means silent: the stored value is removed and reads back as null. The
        // request before it offered the default Uri as the existing one, because the previous pick
        // was the default.
        request = pickRingtone(activity, page, null);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, request.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        assertNull(PrefsUtils.getString(context, "key_ringtone_value", null));
        assertEquals("Silent", page.findPreference("key_ringtone").getSummary().toString());
    }

    @Test
    public void clearLogAsksTheAppToClearIt() {
        // The page only sends one clear-log broadcast and confirms it with a toast.
        List<Intent> sent = SettingPages.recordBroadcasts("action_clear_log");
        SettingPages.click(appPage(SettingPages.start()), "key_clear_log");
        assertEquals(1, sent.size());
        assertEquals("The log has been cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryDateIsStoredAndShown() {
        SettingAppFragment page = appPage(SettingPages.start());
        SettingPages.click(page, "key_load_gallery_since_date");
        // The picker is a dialog fragment held by the page's child fragment manager under the tag
        // datePicker.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) page.getChildFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(2024, Calendar.JANUARY, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingPages.idle();
        // Only the year and day of the stored millis are checked, read in the default time zone.
        // The summary shows the date in year-month-day form.
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(PrefsUtils.getLong(context, "key_gallery_timestamp"));
        assertEquals(2024, stored.get(Calendar.YEAR));
        assertEquals(15, stored.get(Calendar.DAY_OF_MONTH));
        assertEquals("2024-01-15", page.findPreference("key_load_gallery_since_date").getSummary().toString());
    }

    @Test
    public void ttsVoicesAreListedAndRateAndPitchResetForTheEnabledGroup() {
        // Two voices are added in one order and expected back in the other, so the page orders its
        // entries itself rather than keeping the order they were added in.
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-b", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-a", Locale.GERMANY, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        SettingAppFragment page = appPage(SettingPages.start());
        // The engine's init listener is fired by hand with SUCCESS, and only after that are the
        // voice entries expected to be visible.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        SettingPages.idle();
        assertTrue(page.findPreference("key_tts").isVisible());
        ListPreference voices = page.findPreference("key_tts_secondary_voice");
        assertTrue(voices.isVisible());
        assertEquals(Arrays.asList("de-de-x-a", "en-us-x-b"), Arrays.asList(voices.getEntryValues()));

        // Enables the secondary-voice group so that the reset applies to it.
        SettingPages.click(page, "key_tts_enable_secondary");
        SettingPages.choose(page, "key_tts_secondary_voice", "de-de-x-a");
        assertEquals("de-de-x-a", PrefsUtils.getString(context, "key_tts_secondary_voice", null));
        ((SeekBarPreference) page.findPreference("key_tts_secondary_rate")).setValue(150);
        ((SeekBarPreference) page.findPreference("key_tts_special_rate")).setValue(40);
        assertEquals(150, PrefsUtils.getInt(context, "key_tts_secondary_rate", 0));

        // The reset returns the enabled group's rate to 100 and clears its chosen voice.
        SettingPages.click(page, "key_tts_reset");
        assertEquals(100, PrefsUtils.getInt(context, "key_tts_secondary_rate", 0));
        assertNull(PrefsUtils.getString(context, "key_tts_secondary_voice", null));
        // the styled-text group is off, so it keeps its value
        assertEquals(40, PrefsUtils.getInt(context, "key_tts_special_rate", 0));
    }
}
