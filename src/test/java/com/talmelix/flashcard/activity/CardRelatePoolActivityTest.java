/*
 * Drives the card list, card detail and relation pool screens under Robolectric against one deck
 * of three cards, and checks in the database what relating and unlinking leave behind. Each test
 * first relates every card of the deck through the card list's menu and dialog, then reads links
 * back with related() and the pool with getOrCreateRelatePool. The row, texts and swipeLeft
 * helpers come from DeckListActivityTest, so these tests follow its layout and swipe rules.
 */
package com.talmelix.flashcard.activity;

import static com.talmelix.flashcard.activity.DeckListActivityTest.idle;
import static com.talmelix.flashcard.activity.DeckListActivityTest.row;
import static com.talmelix.flashcard.activity.DeckListActivityTest.swipeLeft;
import static com.talmelix.flashcard.activity.DeckListActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.database.MemoryDatabase;
import app.util.PrefsUtils;

import com.talmelix.flashcard.fragment.CardListFragment;
import com.talmelix.flashcard.fragment.CardRelatesListFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Relating cards from a card list, the relation pool and a card's related cards. */
@RunWith(RobolectricTestRunner.class)
public class CardRelatePoolActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MemoryDatabase db;
    private Realm realm;

    @Before
    public void setUp() {
        // Stored before any activity is built, so every screen started below reads the tour guide
        // preference as off.
        PrefsUtils.putBoolean(context, "key_show_tour_guide", false);
        realm = MemoryDatabase.getRealm();
        db = MemoryDatabase.getInstance();
        db.insertDeck(realm, 11, 0, null, "Spanish", false, false, 0, 0, null);
        realm.beginTransaction();
        // Card ids are the front's length times ten: hola is 40, adios 50 and gracias 70, the ids
        // the tests look up below.
        for (String front : new String[]{"hola", "adios", "gracias"}) {
            db.insertCard(realm, front.length() * 10, "{\"spans\":[],\"text\":\"" + front + "\"}", "{\"spans\":[],\"text\":\"b\"}",
                    3, db.findDeck(realm, 11), "", "", 0L, 0, true);
        }
        // The card inserts are committed together before any screen reads deck 11.
        realm.commitTransaction();
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    /** The fronts of the cards this card relates to. */
    private List<String> related(long id) {
        // Follows the card's relates list in its stored order and keeps only the text value of
        // each front's JSON: from {"spans":[],"text":"adios"} the regex captures adios. Only word
        // characters match, so a front that fails the pattern comes back unchanged.
        List<String> fronts = new ArrayList<>();
        for (RealmCardItem card : db.findCard(realm, id, false).getRelates()) {
            fronts.add(card.getFrontText().replaceAll(".*\"text\":\"(\\w+)\".*", "$1"));
        }
        return fronts;
    }

    /**
     * Opens deck 11's card list, selects all three cards, runs the relate-join action on the list
     * fragment directly and presses the given dialog button. The tests show the positive button
     * links every card to the others, while the negative one only fills the relation pool.
     */
    private void relateAllOfTheDeck(int button) {
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class,
                new Intent(context, CardListActivity.class).putExtra("key_deck_id", 11L)).setup().get();
        idle();
        shadowOf(list).clickMenuItem(R.id.action_select_all);
        idle();
        // The card list fragment sits in the container with the id of the activity's inflated
        // view.
        CardListFragment<?> fragment = (CardListFragment<?>) list.getSupportFragmentManager().findFragmentById(list.mInflatedView.getId());
        fragment.handleMenuItem(R.id.action_relate_join);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the dialog's click handling finish before the caller reads the database.
        idle();
    }

    private CardRelatePoolActivity startPool() {
        // Started with no extras, so the screen shows the pool itself rather than one deck.
        CardRelatePoolActivity pool = Robolectric.buildActivity(CardRelatePoolActivity.class,
                new Intent(context, CardRelatePoolActivity.class)).setup().get();
        idle();
        return pool;
    }

    @Test
    public void cardsRelatedFromACardListAreLinkedBothWaysAndListedInThePool() {
        relateAllOfTheDeck(AlertDialog.BUTTON_POSITIVE);
        // Each card links to the other two in insertion order and never to itself: card 40 gets 50
        // and 70.
        assertEquals(Arrays.asList("adios", "gracias"), related(40));
        assertEquals(Arrays.asList("hola", "gracias"), related(50));
        assertEquals(Arrays.asList("hola", "adios"), related(70));

        CardRelatePoolActivity pool = startPool();
        assertEquals("Relation pool", pool.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("hola", "adios", "gracias"), texts(pool, R.id.tv_front));
    }

    @Test
    public void answeringNoOnlyPutsTheCardsInThePool() {
        relateAllOfTheDeck(AlertDialog.BUTTON_NEGATIVE);
        // With the negative answer no card gets links, yet all three still land in the pool.
        assertEquals(Collections.emptyList(), related(40));
        assertEquals(3, db.getOrCreateRelatePool(realm).getRelates().size());
    }

    @Test
    public void swipingACardOutOfACardsRelatedCardsOrOfThePoolOnlyUnlinksIt() {
        relateAllOfTheDeck(AlertDialog.BUTTON_POSITIVE);
        // the back page of hola's detail screen lists its related cards
        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class,
                new Intent(context, CardDetailActivity.class).putExtra("key_item_id", 40L)).setup().get();
        idle();
        ((ViewPager2) detail.findViewById(R.id.vp_view_pager)).setCurrentItem(1, false);
        idle();
        assertEquals(Arrays.asList("adios", "gracias"), texts(detail, R.id.tv_front));
        CardRelatesListFragment<?> relates = null;
        // The relates list is a child fragment of a pager page, so it is searched two fragment
        // managers deep; the last match wins.
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof CardRelatesListFragment) {
                    relates = (CardRelatesListFragment<?>) child;
                }
            }
        }
        // No undo is tapped, so the swipe's delayed action runs when swipeLeft advances the clock.
        swipeLeft(relates, row(detail, R.id.tv_front, "adios"), false);
        assertEquals(Collections.singletonList("gracias"), texts(detail, R.id.tv_front));
        assertEquals(Collections.singletonList("gracias"), related(40));
        // Card 50 is still stored: the swipe removed only its link from card 40.
        assertNotNull(db.findCard(realm, 50, false));

        CardRelatePoolActivity pool = startPool();
        CardListFragment<?> poolList = (CardListFragment<?>) pool.getSupportFragmentManager().findFragmentById(pool.mInflatedView.getId());
        swipeLeft(poolList, row(pool, R.id.tv_front, "gracias"), false);
        // (the stand-in Realm hands every screen the same object, so adios still shows the swipe it got above)
        List<Long> shown = new ArrayList<>();
        // The pool's rows are read from the first item adapter by card identifier.
        for (Object card : poolList.mItemAdapters.get(0).getAdapterItems()) {
            shown.add(((RealmCardItem) card).getIdentifier());
        }
        // Only gracias, card 70, left the pool; the database count below agrees.
        assertEquals(Arrays.asList(40L, 50L), shown);
        assertEquals(2, db.getOrCreateRelatePool(realm).getRelates().size());
        assertEquals(Collections.singletonList("gracias"), related(40));
        // Removing a card from the pool keeps the card and leaves card 40's own links as they
        // were.
        assertNotNull(db.findCard(realm, 70, false));
    }
}
