/*
 * Snapshots the app's preference-backed settings, user counters and text-to-speech options so they
 * can be carried in an import or export. loadSettings reads every field through PrefsUtils, and
 * saveSettings writes each field back under the same key. saveSettings then notifies other
 * components through local broadcasts and reschedules the reminder. The two methods share only
 * these fields, so save writes whatever load or the field initializers last left there. Saving an
 * instance that was never loaded passes nulls and zeros for most keys.
 */
package com.talmelix.flashcard.import_export.model;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.PrefsUtils;

import com.talmelix.flashcard.maker.memory.reminder.R;

import reminder.notify.ReminderNotifier;

public class ImportExportSetup {

    /**
     * Kept as a string. loadSettings falls back to the text -1 when the key is absent.
     */
    private String night_mode;
    private boolean enable_boot_review;
    private boolean enable_reminder;
    private String reminder_interval;
    private boolean enable_keep_screen_on;
    private String memory_curve;
    private boolean enable_load_gallery;
    private long gallery_timestamp;
    private boolean show_guide_carousel;
    private boolean show_tour_guide;
    private boolean enable_shake_detector;
    private String shake_detector_sensitivity;
    /**
     * Read by getLong without an explicit fallback, so an absent key gives whatever
     * PrefsUtils.getLong returns by default. The same holds for gallery_timestamp.
     */
    private long userId;
    private int useDays;
    private int reviewCount;
    private int coinCount;
    /**
     * Kept as text, not parsed. An absent key loads as null, and that null is passed to putString
     * on save.
     */
    private String lastCheckInDateString;
    private String nextCheckInDateString;
    private boolean ttsEnableSecondary;
    private String ttsSecondaryVoice;
    /**
     * These initial values matter only for an instance that is saved without being loaded, because
     * loadSettings overwrites every field of the class.
     */
    private int ttsSecondaryRate = 100;
    private int ttsSecondaryPitch = 100;
    private boolean ttsEnableSpecial;
    private int ttsSpecialRate = 100;
    private int ttsSpecialPitch = 100;
    /**
     * Starts true here, but loadSettings falls back to false when the key is absent. A loaded
     * instance therefore holds false, not this value, unless the preference was stored as true.
     * ttsEnableAutoPlayReview behaves the same way.
     */
    private boolean ttsEnableAutoPlayDetail = true;
    private int ttsMaxPlayRoundDetail = 1;
    private boolean ttsFilterIncludeSpecialDetail;
    /**
     * Default regular expression for the detail text filter, the same text loadSettings uses as
     * its fallback. It matches a scheme such as http, https, ftp, file, mailto or content, then
     * :// and a run of URL characters that does not end on punctuation such as a comma or period.
     */
    private String ttsFilterExcludeRegDetail = "(https?|ftp|file|mailto|content)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
    private boolean ttsEnableAutoPlayReview = true;
    private int ttsMaxPlayRoundReview = 1;
    private boolean ttsFilterIncludeSpecialReview;
    private String ttsFilterExcludeRegReview = "(https?|ftp|file|mailto|content)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";


