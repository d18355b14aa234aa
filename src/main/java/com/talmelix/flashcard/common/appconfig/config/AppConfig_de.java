/*
 * Appends ?app_locale=de to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_de extends AppConfig {
    public AppConfig_de() {

        contact_website_url = contact_website_url + "?app_locale=" + "de";
        help_website_url = help_website_url + "?app_locale=" + "de";
    }
}
