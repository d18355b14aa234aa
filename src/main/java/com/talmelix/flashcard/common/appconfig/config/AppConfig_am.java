/*
 * Appends ?app_locale=am to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_am extends AppConfig {
    public AppConfig_am() {

        contact_website_url = contact_website_url + "?app_locale=" + "am";
        help_website_url = help_website_url + "?app_locale=" + "am";
    }
}
