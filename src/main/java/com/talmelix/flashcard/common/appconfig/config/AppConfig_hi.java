/*
 * Appends ?app_locale=hi to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_hi extends AppConfig {
    public AppConfig_hi() {

        contact_website_url = contact_website_url + "?app_locale=" + "hi";
        help_website_url = help_website_url + "?app_locale=" + "hi";
    }
}
