/*
 * Appends ?app_locale=hu to the inherited contact and help URLs after AppConfig's defaults are
 * set.
 */
package com.talmelix.flashcard.common.appconfig.config;

public class AppConfig_hu extends AppConfig {
    public AppConfig_hu() {

        contact_website_url = contact_website_url + "?app_locale=" + "hu";
        help_website_url = help_website_url + "?app_locale=" + "hu";
    }
}
