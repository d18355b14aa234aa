/*
 * Appends ?app_locale=fr to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_fr extends AppConfig {
    public AppConfig_fr() {

        contact_website_url = contact_website_url + "?app_locale=" + "fr";
        help_website_url = help_website_url + "?app_locale=" + "fr";
    }
}
