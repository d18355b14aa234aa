/*
 * Appends ?app_locale=it to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_it extends AppConfig {
    public AppConfig_it() {

        contact_website_url = contact_website_url + "?app_locale=" + "it";
        help_website_url = help_website_url + "?app_locale=" + "it";
    }
}
