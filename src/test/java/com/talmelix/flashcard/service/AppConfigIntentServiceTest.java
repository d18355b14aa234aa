/*
 * Runs the config service synchronously against the rule's server and checks that the reply is
 * applied to AppConfigManager and kept for a later start. The first run posts to the config
 * endpoint, raising the version from 0 to 1. Clearing the singleton then makes getInstance load
 * the kept config, and a second run leaves it as it was.
 */
package com.talmelix.flashcard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import config.AppConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.FlashcardsServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppConfigIntentServiceTest {
    @Rule
    public final FlashcardsServerRule serverRule = new FlashcardsServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    private void runService() {
        // create followed by handleIntent runs the service's work on the test thread, with 42 as
        // the intent timestamp.
        Robolectric.buildIntentService(AppConfigIntentService.class,
                new Intent(context, AppConfigIntentService.class).putExtra("intent_timestamp", 42L)).create().handleIntent();
    }

    @Test
    public void startFetchesTheServerConfigAppliesItAndKeepsItForTheNextStart() {
        assertEquals(0, AppConfigManager.getInstance(context).version);
        runService();
        // The server's request log is the failure message, so a wrong first request shows every
        // request made.
        assertTrue(serverRule.server.log.toString(), serverRule.server.log.get(0).startsWith("POST /flashcard/_config/app_config.php"));
        AppConfigManager config = AppConfigManager.getInstance(context);
        assertEquals(1, config.version);
        assertEquals(10, config.report_count_min);
        assertEquals(3, config.tips.length);
        // fields the reply leaves out keep the defaults
        assertEquals("https://flashcards.example/flashcard/store/deck.php", config.store_deck_url);

        // the next start loads the kept config; the server has nothing newer
        AppConfigManager.instance = null;
        assertEquals(1, AppConfigManager.getInstance(context).version);
        runService();
        assertEquals(10, AppConfigManager.getInstance(context).report_count_min);
    }
}
