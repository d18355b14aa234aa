/*
 * Appends ?app_locale=fi to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_fi extends AppConfig {
    public AppConfig_fi() {

        contact_website_url = contact_website_url + "?app_locale=" + "fi";
        help_website_url = help_website_url + "?app_locale=" + "fi";
    }
}
