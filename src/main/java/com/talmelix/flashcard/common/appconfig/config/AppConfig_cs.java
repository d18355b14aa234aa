/*
 * Appends ?app_locale=cs to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_cs extends AppConfig {
    public AppConfig_cs() {

        contact_website_url = contact_website_url + "?app_locale=" + "cs";
        help_website_url = help_website_url + "?app_locale=" + "cs";
    }
}
