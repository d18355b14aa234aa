/*
 * Checks CardDetailActivity against a card inserted directly through MemoryDatabase. The card is
 * shown on two pages with title and deck, its tag chips and the edit menu item start the search
 * and editor screens, text-to-speech reads it aloud, and menu items cancel its schedule and delete
 * it. Each helper opens its own realm and closes it before returning. All tests use card 42 in
 * deck 7.
 */
package com.talmelix.flashcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.database.MemoryDatabase;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardDetailActivityTest extends CardScreens {

    /**
     * Wraps plain text as rich-text JSON with no spans; the second argument is the full text
     * length.
     */
    private static String json(String text) {
        return RichEditorJsonHelper.toJson(new SpannableString(text), text.length());
    }

    /** A card of deck "Spanish", scheduled as the editor schedules a new card, with no related cards. */
    private static void insertCard() {
        Realm realm = MemoryDatabase.getRealm();
        MemoryDatabase database = MemoryDatabase.getInstance();
        database.insertDeck(realm, 7L, 0, null, "Spanish", false, true, 0, 0L, "");
        // The card is linked to the deck object read back here, so its detail page can show
        // "Spanish".
        RealmDeckItem deck = database.findDeck(realm, 7L);
        // The tags "uno,dos" become two chips; the first test clicks the second one.
        database.insertCard(realm, 42L, json("hola"), json("hello"), 4, deck, "Greeting", "uno,dos", 0L, 0, false);
        // Gives the card a schedule. The cancel-schedule menu item is visible only while the card
        // has one, as the last test checks.
        database.updateCardReview(realm, database.findCard(realm, 42L, false), 99);
        MemoryDatabase.closeRealm(realm);
    }

    /**
     * Returns null once the card is deleted, which the delete check relies on.
     */
    private static RealmCardItem card42() {
        Realm realm = MemoryDatabase.getRealm();
        RealmCardItem card = MemoryDatabase.getInstance().findCard(realm, 42L, true);
        MemoryDatabase.closeRealm(realm);
        return card;
    }

    private static CardDetailActivity startDetail() {
        return start(CardDetailActivity.class, new Intent().putExtra("key_item_id", 42L));
    }

    @Test
    public void theDetailShowsBothSidesAndOpensTheEditorAndTheTagSearch() {
        insertCard();
        CardDetailActivity activity = startDetail();
        View front = page(activity, 0);
        assertEquals("hola", ((TextView) front.findViewById(R.id.tv_front)).getText().toString());
        assertEquals("Greeting", ((TextView) front.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Spanish", ((TextView) front.findViewById(R.id.tv_deck_name)).getText().toString());
        assertEquals("Greeting", activity.getSupportActionBar().getTitle().toString());

        // Switches to the back page; idle lets the pager create it before page(activity, 1) reads
        // it.
        activity.mViewPager.setCurrentItem(1);
        idle();
        assertEquals("hello", ((TextView) page(activity, 1).findViewById(R.id.tv_back)).getText().toString());

        ((ViewGroup) front.findViewById(R.id.container_quiz)).getChildAt(1).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("dos", search.getStringExtra("search_query_text"));

        assertTrue(activity.mMenu.findItem(R.id.action_edit).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(42L, edit.getLongExtra("key_item_id", -1));
    }

    @Test
    public void theSpeakerReadsTheCardAloud() {
        insertCard();
        CardDetailActivity activity = startDetail();
        // The TextToSpeech is a shadow, so initialization is reported by hand through its
        // listener. The speaker button is visible once SUCCESS is delivered and the looper has
        // run.
        ShadowTextToSpeech tts = shadowOf(activity.mTextToSpeechHelper.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        View speaker = activity.findViewById(R.id.fab_speaker);
        assertEquals(View.VISIBLE, speaker.getVisibility());
        speaker.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<String> spoken = tts.getSpokenTextList();
        assertTrue(spoken.toString(), spoken.containsAll(Arrays.asList("Greeting", "hola", "hello")));
    }

    @Test
    public void theMenuCancelsTheScheduleAndDeletesTheCard() {
        insertCard();
        CardDetailActivity activity = startDetail();
        assertTrue(activity.mMenu.findItem(R.id.action_cancel_schedule).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_cancel_schedule);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirmation the activity finishes and the stored review factor is 0, meaning the
        // card is no longer scheduled.
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, card42().getReviewDateFactor());

        // A new detail screen for the same card no longer offers the cancel-schedule item, and
        // deleting it leaves findCard returning null.
        activity = startDetail();
        assertFalse(activity.mMenu.findItem(R.id.action_cancel_schedule).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(card42());
    }
}
