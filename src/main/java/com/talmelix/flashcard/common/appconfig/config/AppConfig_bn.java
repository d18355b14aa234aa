/*
 * Appends ?app_locale=bn to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_bn extends AppConfig {
    public AppConfig_bn() {

        contact_website_url = contact_website_url + "?app_locale=" + "bn";
        help_website_url = help_website_url + "?app_locale=" + "bn";
    }
}