    /**
     * Reads every field from preferences, each with a fallback used when the key is absent. The
     * reminder interval, memory curve and shake sensitivity fall back to resource strings. The
     * general switches fall back to true and every tts switch to false. The user counters fall
     * back to 0, the check-in dates and secondary voice to null, the rates and pitches to 100, and
     * the play rounds to 1. It sends nothing and schedules nothing; only saveSettings does that.
     */
    public final void loadSettings(Context context) {
        {
            // night mode
            this.night_mode = PrefsUtils.getString(context,
                    "key_night_mode",
                    String.valueOf(-1));
            // enable boot review
            this.enable_boot_review = PrefsUtils.getBoolean(context,
                    "key_enable_boot_review", true);
            // enable reminder
            this.enable_reminder = PrefsUtils.getBoolean(context,
                    "key_enable_reminder", true);
            // reminder interval
            this.reminder_interval = PrefsUtils.getString(context,
                    "key_reminder_interval",
                    context.getString(R.string.reminder_interval_default_value));
            // enable keep screen on
            this.enable_keep_screen_on = PrefsUtils.getBoolean(context,
                    "key_enable_keep_screen_on", true);
            // memory curve
            this.memory_curve = PrefsUtils.getString(context,
                    "key_memory_curve",
                    context.getString(R.string.memory_curve_default_value));
            // enable load gallery
            {
                this.enable_load_gallery = PrefsUtils
                        .getBoolean(context, "key_enable_load_gallery", true);
            }
            // gallery timestamp
            this.gallery_timestamp = PrefsUtils.getLong(context,
                    "key_gallery_timestamp");
            // show guide carousel
            this.show_guide_carousel = PrefsUtils.getBoolean(context,
                    "key_show_guide_carousel", true);
            // show tour guide
            this.show_tour_guide = PrefsUtils.getBoolean(context,
                    "key_show_tour_guide", true);
            // enable shake detector
            this.enable_shake_detector =
                    PrefsUtils.getBoolean(context, "key_enable_shake_detector", true);
            // shake detector sensitivity
            this.shake_detector_sensitivity = PrefsUtils.getString(context,
                    "key_shake_detector_sensitivity",
                    context.getString(R.string.shake_detection_sensitivity_default_value));
        }

        {
            // user's id
            this.userId = PrefsUtils.getLong(context, "key_user_user_id");
            // user's use days
            this.useDays = PrefsUtils.getInt(context, "key_user_use_days", 0);
            // user's review count
            this.reviewCount = PrefsUtils.getInt(context, "key_user_review_count", 0);
            // user's coin count
            this.coinCount = PrefsUtils.getInt(context, "key_user_coin_count", 0);
            // last check in date
            this.lastCheckInDateString = PrefsUtils
                    .getString(context, "key_user_last_check_in_date_string", null);
            // next check in date
            this.nextCheckInDateString = PrefsUtils
                    .getString(context, "key_user_next_check_in_date_string", null);
        }

        {
            // tts enable secondary
            this.ttsEnableSecondary = PrefsUtils.getBoolean(
                    context, "key_tts_enable_secondary", false);
            // tts secondary voice
            this.ttsSecondaryVoice = PrefsUtils.getString(
                    context, "key_tts_secondary_voice", null);
            // tts secondary rate
            this.ttsSecondaryRate = PrefsUtils.getInt(
                    context, "key_tts_secondary_rate", 100);
            // tts secondary pitch
            this.ttsSecondaryPitch = PrefsUtils.getInt(
                    context, "key_tts_secondary_pitch", 100);
            // tts enable special
            this.ttsEnableSpecial = PrefsUtils.getBoolean(
                    context, "key_tts_enable_special", false);
            // tts special rate
            this.ttsSpecialRate = PrefsUtils.getInt(
                    context, "key_tts_special_rate", 100);
            // tts special pitch
            this.ttsSpecialPitch = PrefsUtils.getInt(
                    context, "key_tts_special_pitch", 100);

            // tts enable auto play detail text
            this.ttsEnableAutoPlayDetail = PrefsUtils.getBoolean(
                    context, "key_tts_enable_auto_play_detail", false);
            // tts max play round detail
            this.ttsMaxPlayRoundDetail = PrefsUtils.getInt(
                    context, "key_tts_max_play_round_detail", 1);
            // tts filter include special detail text
            this.ttsFilterIncludeSpecialDetail = PrefsUtils.getBoolean(
                    context, "key_tts_filter_include_special_detail", false);
            // tts filter exclude reg detail text
            this.ttsFilterExcludeRegDetail = PrefsUtils.getString(
                    context, "key_tts_filter_exclude_reg_detail",
                    "(https?|ftp|file|mailto|content)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");

            // tts enable auto play review text
            this.ttsEnableAutoPlayReview = PrefsUtils.getBoolean(
                    context, "key_tts_enable_auto_play_review", false);
            // tts max play round review
            this.ttsMaxPlayRoundReview = PrefsUtils.getInt(
                    context, "key_tts_max_play_round_review", 1);
            // tts filter include special review text
            this.ttsFilterIncludeSpecialReview = PrefsUtils.getBoolean(
                    context, "key_tts_filter_include_special_review", false);
            // tts filter exclude reg review text
            this.ttsFilterExcludeRegReview = PrefsUtils.getString(
                    context, "key_tts_filter_exclude_reg_review",
                    "(https?|ftp|file|mailto|content)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");

        }
    }

