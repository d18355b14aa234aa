/*
 * Robolectric tests for MemoryDatabase on Realm. The first inserts an enabled and a disabled deck
 * with one card each, then checks which card counts as due, how tags are stored and how a review
 * takes the card out of the due set. The second saves a report and reads back its action, message
 * and card counts. Each test opens a Realm with getRealm and closes it with closeRealm at the end.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.talmelix.flashcard.entity.RealmReportItem;
import com.talmelix.flashcard.item.RealmDeckItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MemoryDatabaseTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Wraps plain text in the JSON shape the card sides take here; for example, json("a") gives
     * {"spans":[],"text":"a"}. The text is inserted unescaped, so callers pass only simple
     * letters.
     */
    private static String json(String text) {
        return "{\"spans\":[],\"text\":\"" + text + "\"}";
    }

    @Test
    public void dueCardsComeOnlyFromEnabledDecksAndLeaveAfterReview() {
        Realm realm = MemoryDatabase.getRealm();
        MemoryDatabase db = MemoryDatabase.getInstance();
        // insertDeck's return value is passed to findDeck to load the deck row that later calls
        // take; the decks get ids 1 and 2.
        RealmDeckItem on = db.findDeck(realm, db.insertDeck(realm, 1L, 0, null, "On", false, false, 0, 0L, null));
        RealmDeckItem off = db.findDeck(realm, db.insertDeck(realm, 2L, 0, null, "Off", false, false, 0, 0L, null));
        // the deck list's checkbox turns a deck off
        db.updateDeck(realm, off, 0, null, "Off", false, false, false, 0, 0L, null);
        db.insertCard(realm, 21L, json("a"), json("b"), 3, on, "A", " Cat,a,Dog ", 0L, 0, true);
        // Card 22 sits in the turned-off deck, so every due count below must come out as 1, not 2.
        db.insertCard(realm, 22L, json("c"), json("d"), 3, off, "B", null, 0L, 0, true);

        // new cards are due from the start of today
        assertEquals(1, (int) db.countReviewCards(realm).first);
        assertEquals(21L, db.findNextReviewCardId(realm));
        assertEquals(1, db.buildDueCardQuery(realm).count());
        // The tags given as " Cat,a,Dog " read back as "cat,dog": the outer spaces are gone, the
        // text is lower case, and the entry "a" is absent.
        assertEquals("cat,dog", db.findCard(realm, 21L, false).getTags());

        // After a review graded 80, card 21 is no longer due: the count drops to 0 and
        // findNextReviewCardId returns -1 for "no card".
        db.updateCardReview(realm, db.findCard(realm, 21L, false), 80);
        assertEquals(0, (int) db.countReviewCards(realm).first);
        assertEquals(-1L, db.findNextReviewCardId(realm));
        // the grade becomes the card's remembered degree (halved when the review moves it to tomorrow)
        assertTrue(db.findCard(realm, 21L, false).getReviewDateDegree() > 0);
        MemoryDatabase.closeRealm(realm);
    }

    @Test
    public void reportHoldsTheReasonAndTheCardCounts() {
        Realm realm = MemoryDatabase.getRealm();
        MemoryDatabase db = MemoryDatabase.getInstance();
        RealmDeckItem deck = db.findDeck(realm, db.insertDeck(realm, 1L, 0, null, "D", false, false, 0, 0L, null));
        db.insertCard(realm, 41L, json("f"), json("b"), 3, deck, "T", null, 0L, 0, true);
        // The report is taken while the deck holds one card, inserted with date 0. It must
        // therefore show 1 card in total, 1 due today or earlier, and 0 later today.
        db.saveReport(realm, app, 7, "opened");

        assertEquals(1, db.countReports(realm));
        RealmReportItem report = realm.where(RealmReportItem.class).findFirst();
        assertEquals(7, report.getAction());
        assertEquals("opened", report.getMsg());
        assertEquals(1, report.getItemsTotalCount());
        assertEquals(1, report.getItemsTodayPastCount());
        assertEquals(0, report.getItemsTodayFutureCount());
        MemoryDatabase.closeRealm(realm);
    }
}
