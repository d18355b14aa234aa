/*
 * Tests the deck list screen under Robolectric with two decks and one card inserted in setUp, and
 * holds the static list helpers that the card relation tests also import. The helpers lay the
 * RecyclerView out at a fixed size before reading its rows, find rows by the text of one view, and
 * drive swipes through the fragment's itemSwiped callback instead of touch events. Each test
 * starts the activity through start(), then acts through menu items, rows and dialogs and checks
 * both the shown rows and the database.
 */
package com.talmelix.flashcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MemoryDatabase;
import app.util.PrefsUtils;

import com.mikepenz.fastadapter.FastAdapter;
import com.talmelix.flashcard.common.fragment.BaseRecyclerViewFragment;
import com.talmelix.flashcard.fragment.DeckListFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import items.FastItem;

@RunWith(RobolectricTestRunner.class)
public class DeckListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MemoryDatabase db;
    private Realm realm;

    @Before
    public void setUp() {
        PrefsUtils.putBoolean(context, "key_show_tour_guide", false);
        realm = MemoryDatabase.getRealm();
        db = MemoryDatabase.getInstance();
        db.insertDeck(realm, 11, 0, null, "Spanish", false, false, 0, 0, null);
        db.insertDeck(realm, 12, 0, null, "Art", false, false, 0, 0, null);
        realm.beginTransaction();
        // Deck 11 gets an intro and deck 12 an author, the fields the filter test matches on.
        db.findDeck(realm, 11).setIntro("Verbs of the week");
        db.findDeck(realm, 12).setAuthor("Monet");
        // Card 101 belongs to deck 11, so deleting that deck must take this card along.
        db.insertCard(realm, 101, "{\"spans\":[],\"text\":\"hola\"}", "{\"spans\":[],\"text\":\"hello\"}", 3,
                db.findDeck(realm, 11), "", "", 0L, 0, true);
        realm.commitTransaction();
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    public static void idle() {
        // Runs every task already posted to the main looper without moving the clock forward;
        // delayed tasks wait for swipeLeft's timed idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DeckListActivity start(boolean asPicker) {
        ActivityController<DeckListActivity> controller = Robolectric.buildActivity(DeckListActivity.class,
                new Intent(context, DeckListActivity.class));
        if (asPicker) {
            // The calling activity is set before setup(), so the activity already sees itself
            // started for a result when it is created.
            shadowOf(controller.get()).setCallingActivity(new ComponentName(context, CardListActivity.class));
        }
        DeckListActivity activity = controller.setup().get();
        idle();
        return activity;
    }

    public static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    /** The list under root (a window, or a page of a pager whose pages' lists share one id), laid out. */
    public static RecyclerView list(View root) {
        // Measuring and laying out at a fixed 480 by 2400 makes the list bind its rows as child
        // views; only rows that fit in that area become children, so every helper below sees only
        // those.
        RecyclerView rv = root.findViewById(R.id.rv_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2400);
        return rv;
    }

    /** The row showing this text in the view textId, or null. */
    public static View row(Activity activity, int textId, String text) {
        return row(activity.getWindow().getDecorView(), textId, text);
    }

    public static View row(View root, int textId, String text) {
        RecyclerView rv = list(root);
        // Returns the first child whose view textId shows exactly this text; rows without that
        // view are skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(textId);
            if (tv != null && text.equals(tv.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the view textId of the rows not swiped away, in order. */
    public static List<String> texts(Activity activity, int textId) {
        return texts(activity.getWindow().getDecorView(), textId);
    }

    public static List<String> texts(View root, int textId) {
        RecyclerView rv = list(root);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A row counts only while its item_content view is visible; the cast below assumes
            // each such row has a textId view.
            View content = rv.getChildAt(i).findViewById(R.id.item_content);
            if (content != null && content.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    /** Swipes the row left as the list's swipe callback does, then taps its undo button if asked. */
    public static void swipeLeft(BaseRecyclerViewFragment<?, ?> listFragment, View row, boolean undo) {
        // The holder's adapter position and item are passed to itemSwiped just as a left swipe
        // gesture would pass them.
        RecyclerView.ViewHolder holder = list(listFragment.getView()).getChildViewHolder(row);
        listFragment.itemSwiped(holder.getAdapterPosition(), (FastItem) FastAdapter.getHolderAdapterItem(holder),
                ItemTouchHelper.LEFT);
        idle();
        if (undo) {
            RecyclerView rv = list(listFragment.getView());
            // Every shown undo button is clicked, so at most the rows swiped and not yet settled
            // are restored.
            for (int i = 0; i < rv.getChildCount(); i++) {
                View undoButton = rv.getChildAt(i).findViewById(R.id.swiped_action);
                if (undoButton != null && undoButton.isShown()) {
                    undoButton.performClick();
                }
            }
        }
        // Moving the clock four seconds lets delayed work run: in the deck test the swiped deck
        // and its card are gone once this returns.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    public static <V extends View> V find(View root, Class<V> type) {
        // Depth first, the root itself before its children; the first match found is returned, or
        // null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V view = find(((ViewGroup) root).getChildAt(i), type);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Types into the latest dialog's text field and presses OK. */
    public static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText in the dialog gets the text, so the dialog is expected to hold one
        // input.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static DeckListFragment<?> fragment(DeckListActivity activity) {
        // The deck list fragment sits in the container with the id of the activity's inflated
        // view.
        return (DeckListFragment<?>) activity.getSupportFragmentManager().findFragmentById(activity.mInflatedView.getId());
    }

    @Test
    public void listsTheDefaultDeckFirstAndOpensTheCardsOfATappedDeck() {
        DeckListActivity activity = start(false);
        assertEquals("Decks", activity.getSupportActionBar().getTitle().toString());
        // The default deck leads, then the inserted decks by name, Art before Spanish, whatever
        // their insertion order.
        assertEquals(Arrays.asList("Default deck", "Art", "Spanish"), texts(activity, R.id.tv_name));

        row(activity, R.id.tv_name, "Spanish").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11L, intent.getLongExtra("key_deck_id", 0));
        assertEquals("Spanish", intent.getStringExtra("key_card_list_title"));

        // Tapping the default deck opens its cards too, under its own id and title.
        row(activity, R.id.tv_name, "Default deck").performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(-998L, intent.getLongExtra("key_deck_id", 0));
        assertEquals("Default deck", intent.getStringExtra("key_card_list_title"));
    }

    @Test
    public void startedForAResultItReturnsTheTappedDeck() {
        DeckListActivity activity = start(true);
        row(activity, R.id.tv_name, "Art").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(12L, shadowOf(activity).getResultIntent().getLongExtra("key_deck_id", 0));
        assertEquals("Art", shadowOf(activity).getResultIntent().getStringExtra("key_deck_name"));
        // As a picker, a tap returns the deck's id and name and finishes instead of opening the
        // deck's cards.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addsADeckFromTheMenuButNotAnEmptyOrTakenName() {
        DeckListActivity activity = start(false);
        shadowOf(activity).clickMenuItem(R.id.action_deck_add);
        // A name of only spaces is rejected with a toast, as is a name already taken.
        answerDialog("  ");
        assertEquals("The deck name cannot be empty", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_deck_add);
        answerDialog("Art");
        assertEquals("A deck with this name already exists", ShadowToast.getTextOfLatestToast());
        // Still three decks after both refusals: neither name was stored.
        assertEquals(3, realm.where(com.talmelix.flashcard.item.RealmDeckItem.class).count()); // with the default deck

        shadowOf(activity).clickMenuItem(R.id.action_deck_add);
        answerDialog(" Aardvark "); // sorts first: inserted at the top of the list at once
        // The surrounding spaces are gone from the stored name.
        assertTrue(db.deckExistsByName(realm, "Aardvark"));
        assertEquals(Arrays.asList("Default deck", "Aardvark", "Art", "Spanish"), texts(activity, R.id.tv_name));
    }

    @Test
    public void tapsToggleDecksInTheActionModeAndTheSelectedDeckIsRenamedAndMoves() {
        DeckListActivity activity = start(false);
        // A long click starts the action mode with Art selected; the mode title counts the
        // selected decks.
        row(activity, R.id.tv_name, "Art").performLongClick();
        idle();
        row(activity, R.id.tv_name, "Spanish").performClick();
        idle();
        assertEquals("2", fragment(activity).mActionModeHelper.actionMode.getTitle().toString());
        // Tapping Spanish again drops it, so only Art, deck 12, is left for the edit below.
        row(activity, R.id.tv_name, "Spanish").performClick();
        idle();
        assertEquals("1", fragment(activity).mActionModeHelper.actionMode.getTitle().toString());
        // Taps during the action mode only toggled selection and opened no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(R.id.action_deck_edit);
        answerDialog("Zoology"); // sorts last now: the row moves, and shows once
        assertEquals("Zoology", db.findDeck(realm, 12).getDeckName());
        assertEquals(Arrays.asList("Default deck", "Spanish", "Zoology"), texts(activity, R.id.tv_name));
        // Reading the rows twice, each through a new layout, checks that the renamed row keeps a
        // single place.
        assertEquals(Arrays.asList("Default deck", "Spanish", "Zoology"), texts(activity, R.id.tv_name));
    }

    @Test
    public void theCheckboxAndTheMenuTurnDecksOffAndOnForReview() {
        DeckListActivity activity = start(false);
        row(activity, R.id.tv_name, "Spanish").findViewById(R.id.iv_enable).performClick();
        // The checkbox of Spanish sets deck 11 to unchecked right away, without a dialog.
        assertFalse(db.findDeck(realm, 11).isChecked());

        // one of the selected decks is off: all are turned on; then all are on: all are turned off
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        idle();
        // The toggle is called on the fragment directly with every deck selected.
        fragment(activity).handleMenuItem(R.id.action_toggle_enable);
        assertTrue(db.findDeck(realm, 11).isChecked() && db.findDeck(realm, 12).isChecked());
        fragment(activity).handleMenuItem(R.id.action_toggle_enable);
        assertFalse(db.findDeck(realm, 11).isChecked() || db.findDeck(realm, 12).isChecked());
    }

    @Test
    public void aSwipedDeckIsDeletedWithItsCardsAfterTheCountdownUnlessUndone() {
        DeckListActivity activity = start(false);
        swipeLeft(fragment(activity), row(activity, R.id.tv_name, "Spanish"), true);
        // After undo the row is back and card 101 is still stored, although swipeLeft advanced the
        // clock.
        assertEquals(Arrays.asList("Default deck", "Art", "Spanish"), texts(activity, R.id.tv_name));
        assertEquals(1, realm.where(RealmCardItem.class).count());

        swipeLeft(fragment(activity), row(activity, R.id.tv_name, "Spanish"), false);
        assertNull(db.findDeck(realm, 11));
        // Without undo, deck 11 and its card 101 are both removed once the countdown has run.
        assertEquals(0, realm.where(RealmCardItem.class).count());
        assertEquals(Arrays.asList("Default deck", "Art"), texts(activity, R.id.tv_name));
    }

    @Test
    public void sortsByNameFromThePopupAndFiltersOnIntroOrAuthor() {
        DeckListActivity activity = start(false);
        shadowOf(activity).clickMenuItem(R.id.action_sort_all);
        fragment(activity).mAdapterSortPopupWindow.getContentView().findViewById(R.id.rb_sort_name_descending).performClick();
        idle();
        // Sorting by name descending swaps Spanish and Art, yet the default deck stays on top.
        assertEquals(Arrays.asList("Default deck", "Spanish", "Art"), texts(activity, R.id.tv_name));

        // Opens the filter popup, whose text field is fetched as the latest popup window of the
        // application.
        fragment(activity).doAdapterFilter(1, null);
        EditText filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.et_filter);
        filter.setText("VERBS");
        idle();
        // VERBS matches the intro Verbs of the week, so case is ignored; the default deck is shown
        // under each filter.
        assertEquals(Arrays.asList("Default deck", "Spanish"), texts(activity, R.id.tv_name));
        filter.setText("monet");
        idle();
        assertEquals(Arrays.asList("Default deck", "Art"), texts(activity, R.id.tv_name));
        filter.setText("");
        idle();
        // An empty filter shows all decks again, still in descending name order.
        assertEquals(Arrays.asList("Default deck", "Spanish", "Art"), texts(activity, R.id.tv_name));
    }
}