    /**
     * Writes every field back under the key loadSettings read it from, and announces the changes
     * other components react to. The boot review and reminder switches each send an
     * action_reminder local broadcast whose category says enable or disable. The reminder interval
     * triggers ReminderNotifier.scheduleReminder. The user block ends with one
     * action_guide_activity_update_ui broadcast. Every notification goes out on every save, even
     * when nothing changed, and the tts values are written with no broadcast or reschedule at all.
     */
    public final void saveSettings(Context context) {
        {
            // night mode
            PrefsUtils.putString(context, "key_night_mode",
                    this.night_mode);
            // enable boot review
            {
                // Stored before the broadcast is sent, so the preference already holds the new
                // value when the broadcast goes out.
                PrefsUtils.putBoolean(context,
                        "key_enable_boot_review",
                        this.enable_boot_review);
                // The new state travels only as the intent category. No extra is attached, so a
                // receiver can tell enable from disable only by that category.
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("action_reminder")
                                .addCategory(this.enable_boot_review
                                        ? "category_enable_boot_review"
                                        : "category_disable_boot_review"));
            }
            // enable reminder
            {
                // Same store-then-broadcast order as the boot review switch, with its own pair of
                // categories on the shared action_reminder action.
                PrefsUtils.putBoolean(context, "key_enable_reminder",
                        this.enable_reminder);
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("action_reminder")
                                .addCategory(this.enable_reminder
                                        ? "category_enable_reminder"
                                        : "category_disable_reminder"));
            }
            // reminder interval
            {
                PrefsUtils.putString(context, "key_reminder_interval",
                        this.reminder_interval);
                // Runs right after the new interval has been written, with 0L as the second
                // argument, and it runs on every save whether or not the interval changed.
                ReminderNotifier.scheduleReminder(context, 0L);
            }
            // enable keep screen on
            {
                PrefsUtils.putBoolean(context,
                        "key_enable_keep_screen_on",
                        this.enable_keep_screen_on);
            }
            // memory curve
            {
                PrefsUtils.putString(context,
                        "key_memory_curve", this.memory_curve);
            }
            // enable load gallery
            PrefsUtils.putBoolean(context,
                    "key_enable_load_gallery",
                    this.enable_load_gallery);
            // gallery timestamp
            PrefsUtils.putLong(context,
                    "key_gallery_timestamp", this.gallery_timestamp);
            // show guide carousel
            PrefsUtils.putBoolean(context,
                    "key_show_guide_carousel",
                    this.show_guide_carousel);
            // The tour guide flag is stored next to the guide carousel flag with no notification.
            // Neither guide flag sends anything here; only the user block below does.
            PrefsUtils.putBoolean(context,
                    "key_show_tour_guide",
                    this.show_tour_guide);
            // enable shake detector
            PrefsUtils.putBoolean(context,
                    "key_enable_shake_detector",
                    this.enable_shake_detector);
            // shake detector sensitivity
            PrefsUtils.putString(context,
                    "key_shake_detector_sensitivity",
                    this.shake_detector_sensitivity);

        }
        {
            // user's id
            PrefsUtils.putLong(context,
                    "key_user_user_id", this.userId);
            // user's use days
            PrefsUtils.putInt(context,
                    "key_user_use_days",
                    this.useDays);
            // user's review count
            PrefsUtils.putInt(context,
                    "key_user_review_count",
                    this.reviewCount);
            // user's coin count
            PrefsUtils.putInt(context,
                    "key_user_coin_count",
                    this.coinCount);
            // last check in date
            PrefsUtils.putString(context,
                    "key_user_last_check_in_date_string",
                    this.lastCheckInDateString);
            // next check in date
            PrefsUtils.putString(context,
                    "key_user_next_check_in_date_string",
                    this.nextCheckInDateString);
            // Sent once, after all six user values are stored, so a listener that reacts to it
            // finds the whole set written, not a partial one.
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("action_guide_activity_update_ui")
            );
        }
        {
            // tts enable secondary
            PrefsUtils.putBoolean(context, "key_tts_enable_secondary", this.ttsEnableSecondary);
            // tts secondary voice
            PrefsUtils.putString(context, "key_tts_secondary_voice", this.ttsSecondaryVoice);
            // tts secondary rate
            PrefsUtils.putInt(context, "key_tts_secondary_rate", this.ttsSecondaryRate);
            // tts secondary pitch
            PrefsUtils.putInt(context, "key_tts_secondary_pitch", this.ttsSecondaryPitch);
            // tts enable special
            PrefsUtils.putBoolean(context, "key_tts_enable_special", this.ttsEnableSpecial);
            // tts special rate
            PrefsUtils.putInt(context, "key_tts_special_rate", this.ttsSpecialRate);
            // tts special pitch
            PrefsUtils.putInt(context, "key_tts_special_pitch", this.ttsSpecialPitch);

            // tts enable auto play detail text
            PrefsUtils.putBoolean(context, "key_tts_enable_auto_play_detail", this.ttsEnableAutoPlayDetail);
            // tts max play round detail
            PrefsUtils.putInt(context, "key_tts_max_play_round_detail", this.ttsMaxPlayRoundDetail);
            // tts filter include special detail text
            PrefsUtils.putBoolean(context, "key_tts_filter_include_special_detail", this.ttsFilterIncludeSpecialDetail);
            // tts filter exclude reg detail text
            PrefsUtils.putString(context, "key_tts_filter_exclude_reg_detail", this.ttsFilterExcludeRegDetail);

            // tts enable auto play review text
            PrefsUtils.putBoolean(context, "key_tts_enable_auto_play_review", this.ttsEnableAutoPlayReview);
            // tts max play round review
            PrefsUtils.putInt(context, "key_tts_max_play_round_review", this.ttsMaxPlayRoundReview);
            // tts filter include special review text
            PrefsUtils.putBoolean(context, "key_tts_filter_include_special_review", this.ttsFilterIncludeSpecialReview);
            // tts filter exclude reg review text
            PrefsUtils.putString(context, "key_tts_filter_exclude_reg_review", this.ttsFilterExcludeRegReview);

        }
    }

}
