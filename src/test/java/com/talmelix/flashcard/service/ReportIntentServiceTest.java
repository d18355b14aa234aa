/*
 * Saves three reports, caps uploads at two per request and runs the report service once. All three
 * reach the rule's server in save order across two posts to the report endpoint, and none are left
 * stored.
 */
package com.talmelix.flashcard.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import app.database.MemoryDatabase;

import config.AppConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.FlashcardsServerRule;

@RunWith(RobolectricTestRunner.class)
public class ReportIntentServiceTest {
    @Rule
    public final FlashcardsServerRule serverRule = new FlashcardsServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedReportsAreUploadedInBatchesAndRemoved() throws Exception {
        for (int action = 1; action <= 3; action++) {
            MemoryDatabase.getInstance().saveReport(null, context, action, "screen " + action);
            // a report's identifier is the time it was saved
            Thread.sleep(2);
        }
        assertEquals(3, MemoryDatabase.getInstance().countReports(null));
        // With a limit of 2, three reports need two requests: 2, then 1.
        AppConfigManager.getConfig(context).report_count_limit = 2;

        // handleIntent runs the whole upload on the test thread, so the counts below are final.
        Robolectric.buildIntentService(ReportIntentService.class, new Intent(context, ReportIntentService.class))
                .create().handleIntent();

        assertEquals(0, MemoryDatabase.getInstance().countReports(null));
        List<String> messages = new ArrayList<>();
        serverRule.server.reports.forEach(report -> messages.add(report.get("msg").getAsString()));
        assertEquals(List.of("screen 1", "screen 2", "screen 3"), messages);
        assertEquals(2, serverRule.server.log.stream().filter(request -> request.startsWith("POST /flashcard/report.php")).count());
    }
}
