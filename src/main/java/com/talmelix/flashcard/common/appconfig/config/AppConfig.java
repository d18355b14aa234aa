/*
 * Holds application settings as public, mutable fields with built-in defaults: a network timeout,
 * service endpoints, contact and feedback details, guide images, tips and ad configuration. Ad
 * display is gated by per-slot minimum use-day thresholds that default to Integer.MAX_VALUE.
 * canShowBannerAd therefore stays false until those arrays are replaced. Locale subclasses rewrite
 * the help and contact URLs in their constructors, which run after these field defaults are
 * assigned.
 */
package com.talmelix.flashcard.common.appconfig.config;

import app.checkin.CheckInManager;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class AppConfig {

    /**
     * Identifiers for three ad providers, one per group of banner and interstitial id arrays
     * below.
     */
    public static final String AD_PROVIDER_APPLOVIN = "ad_provider_applovin";
    public static final String AD_PROVIDER_APPODEAL = "ad_provider_appodeal";
    public static final String AD_PROVIDER_GOOGLE_ADMOB = "ad_provider_google_admob";

    public String application_id_appodeal;
    public String application_id_ad_colony;


    // APP INFORMATION CONFIG

    public String author_email;
    public String author_facebook_id, author_twitter_id, author_youtube_url, author_github_url, author_linkedin_url, author_instagram_url;
    public String contribute_donate_url, contribute_rate_url;


    public int version;
    public int http_timeout = 30000;
    public int daily_check_in_lost_coins_per_day = 10;
    public String crash_report_email_to = "crash@flashcards.example";
    public String app_url = "https://play.google.com/store/apps/details?id=com.talmelix.flashcard.maker.memory.reminder";


    public String store_deck_url       = "https://flashcards.example/flashcard/store/deck.php";
    public String store_card_url       = "https://flashcards.example/flashcard/store/card.php";
    public String store_deck_cards_url = "https://flashcards.example/flashcard/store/deck_cards.php";
    public String store_vote_url       = "https://flashcards.example/flashcard/store/vote.php";
    public String store_view_url       = "https://flashcards.example/flashcard/store/view.php";
    public String app_config_url       = "https://flashcards.example/flashcard/_config/app_config.php";
    public String upgrade_info_url     = "https://flashcards.example/flashcard/_config/upgrade_info.php";
    public String report_url           = "https://flashcards.example/flashcard/report.php";

    public int report_count_min = 0;
    public int report_count_limit = 100;

    public Long[] app_config_deck_ids = {};

    public boolean is_check_in_needed;

    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass whose instance
     * initialiser adds three default guide image names.
     */
    public ArrayList<String> carouse_guide_image_paths = new ArrayList<String>() {
        {
            add("carouse_guide_0");
            add("carouse_guide_1");
            add("carouse_guide_2");
        }
    };

    public String[]     tips = {};

    public String help_website_url = "https://flashcards.example/flashcard/help";
    public String feedback_email   = "feedback@flashcards.example";
    public String feedback_image_file_name = "image.jpg";
    public String feedback_system_info_file_name = "system_info.txt";
    public String feedback_app_info_file_name = "app_info.txt";

    public String contact_website_url = "https://flashcards.example";
    public String contact_email       = "contact@flashcards.example";


    // BACKGROUND TO LOAD AD CONFIG

    public boolean is_load_banner_ad_on_resume = false;
    public long ad_providers_load_interval = 0;
    public String[] ad_colony_zone_ids = {};


    // BANNER AD CONFIG

    public String[] ad_providers = {};
    /**
     * Seven banner slots, each the minimum use-day count canShowBannerAd needs; MAX_VALUE fails
     * the check for any count below Integer.MAX_VALUE.
     */
    public Integer[] min_use_day_banner = new Integer[] {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};

    /**
     * Per-provider banner unit ids use seven slots like min_use_day_banner; the interstitial
     * arrays use four slots like min_use_day_interstitial.
     */
    public String[] banner_ad_ids_google_admob  = new String[] {null,    null,           null,       null,       null,       null,       null};
    public String[] interstitial_ad_ids_google_admob  = new String[] {null,  null, null,      null};

    public String[] banner_ad_ids_applovin  = new String[] {null, null, null, null, null, null, null};
    public String[] interstitial_ad_ids_applovin  = new String[] {null, null, null, null};

    public String[] banner_ad_ids_appodeal  = new String[] {null, null, null, null, null, null, null};
    public String[] interstitial_ad_ids_appodeal  = new String[] {null, null, null, null};


    public final boolean canShowBannerAd(@NonNull Context context, int position) {
        // Compares the day count from CheckInManager with this slot's threshold, e.g. 5 use days
        // against a threshold of 3 gives true. With the default array, position must be 0 to 6,
        // and a null element throws on unboxing.
        return CheckInManager.getUseDays(context) >= min_use_day_banner[position];
    }

    public final String[] getAdProviders() {
        // Returns the field itself, so changes made to the returned array change this config.
        return ad_providers;
    }


    // APP OPEN AD CONFIG

    public String app_open_ad_unit_id_google_admob;


    // INTERSTITIAL AD CONFIG

    public Integer[] min_use_day_interstitial = new Integer[] {Integer.MAX_VALUE, Integer.MAX_VALUE,  Integer.MAX_VALUE, Integer.MAX_VALUE};

}
