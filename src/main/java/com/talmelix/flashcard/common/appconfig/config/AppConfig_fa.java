/*
 * Appends ?app_locale=fa to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_fa extends AppConfig {
    public AppConfig_fa() {

        contact_website_url = contact_website_url + "?app_locale=" + "fa";
        help_website_url = help_website_url + "?app_locale=" + "fa";
    }
}
