/*
 * Tests CardListActivity over four cards: three in deck 11 "Spanish" and one in deck 12 "Art".
 * setUp inserts the cards in one realm transaction, each with date pattern 3 and a datetime a
 * whole number of days after the epoch. The list is read through static helpers from
 * DeckListActivityTest, and the fragment is found by the id of the activity's inflated view. The
 * realm opened in setUp stays open so tests can read and change cards directly, and tearDown
 * closes it.
 */
package com.talmelix.flashcard.activity;

import static com.talmelix.flashcard.activity.DeckListActivityTest.idle;
import static com.talmelix.flashcard.activity.DeckListActivityTest.list;
import static com.talmelix.flashcard.activity.DeckListActivityTest.row;
import static com.talmelix.flashcard.activity.DeckListActivityTest.swipeLeft;
import static com.talmelix.flashcard.activity.DeckListActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MemoryDatabase;
import app.util.DateUtils;
import app.util.PrefsUtils;

import com.talmelix.flashcard.adapter.CardHeaderDecorationAdapter;
import com.talmelix.flashcard.fragment.CardListFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {
    /**
     * Milliseconds in one day, used both for card datetimes and for review times within a day.
     */
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private MemoryDatabase db;
    private Realm realm;

    @Before
    public void setUp() {
        // The tour-guide pref is set to false before any screen starts in these tests.
        PrefsUtils.putBoolean(context, "key_show_tour_guide", false);
        realm = MemoryDatabase.getRealm();
        db = MemoryDatabase.getInstance();
        // The decks are inserted before the cards, because each card is linked to the deck
        // returned by findDeck.
        db.insertDeck(realm, 11, 0, null, "Spanish", false, false, 0, 0, null);
        db.insertDeck(realm, 12, 0, null, "Art", false, false, 0, 0, null);
        realm.beginTransaction();
        // Importances 3, 5, 1 and 2 give the order adios, hola, gracias when sorted by importance
        // descending. The default list follows insertion order: hola, adios, gracias.
        card(101, 11, "hola", 3, 5000 * DAY);
        card(102, 11, "adios", 5, 7000 * DAY);
        card(103, 11, "gracias", 1, 6000 * DAY);
        card(104, 12, "monet", 2, 6000 * DAY);
        realm.commitTransaction();
    }

    /**
     * Front and back are minimal span-less JSON. Tags are empty, and every card gets date pattern
     * index 3.
     */
    private void card(long id, long deck, String front, int importance, long datetime) {
        db.insertCard(realm, id, "{\"spans\":[],\"text\":\"" + front + "\"}", "{\"spans\":[],\"text\":\"back\"}",
                importance, db.findDeck(realm, deck), "", "", datetime, 3, true);
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    /**
     * deckId -1 is used for the list across decks. A null title leaves the extra out, so the
     * activity falls back to its own title. idle lets the list load before callers read it.
     */
    private CardListActivity start(long deckId, String title) {
        Intent intent = new Intent(context, CardListActivity.class).putExtra("key_deck_id", deckId);
        if (title != null) {
            intent.putExtra("key_card_list_title", title);
        }
        CardListActivity activity = Robolectric.buildActivity(CardListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static CardListFragment<?> fragment(CardListActivity activity) {
        // The list fragment is the one placed in the container whose id is mInflatedView's id.
        return (CardListFragment<?>) activity.getSupportFragmentManager().findFragmentById(activity.mInflatedView.getId());
    }

    /**
     * Presses the positive button of the latest dialog, then idles so the action's toast and
     * database changes are in place before assertions.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsTheCardsOfOneDeckOrOfEveryDeckOnForReview() {
        CardListActivity activity = start(11, "Spanish");
        assertEquals("Spanish", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("hola", "adios", "gracias"), texts(activity, R.id.tv_front));

        assertEquals(Arrays.asList("hola", "adios", "gracias", "monet"), texts(start(-1, null), R.id.tv_front));
        realm.beginTransaction();
        // Clearing deck 12's checked flag drops its card from the all-decks list, which is then
        // titled "Cards".
        db.findDeck(realm, 12).setChecked(false);
        realm.commitTransaction();
        CardListActivity all = start(-1, null);
        assertEquals("Cards", all.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("hola", "adios", "gracias"), texts(all, R.id.tv_front));
    }

    @Test
    public void theHomeScreenCategoriesListCardsByTheirReviewDay() {
        // The review times are set around now: 101 yesterday, 102 a minute ago, 103 a minute from
        // now, 104 tomorrow. The max and min keep the times within the day when the test runs
        // close to midnight.
        long now = System.currentTimeMillis();
        int today = DateUtils.dayIndex(now);
        int minute = DateUtils.millisOfDay(now);
        realm.beginTransaction();
        review(101, today - 1, 0, 100);
        review(102, today, Math.max(minute - 60000, 0), 100);
        review(103, today, Math.min(minute + 60000, (int) DAY - 1), 100);
        review(104, today + 1, 0, 100);
        realm.commitTransaction();
        // With deck -1, the title string picks the category; each category holds exactly the card
        // placed in it.
        assertEquals(Collections.singletonList("hola"), texts(start(-1, context.getString(R.string.label_before_today)), R.id.tv_front));
        assertEquals(Collections.singletonList("adios"), texts(start(-1, context.getString(R.string.label_today_past)), R.id.tv_front));
        assertEquals(Collections.singletonList("gracias"), texts(start(-1, context.getString(R.string.label_today_future)), R.id.tv_front));
        assertEquals(Collections.singletonList("monet"), texts(start(-1, context.getString(R.string.label_after_today)), R.id.tv_front));
        // All cards have factor 100, so the unscheduled list is empty. Setting card 101's factor
        // to 0 moves it there.
        assertEquals(Collections.emptyList(), texts(start(-1, context.getString(R.string.name_unscheduled)), R.id.tv_front));
        realm.beginTransaction();
        review(101, today - 1, 0, 0);
        realm.commitTransaction();
        assertEquals(Collections.singletonList("hola"), texts(start(-1, context.getString(R.string.name_unscheduled)), R.id.tv_front));
    }

    /**
     * Changes a managed card directly, so callers have to wrap calls in a realm transaction.
     */
    private void review(long id, int day, int millisOfDay, int factor) {
        RealmCardItem card = db.findCard(realm, id, false);
        card.setReviewDate(day);
        card.setReviewTime(millisOfDay);
        card.setReviewDateFactor(factor);
    }

    @Test
    public void sortsFromThePopupAndFiltersTheShownCards() {
        CardListActivity activity = start(11, "Spanish");
        shadowOf(activity).clickMenuItem(R.id.action_sort_all);
        // The importance-descending radio in the sort popup reorders the list by importance 5, 3,
        // 1: adios, hola, gracias.
        fragment(activity).mAdapterSortPopupWindow.getContentView().findViewById(R.id.rb_sort_importance_descending).performClick();
        idle();
        assertEquals(Arrays.asList("adios", "hola", "gracias"), texts(activity, R.id.tv_front));

        fragment(activity).doAdapterFilter(0, null);
        // doAdapterFilter shows a popup, and its filter field is taken from the application's
        // latest popup window.
        EditText filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.et_filter);
        // The uppercase "GRA" still matches "gracias". Clearing the filter brings back the sorted
        // order, not the insertion order.
        filter.setText("GRA");
        idle();
        assertEquals(Collections.singletonList("gracias"), texts(activity, R.id.tv_front));
        filter.setText("");
        idle();
        assertEquals(Arrays.asList("adios", "hola", "gracias"), texts(activity, R.id.tv_front));
    }

    @Test
    public void selectedCardsHaveTheirScheduleCancelledThenSetAgainFromTheMenu() {
        CardListActivity activity = start(11, "Spanish");
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        idle();
        // With every card selected, the action-mode menu shows schedule but hides add.
        assertTrue(fragment(activity).mActionModeMenu.findItem(R.id.action_schedule).isVisible());
        assertFalse(fragment(activity).mActionModeMenu.findItem(R.id.action_add).isVisible());

        // new cards are scheduled
        fragment(activity).handleMenuItem(R.id.action_schedule);
        // All selected cards already have a schedule, so scheduling is refused with a toast and
        // nothing changes.
        assertEquals("Select at least one unscheduled card", ShadowToast.getTextOfLatestToast());
        fragment(activity).handleMenuItem(R.id.action_cancel_schedule);
        confirm();
        // The cancel affects only the three selected cards; card 104 in deck 12 keeps its factor.
        assertEquals("3 schedules cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.findCard(realm, 101, false).getReviewDateFactor());
        assertTrue(db.findCard(realm, 104, false).getReviewDateFactor() > 0); // not selected

        // Once their schedules are cancelled, the same three cards can be scheduled again.
        fragment(activity).handleMenuItem(R.id.action_schedule);
        confirm();
        assertEquals("3 cards scheduled", ShadowToast.getTextOfLatestToast());
        assertTrue(db.findCard(realm, 101, false).getReviewDateFactor() > 0);
    }

    @Test
    public void selectedCardsMoveToTheDeckChosenInTheDeckList() {
        CardListActivity activity = start(11, "Spanish");
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        idle();
        fragment(activity).handleMenuItem(R.id.action_change_deck);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeckListActivity.class.getName(), pick.getComponent().getClassName());
        // The result carries only the deck id. Afterwards deck 12 holds all four cards, and deck
        // 11's list is empty.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key_deck_id", 12L));
        idle();
        assertEquals(4, db.countCardsInDeck(12));
        assertEquals(Collections.emptyList(), texts(activity, R.id.tv_front));
    }

    @Test
    public void aSwipedCardIsDeletedAfterTheCountdownUnlessUndone() {
        CardListActivity activity = start(11, "Spanish");
        // After the swipe with true, the card is still listed. After the swipe with false, it is
        // gone from both the database and the list.
        swipeLeft(fragment(activity), row(activity, R.id.tv_front, "adios"), true);
        assertEquals(Arrays.asList("hola", "adios", "gracias"), texts(activity, R.id.tv_front));
        swipeLeft(fragment(activity), row(activity, R.id.tv_front, "adios"), false);
        assertNull(db.findCard(realm, 102, false));
        assertEquals(Arrays.asList("hola", "gracias"), texts(activity, R.id.tv_front));
    }

    @Test
    public void cardsWithADayDateAreGroupedUnderThatDaysHeader() {
        realm.beginTransaction();
        // Card 103 now has pattern 0, while the other two keep pattern 3.
        db.findCard(realm, 103, false).setDatePatternIndex(0);
        realm.commitTransaction();
        CardListActivity activity = start(11, "Spanish");
        CardHeaderDecorationAdapter<?> headers = fragment(activity).mCardHeaderDecorationAdapter;
        int day = DateUtils.dayIndex(5000 * DAY);
        // hola at position 0 gets the day index of its datetime as header id, and gracias at
        // position 2 (pattern 0) gets -1, meaning no day header.
        assertEquals(day, headers.getHeaderId(0));
        assertEquals(-1L, headers.getHeaderId(2));
        RecyclerView rv = list(activity);
        RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(rv);
        headers.onBindHeaderViewHolder(header, 0);
        // The header title is the date of day 5000, formatted by DateUtils.
        assertEquals(DateUtils.formatDate(5000 * DAY), ((TextView) header.itemView.findViewById(R.id.tv_type)).getText().toString());

        // where the clocks change, a winter day keeps its own date
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            long winterNoon = 5100 * DAY + 12 * 3600000L;
            // The instant is noon, twelve hours from either midnight, so the date shown does not
            // depend on a one-hour clock change.
            assertEquals(DateUtils.formatDate(winterNoon), headers.getHeaderTitle(header, 0, DateUtils.dayIndex(winterNoon)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void theMenuOpensTheDeckListAndTheEditorForTheShownDeck() {
        CardListActivity activity = start(11, "Spanish");
        shadowOf(activity).clickMenuItem(R.id.action_deck_list);
        assertEquals(DeckListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardEditActivity.class.getName(), add.getComponent().getClassName());
        // The add intent carries the shown deck's id, 11, for the editor.
        assertEquals(11L, add.getLongExtra("key_deck_id", 0));
    }
}
