/*
 * Appends ?app_locale=bg to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_bg extends AppConfig {
    public AppConfig_bg() {

        contact_website_url = contact_website_url + "?app_locale=" + "bg";
        help_website_url = help_website_url + "?app_locale=" + "bg";
    }
}
