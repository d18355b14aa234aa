/*
 * Runs the store screen against a local server started by FlashcardsServerRule. waitFor polls each
 * condition until it holds, and the server's request log is checked for the query each action
 * sent. The tests cover one page per sort tab, loading the next page on scroll, search, opening a
 * deck's details, downloading a deck through its service into the deck list, and retrying from the
 * error row after the server was down.
 */
package com.talmelix.flashcard.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.FlashcardsServerRule.waitFor;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.concurrent.ToastManager;
import app.database.MemoryDatabase;

import com.google.android.material.tabs.TabLayout;
import com.talmelix.flashcard.activity.DeckListActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.store.activity.StoreDeckDetailActivity;
import com.talmelix.flashcard.store.fragment.StoreDeckListFragment;
import com.talmelix.flashcard.store.item.StoreDeckItem;
import com.talmelix.flashcard.store.service.DownloadDeckCardsService;

import cc.brainbook.android.emptysubmitsearchview.EmptySubmitSearchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.FlashcardsServerRule;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    @Rule
    public final FlashcardsServerRule serverRule = new FlashcardsServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The pending toast ids live on a shared ToastManager instance, so they are cleared before
        // each test.
        ToastManager.getInstance().pendingIds.clear();
    }

    /**
     * setup runs the activity through create, start and resume, with an empty intent.
     */
    private static StoreActivity start() {
        return Robolectric.buildActivity(StoreActivity.class, new Intent()).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static StoreDeckListFragment<StoreDeckItem> page(StoreActivity activity, int position) {
        // Finds the tab's fragment by the tag "f" plus its position; this returns null until the
        // fragment exists.
        return (StoreDeckListFragment<StoreDeckItem>) activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static RecyclerView list(StoreActivity activity, int position) {
        // Fails with an exception if the page has not been created yet, so callers wait for a deck
        // count first.
        return page(activity, position).getView().findViewById(R.id.rv_recycler_view);
    }

    /** The names on the deck rows on screen, top first. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static int deckCount(StoreActivity activity, int position) {
        // Counts the items held by the page's first adapter, including rows not on screen.
        return page(activity, position).mItemAdapters.get(0).getAdapterItemCount();
    }

    @Test
    public void eachTabLoadsTheFirstPageOfItsOwnOrder() throws Exception {
        StoreActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tl_tab_layout);
        assertEquals(4, tabs.getTabCount());
        // 31 decks: the page of 30 leaves out the last one in the tab's order (oldest update,
        // lowest rating, fewest downloads, fewest views)
        String[] leftOut = {"World Capitals", "Famous Inventors", "Musical Instruments", "Trees"};
        for (int tab = 0; tab < 4; tab++) {
            tabs.getTabAt(tab).select();
            // The tab index is copied to a final local so the lambdas below can use it.
            final int position = tab;
            // Waits until the tab's page exists and its first page of 30 decks has loaded.
            waitFor(() -> page(activity, position) != null && deckCount(activity, position) == 30);
            List<String> names = new ArrayList<>();
            for (StoreDeckItem item : page(activity, tab).mItemAdapters.get(0).getAdapterItems()) {
                names.add(item.deckName);
            }
            // Each sort leaves out its own last deck but keeps the one the next tab leaves out.
            // For example, tab 0 lacks World Capitals but has Famous Inventors.
            assertTrue(names.toString(), !names.contains(leftOut[tab]) && names.contains(leftOut[(tab + 1) % 4]));
            // The log holds one entry per request, so each tab must have asked for offset 0, count
            // 30 and its own sort index.
            assertTrue(serverRule.server.log.toString(), serverRule.server.log.stream().anyMatch(
                    request -> request.contains("start=0&count=30&sort=" + position)));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        StoreActivity activity = start();
        waitFor(() -> deckCount(activity, 0) == 30);
        RecyclerView list = list(activity, 0);
        // Scrolling to the last row makes the list ask for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // the other 31st public deck; the private one is its author's alone
        waitFor(() -> deckCount(activity, 0) == 31);
        // The second logged request is the follow-up page, starting after the first 30.
        assertTrue(serverRule.server.log.get(1).contains("start=30"));
    }

    @Test
    public void searchAsksTheServerForTheMatchingDecks() throws Exception {
        StoreActivity activity = start();
        waitFor(() -> deckCount(activity, 0) == 30);
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
        // The search view exists only once its menu item is expanded, and passing true to setQuery
        // submits the query.
        search.expandActionView();
        ((EmptySubmitSearchView) search.getActionView()).setQuery("capital", true);
        // Only two decks match the query.
        waitFor(() -> deckCount(activity, 0) == 2);
        assertEquals(List.of("US States", "World Capitals"), names(list(activity, 0)));
        // The search goes to the server as the second request, after the first page load.
        assertTrue(serverRule.server.log.get(1).contains("search=capital"));
    }

    @Test
    public void tappingADeckOpensItsDetails() throws Exception {
        StoreActivity activity = start();
        // Waits until at least one deck row shows its name.
        waitFor(() -> !names(list(activity, 0)).isEmpty());
        list(activity, 0).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreDeckDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The intent carries the first deck's id, name and card count, which the detail screen
        // reads.
        assertEquals(10L, detail.getLongExtra("identifier", -1L));
        assertEquals("US States", detail.getStringExtra("name"));
        assertEquals(5, detail.getIntExtra("card_count", 0));
    }

    @Test
    public void downloadSavesTheDeckWithItsCardsForTheDeckList() throws Exception {
        StoreActivity activity = start();
        waitFor(() -> !names(list(activity, 0)).isEmpty());
        View button = list(activity, 0).getChildAt(0).findViewById(R.id.btn_download);
        assertEquals("Download", button.getContentDescription());
        button.performClick();
        // The click only asks for the service to start; the shadow records the intent without
        // running it.
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadDeckCardsService.class.getName(), download.getComponent().getClassName());
        // The service is built and started by hand with that intent, using start id 1.
        Robolectric.buildService(DownloadDeckCardsService.class, download).create().startCommand(0, 1);
        // The row's button changes its description once the deck is stored.
        waitFor(() -> "Download again".contentEquals(
                list(activity, 0).getChildAt(0).findViewById(R.id.btn_download).getContentDescription()));
        // All five cards of deck 10 are now in the database.
        assertEquals(5L, MemoryDatabase.getInstance().countCardsInDeck(10L));

        DeckListActivity decks = Robolectric.buildActivity(DeckListActivity.class, new Intent()).setup().get();
        // Waits until a row with a card count has been laid out.
        waitFor(() -> decks.findViewById(R.id.tv_card_count) != null);
        List<String> rows = new ArrayList<>();
        RecyclerView deckList = decks.findViewById(R.id.rv_recycler_view);
        for (int i = 0; i < deckList.getChildCount(); i++) {
            TextView name = deckList.getChildAt(i).findViewById(R.id.tv_name);
            TextView count = deckList.getChildAt(i).findViewById(R.id.tv_card_count);
            if (name != null) {
                rows.add(name.getText() + " " + count.getText());
            }
        }
        // Each row is read as name plus count, so the downloaded deck must show five cards.
        assertTrue(rows.toString(), rows.contains("US States (5)"));
    }

    @Test
    public void withTheServerDownTheErrorRowRetriesTheLoad() throws Exception {
        // Stopping the server before the screen starts makes the first load fail.
        serverRule.stop();
        StoreActivity activity = start();
        // Waits until the list shows a row with a message view, which is the error row.
        waitFor(() -> list(activity, 0).getChildCount() > 0
                && list(activity, 0).getChildAt(0).findViewById(R.id.tv_list_message) != null);
        View errorRow = list(activity, 0).getChildAt(0);
        assertTrue(((TextView) errorRow.findViewById(R.id.tv_list_message)).getText().length() > 0);

        // The server is restarted before the tap, so the retried load can succeed.
        serverRule.start();
        errorRow.performClick();
        // The retry loads the full first page of 30 decks.
        waitFor(() -> deckCount(activity, 0) == 30 && !names(list(activity, 0)).isEmpty());
    }
}
