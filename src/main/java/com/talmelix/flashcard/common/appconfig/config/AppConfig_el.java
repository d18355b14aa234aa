/*
 * Appends ?app_locale=el to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_el extends AppConfig {
    public AppConfig_el() {

        contact_website_url = contact_website_url + "?app_locale=" + "el";
        help_website_url = help_website_url + "?app_locale=" + "el";
    }
}
