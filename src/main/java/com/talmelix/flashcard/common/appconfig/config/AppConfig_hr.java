/*
 * Appends ?app_locale=hr to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_hr extends AppConfig {
    public AppConfig_hr() {

        contact_website_url = contact_website_url + "?app_locale=" + "hr";
        help_website_url = help_website_url + "?app_locale=" + "hr";
    }
}
