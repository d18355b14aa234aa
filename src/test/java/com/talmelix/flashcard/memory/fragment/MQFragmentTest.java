/*
 * Builds decks and cards in Realm, opens the statistics screen and checks the memory-quality tab:
 * its tab titles, two arc gauges and a deck list. Each deck row shows the reviews of its scheduled
 * cards and their average date and time factors. The gauges take the mean of those per-deck
 * averages over enabled decks only. The helpers insert through MemoryDatabase, then set the review
 * figures or the enabled flag in a separate transaction.
 */
package com.talmelix.flashcard.memory.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.MemoryDatabase;

import cc.brainbook.android.colorarcprogressbar.ColorArcProgressBar;

import com.google.android.material.tabs.TabLayout;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.main.activity.StatisticsActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MQFragmentTest {
    private Realm realm;

    @Before
    public void setUp() {
        realm = MemoryDatabase.getRealm();
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    /** A card of that deck whose reviews left these figures (a date factor of 0: never scheduled). */
    static void addCard(Realm realm, long id, RealmDeckItem deck, int dateFactor, int dateCount, int timeFactor, int timeCount) {
        // The card is inserted first and then looked up by its identifier, so its review figures
        // can be written in their own transaction.
        MemoryDatabase.getInstance().insertCard(realm, id, "front " + id, "back", 0, deck, null, null, 0, 0, false);
        RealmCardItem card = realm.where(RealmCardItem.class).equalTo("identifier", id).findFirst();
        realm.beginTransaction();
        card.setReviewDateFactor(dateFactor);
        card.setReviewDateCount(dateCount);
        card.setReviewTimeFactor(timeFactor);
        card.setReviewTimeCount(timeCount);
        realm.commitTransaction();
    }

    static RealmDeckItem addDeck(Realm realm, long id, String name, boolean enabled) {
        MemoryDatabase.getInstance().insertDeck(realm, id, 0, null, name, false, false, 0, 0, null);
        // The enabled state is stored as the deck's checked flag, which the list's radio button
        // shows.
        RealmDeckItem deck = realm.where(RealmDeckItem.class).equalTo("identifier", id).findFirst();
        realm.beginTransaction();
        deck.setChecked(enabled);
        realm.commitTransaction();
        return deck;
    }

    /** Default deck: 6 reviews, date factors 120 and 100, time factor 80; Verbs and (off) Nouns. */
    private static void addDecksAndCards(Realm realm) {
        RealmDeckItem defaultDeck = MemoryDatabase.getInstance().getDefaultDeck(realm, RuntimeEnvironment.getApplication());
        RealmDeckItem verbs = addDeck(realm, 1, "Verbs", true);
        RealmDeckItem nouns = addDeck(realm, 2, "Nouns", false);
        addCard(realm, 11, defaultDeck, 120, 3, 80, 2);
        addCard(realm, 12, defaultDeck, 100, 1, 0, 0);
        // Card 13 has a date factor of 0, so its count of 5 enters no total or average.
        addCard(realm, 13, defaultDeck, 0, 5, 0, 0);
        addCard(realm, 21, verbs, 150, 4, 60, 1);
        addCard(realm, 31, nouns, 50, 2, 40, 1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachDeckWithItsReviewTotalAndAverageFactorsAndShowsTheMeansOfTheEnabledDecks() {
        addDecksAndCards(realm);

        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Idling two seconds of main-looper time also runs work posted with delays up to that
        // long, so the gauges and the list are filled before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("Statistics", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tl_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Memory quality", tabs.getTabAt(0).getText().toString());
        assertEquals("Analysis", tabs.getTabAt(1).getText().toString());
        // per-deck averages 110 (default) and 150 (Verbs); the disabled Nouns deck does not count
        assertEquals(130f, ((ColorArcProgressBar) activity.findViewById(R.id.cap_mq_long)).getProgressValue(), 0f);
        // time factors 80 and 60
        assertEquals(70f, ((ColorArcProgressBar) activity.findViewById(R.id.cap_mq_short)).getProgressValue(), 0f);

        // The gauge's grandparent is the tab page that holds the deck list.
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.cap_mq_long).getParent().getParent();
        RecyclerView list = page.findViewById(R.id.rv_recycler_view);
        assertEquals(3, list.getChildCount());
        // Default deck: 3 + 2 from card 11 and 1 + 0 from card 12 give 6, date factors (120 + 100)
        // / 2 give 110, and only card 11 has a time factor, 80. Verbs: 4 + 1 = 5. Nouns is listed
        // although disabled, with 2 + 1 = 3.
        String[][] expected = {
                // name, reviews (date + time counts of scheduled cards), average date factor, average time factor
                {"Default deck", "6", "110", "80"},
                {"Verbs", "5", "150", "60"},
                {"Nouns", "3", "50", "40"},
        };
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.tv_deck_name));
            assertEquals(expected[i][1], text(row, R.id.tv_total_review_date_count));
            assertEquals(expected[i][2], text(row, R.id.tv_average_review_date_fact));
            assertEquals(expected[i][3], text(row, R.id.tv_average_review_time_fact));
        }
        // Row 1 (Verbs) is enabled and row 2 (Nouns) is not.
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.rb_is_deck_enable)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(2).findViewById(R.id.rb_is_deck_enable)).isChecked());
    }
}
