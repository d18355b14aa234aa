/*
 * Drives CardEditActivity for a new card and for an existing one. For the new card it enters rich
 * text with a bold span, importance, title, a tag picked through SearchActivity, a deck picked
 * through DeckListActivity, a date from the picker and the back side, then checks the saved
 * RealmCardItem. Other tests check that leaving with unsaved changes asks first, that the camera
 * action starts a capture, and that the next-review toast shows the local time. Results from
 * picker screens are fed back with receiveResult in the order the screen started them.
 */
package com.talmelix.flashcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.database.MemoryDatabase;

import cc.brainbook.android.richeditortoolbar.RichEditText;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import cc.brainbook.android.richeditortoolbar.span.character.BoldSpan;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.tag.activity.SearchActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;


@RunWith(RobolectricTestRunner.class)
public class CardEditActivityTest extends CardScreens {

    @Test
    public void theEditorSavesANewCardWithRichTextImportanceTagDateAndDeck() {
        // Deck 7 exists before the screen starts, so the deck result later in the test refers to a
        // stored deck.
        MemoryDatabase.getInstance().insertDeck(null, 7L, 0, null, "Spanish", false, true, 0, 0L, "");
        CardEditActivity activity = start(CardEditActivity.class, new Intent());
        View page = page(activity, 0);

        RichEditText editor = page.findViewById(R.id.et_rich_edit_text);
        editor.setText("hola mundo");
        // Selecting characters 0 to 4 ("hola") makes the Bold button cover exactly those, checked
        // after save as span start 0 and end 4.
        editor.setSelection(0, 4);
        button((ViewGroup) page.findViewById(R.id.rich_editor_tool_bar), "Bold").performClick();
        ((RatingBar) page.findViewById(R.id.rb_importance)).setRating(3);
        ((EditText) page.findViewById(R.id.et_title)).setText("Greetings");

        page.findViewById(R.id.tv_add_tag).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen's result carries the chosen tag in "search_query_text", and the card
        // is saved with tags "verbs".
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("search_query_text", "verbs"));

        page.findViewById(R.id.btn_choose_deck).performClick();
        Intent decks = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeckListActivity.class.getName(), decks.getComponent().getClassName());
        shadowOf(activity).receiveResult(decks, Activity.RESULT_OK,
                new Intent().putExtra("key_deck_id", 7L).putExtra("key_deck_name", "Spanish"));

        ((Spinner) page.findViewById(R.id.sp_datetime_length)).setSelection(3);
        idle();
        // The spinner is set to pattern 3 and idled before the date button is pressed, so the
        // picker opens for that pattern.
        page.findViewById(R.id.btn_datetime_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is January.
        picker.updateDate(2024, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();

        activity.mViewPager.setCurrentItem(1);
        idle();
        ((EditText) page(activity, 1).findViewById(R.id.et_rich_edit_text)).setText("hello world");

        // The edits above have set isNeedSave, and the card is only written when the save menu
        // item is clicked.
        assertTrue(activity.isNeedSave);
        shadowOf(activity).clickMenuItem(R.id.action_save);

        RealmCardItem card = onlyCard();
        Spanned text = RichEditorJsonHelper.fromJson(card.getFrontText());
        assertEquals("hola mundo", text.toString());
        assertEquals("hello world", RichEditorJsonHelper.fromJson(card.getBackText()).toString());
        BoldSpan bold = text.getSpans(0, text.length(), BoldSpan.class)[0];
        assertEquals(0, text.getSpanStart(bold));
        assertEquals(4, text.getSpanEnd(bold));
        assertEquals(3, card.getImportance());
        assertEquals("Greetings", card.getTitle());
        assertEquals("verbs", card.getTags());
        assertEquals("Spanish", card.getDeck().getDeckName());
        assertEquals(3, card.getDatePatternIndex());
        assertEquals(1705276800000L, card.getTimestamp());  // 2024-01-15, zone-free
        assertTrue(activity.isFinishing());
        // Saving a new card finishes the screen and shows a toast beginning "Next review: ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Next review: "));
    }

    @Test
    public void editingACardAsksBeforeLeavingAndSavesOnlyWhatChanged() {
        // 12 is the length of "el otro lado". The back JSON is kept so an untouched side can be
        // compared with assertEquals on the stored string.
        String back = RichEditorJsonHelper.toJson(new android.text.SpannableString("el otro lado"), 12);
        MemoryDatabase.getInstance().insertCard(null, 42L, RichEditorJsonHelper.toJson(new android.text.SpannableString("cara"), 4),
                back, 2, null, "Old", "uno,dos", 0L, 0, false);
        CardEditActivity activity = start(CardEditActivity.class, new Intent().putExtra("key_item_id", 42L));
        View page = page(activity, 0);
        assertEquals("cara", ((TextView) page.findViewById(R.id.et_rich_edit_text)).getText().toString());
        // The two tags "uno" and "dos" are shown as two children of the quiz container.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.container_quiz)).getChildCount());
        assertFalse(activity.isNeedSave);

        ((EditText) page.findViewById(R.id.et_title)).setText("New");
        TextView tag = (TextView) ((ViewGroup) page.findViewById(R.id.container_quiz)).getChildAt(1);
        // Sends an ACTION_UP at the right end of the "dos" chip, one pixel inside its width. After
        // the dialog that follows is confirmed, the saved tags are only "uno".
        tag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tag.getWidth() - 1, 1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With unsaved changes, back shows a dialog instead of finishing. After its negative
        // button the screen is still open, so the save below still runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        shadowOf(activity).clickMenuItem(R.id.action_save);
        RealmCardItem card = onlyCard();
        assertEquals("New", card.getTitle());
        assertEquals("uno", card.getTags());
        // The back side was not edited, so its stored JSON is exactly the string inserted above.
        assertEquals(back, card.getBackText());
        assertEquals("cara", RichEditorJsonHelper.fromJson(card.getFrontText()).toString());
    }

    @Test
    public void addingWithTheCameraOpensTheCameraOfTheImageDialog() {
        // This action makes the screen start an image capture at once, with an output uri whose
        // name ends in ".jpg".
        CardEditActivity activity = start(CardEditActivity.class, new Intent("action_add_item_with_camera"));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith(".jpg"));
    }

    @Test
    public void aNewCardAnnouncesItsNextReviewAtItsLocalTime() {
        // The default zone is restored in finally, so later tests run in their usual zone.
        TimeZone saved = TimeZone.getDefault();
        // five hours behind UTC, with no summer time
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            CardEditActivity activity = start(CardEditActivity.class, new Intent());
            ((EditText) page(activity, 0).findViewById(R.id.et_rich_edit_text)).setText("hola");
            shadowOf(activity).clickMenuItem(R.id.action_save);
            RealmCardItem card = onlyCard();
            // getReviewDate is used as an epoch day and getReviewTime as milliseconds into that
            // day; for example, a time of 3,600,000 gives 01:00. No zone conversion is applied
            // here, so the toast has to show the stored day and time as they are. The time part is
            // left out when it is 0.
            LocalDateTime due = LocalDate.ofEpochDay(card.getReviewDate()).atStartOfDay().plusNanos(card.getReviewTime() * 1_000_000L);
            assertEquals("Next review: " + due.format(DateTimeFormatter.ofPattern(card.getReviewTime() == 0 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss")),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
