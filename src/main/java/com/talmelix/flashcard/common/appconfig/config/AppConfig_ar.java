/*
 * Appends ?app_locale=ar to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_ar extends AppConfig {
    public AppConfig_ar() {

        contact_website_url = contact_website_url + "?app_locale=" + "ar";
        help_website_url = help_website_url + "?app_locale=" + "ar";
    }
}
