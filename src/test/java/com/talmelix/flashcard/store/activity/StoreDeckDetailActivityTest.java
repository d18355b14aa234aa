/*
 * Opens the store deck detail screen against the FlashcardsServerRule server and checks the view
 * count, card preview, voting and paid download. The open helper copies the deck's fields from the
 * server into the extras the store list hands over, so the screen starts as it would from the
 * list. Server replies arrive asynchronously, so checks poll with waitFor. Downloads go through
 * DownloadDeckCardsService, which the test builds from the started intent and starts by hand.
 * ToastManager is a shared instance, so its done ids are cleared before each test.
 */
package com.talmelix.flashcard.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.FlashcardsServerRule.waitFor;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.checkin.CheckInManager;
import app.concurrent.ToastManager;

import com.google.gson.JsonObject;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.store.service.DownloadDeckCardsService;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FlashcardsServerRule;

@RunWith(RobolectricTestRunner.class)
public class StoreDeckDetailActivityTest {
    @Rule
    public final FlashcardsServerRule serverRule = new FlashcardsServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ToastManager.getInstance().doneIds.clear();
    }

    /** The screen for a store deck, started with the extras the store list hands over. */
    private StoreDeckDetailActivity open(long deckId) {
        // The deck is read as the server holds it, so the extras match what the server will later
        // answer for that id.
        JsonObject deck = serverRule.server.deck(deckId);
        Intent intent = new Intent(context, StoreDeckDetailActivity.class)
                .putExtra("identifier", deckId)
                .putExtra("author_id", deck.get("author_id").getAsLong())
                .putExtra("author_name", deck.get("author_name").getAsString())
                .putExtra("is_private", deck.get("is_private").getAsBoolean())
                .putExtra("name", deck.get("name").getAsString())
                .putExtra("intro", deck.get("intro").getAsString())
                .putExtra("price", deck.get("price").getAsInt())
                .putExtra("card_count", deck.get("card_count").getAsInt())
                .putExtra("view_count", deck.get("view_count").getAsInt())
                .putExtra("vote_average_value", deck.get("vote_average_value").getAsFloat())
                .putExtra("updated_at", deck.get("updated_at").getAsLong());
        return Robolectric.buildActivity(StoreDeckDetailActivity.class, intent).setup().get();
    }

    private static RecyclerView cards(StoreDeckDetailActivity activity) {
        // The lookup is scoped to the detail container, so only that container's recycler is
        // returned.
        return activity.findViewById(R.id.detail_container).findViewById(R.id.rv_recycler_view);
    }

    private void vote(StoreDeckDetailActivity activity, int value) {
        activity.findViewById(R.id.btn_vote).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Vote values map to list rows one lower, so a vote of 5 taps row 4.
        choices.performItemClick(null, value - 1, value - 1);
    }

    @Test
    public void openingADeckCountsAViewAndPreviewsItsCardsThatFlip() throws Exception {
        StoreDeckDetailActivity activity = open(1L);
        assertEquals("World Capitals", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // Waits until the server's view count reaches 65, which shows that opening the screen was
        // counted.
        waitFor(() -> serverRule.server.deck(1L).get("view_count").getAsInt() == 65);
        // Waits until the first row is bound with its front text view, not just until a row
        // exists.
        waitFor(() -> cards(activity).getChildCount() > 0 && cards(activity).getChildAt(0).findViewById(R.id.tv_front) != null);
        View card = cards(activity).getChildAt(0);
        assertEquals("What is the capital of France?",
                ((TextView) card.findViewById(R.id.tv_front)).getText().toString().trim());
        assertEquals(View.GONE, card.findViewById(R.id.item_content_back).getVisibility());

        card.performClick();
        // Two seconds of main looper time lets the flip run to its end before the back is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_content_back).getVisibility());
        assertEquals("Paris", ((TextView) card.findViewById(R.id.tv_back)).getText().toString().trim());
    }

    @Test
    public void aDeckTakesOneVoteAndTheServerRefusesASecond() throws Exception {
        StoreDeckDetailActivity activity = open(2L);
        Button button = activity.findViewById(R.id.btn_vote);
        // The first vote is accepted: a toast thanks the user, the button is disabled, and the
        // server's count reaches 7.
        vote(activity, 5);
        waitFor(() -> ShadowToast.showedToast("Thanks for your vote."));
        assertFalse(button.isEnabled());
        assertEquals(7, serverRule.server.deck(2L).get("vote_count").getAsInt());

        // the app keeps its votes in memory only: after a restart the button is back
        ToastManager.getInstance().doneIds.clear();
        // A new screen instance has its button enabled again. The server refuses the second vote,
        // keeps the count at 7, and the button stays enabled.
        StoreDeckDetailActivity again = open(2L);
        vote(again, 1);
        waitFor(() -> ShadowToast.showedToast("You have already voted for this deck."));
        assertTrue(again.findViewById(R.id.btn_vote).isEnabled());
        assertEquals(7, serverRule.server.deck(2L).get("vote_count").getAsInt());
    }

    @Test
    public void downloadFromTheDetailChargesThePriceInCoins() throws Exception {
        // Eight coins are granted so the deck's price of 5 can be paid.
        CheckInManager.addCoins(context, 8);
        StoreDeckDetailActivity activity = open(3L);
        // a reply cut short fails and charges nothing
        serverRule.server.cutReplyEnds = 2;
        activity.findViewById(R.id.btn_download).performClick();
        // The click only starts the service, so the service is built from that intent and started
        // by hand to run the download.
        Robolectric.buildService(DownloadDeckCardsService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> ShadowToast.showedToast("(English Idioms) download failed"));
        // The failed download leaves all 8 coins in place.
        assertEquals(8, CheckInManager.getCoinCount(context));

        serverRule.server.cutReplyEnds = 0;
        activity.findViewById(R.id.btn_download).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadDeckCardsService.class.getName(), download.getComponent().getClassName());
        // The price of 5 travels in the intent, and a full reply charges it: 8 - 5 = 3 coins.
        assertEquals(5, download.getIntExtra("price", 0));
        Robolectric.buildService(DownloadDeckCardsService.class, download).create().startCommand(0, 1);
        waitFor(() -> CheckInManager.getCoinCount(context) == 3);
    }

    @Test
    public void aSecondStartForADeckStillDownloadingIsDropped() throws Exception {
        CheckInManager.addCoins(context, 8);
        StoreDeckDetailActivity activity = open(3L);
        activity.findViewById(R.id.btn_download).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        // the worker is held, so both starts arrive before the first download has begun
        ExecutorService cached = ToastManager.getInstance().executor;
        ExecutorService worker = Executors.newSingleThreadExecutor();
        CountDownLatch hold = new CountDownLatch(1);
        worker.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        ToastManager.getInstance().executor = worker;
        try {
            ServiceController<DownloadDeckCardsService> service =
                    Robolectric.buildService(DownloadDeckCardsService.class, download).create();
            service.startCommand(0, 1);
            // Two starts, with ids 1 and 2, arrive for the same deck while the first is still
            // queued; the second is dropped.
            service.startCommand(0, 2);
            hold.countDown();
            worker.shutdown();
            // shutdown still runs the queued tasks, and waiting for termination makes sure both
            // starts have been handled before the coins are counted.
            waitFor(worker::isTerminated);
        } finally {
            // The original executor is restored even if a step fails, because later tests use the
            // same ToastManager instance.
            ToastManager.getInstance().executor = cached;
        }
        // 8 - 5 = 3 shows the price was charged once, not twice.
        assertEquals(3, CheckInManager.getCoinCount(context));
    }
}
