/*
 * Appends ?app_locale=in to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_in extends AppConfig {
    public AppConfig_in() {

        contact_website_url = contact_website_url + "?app_locale=" + "in";
        help_website_url = help_website_url + "?app_locale=" + "in";
    }
}
