/*
 * Appends ?app_locale=fil to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_fil extends AppConfig {
    public AppConfig_fil() {

        contact_website_url = contact_website_url + "?app_locale=" + "fil";
        help_website_url = help_website_url + "?app_locale=" + "fil";
    }
}
