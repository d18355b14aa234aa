/*
 * Checks the service that fetches upgrade information from the server FlashcardsServerRule runs
 * for each test. One test follows a successful fetch into the cached preferences, the other a
 * failed fetch into the listener of the UpgradeConfigManager singleton. Each run builds the
 * service and calls handleIntent on the test thread, so the request is finished when runService
 * returns.
 */
package com.talmelix.flashcard.upgrade.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.util.PrefsUtils;

import com.google.gson.JsonParser;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import listener.UpgradeListener;
import manager.UpgradeConfigManager;

import server.FlashcardsServerRule;

@RunWith(RobolectricTestRunner.class)
public class UpgradeInfoIntentServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final FlashcardsServerRule serverRule = new FlashcardsServerRule();

    @Before
    public void setUp() throws Exception {
        // The server answers with version 5 marked is_constraint; the rule gives fresh data for
        // each test, so this is set again before each one.
        serverRule.server.upgradeInfo = JsonParser.parseString("{\"version_code\":5,\"version_name\":\"5.0\",\"is_constraint\":true}").getAsJsonObject();
    }

    private void runService(long timestamp) {
        Robolectric.buildIntentService(UpgradeInfoIntentService.class,
                new Intent(context, UpgradeInfoIntentService.class).putExtra("intent_timestamp", timestamp)).create().handleIntent();
    }

    @Test
    public void launchFetchStoresTheInfoAndRaisesTheForcedFlag() {
        runService(42L);
        String request = serverRule.server.log.get(0);
        // The request is passed as the assertion message, so a failure prints what was sent.
        assertTrue(request, request.startsWith("GET /flashcard/_config/upgrade_info.php?")
                && request.contains("version_code=1") && request.contains("timestamp=42"));
        UpgradeInfo cached = (UpgradeInfo) PrefsUtils.getObject(context, "key_upgrade_info", null, UpgradeInfo.class);
        assertNotNull(cached);
        assertEquals(5, cached.getVersionCode());
        assertTrue(cached.getTimestamp() > 0);
        // no screen waits for it, so the check runs here
        assertTrue(PrefsUtils.getBoolean(context, "key_app_is_constrain", false));
    }

    @Test
    public void aWaitingScreenIsToldWhenTheServerIsDown() {
        // Stops the server before the service runs, so its request fails.
        serverRule.stop();
        // A one-element array lets the anonymous listener hand the exception back to the test.
        final Exception[] failure = new Exception[1];
        UpgradeConfigManager.getInstance(context).listener = new UpgradeListener() {
            @Override
            public void onSuccess(UpgradeInfo info) {
            }

            @Override
            public void onFail(Exception e) {
                failure[0] = e;
            }
        };
        runService(0L);
        assertNotNull(failure[0]);
    }
}
