/*
 * Appends ?app_locale=is to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_is extends AppConfig {
    public AppConfig_is() {

        contact_website_url = contact_website_url + "?app_locale=" + "is";
        help_website_url = help_website_url + "?app_locale=" + "is";
    }
}
