/*
 * Appends ?app_locale=da to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_da extends AppConfig {
    public AppConfig_da() {

        contact_website_url = contact_website_url + "?app_locale=" + "da";
        help_website_url = help_website_url + "?app_locale=" + "da";
    }
}
