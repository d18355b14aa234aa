/*
 * Tests the query bar of the main screen's card list page: the reserved buttons, the query dialog
 * that sets the active condition, and saving and deleting a named query. setUp stores one deck
 * with four cards of different importance, unschedules two of them, opens MainActivity on its
 * second page and keeps the fragment's view and its button bar. buttons reads the bar's labels in
 * order, and openQueryDialog returns the dialog the Query button shows.
 */
package com.talmelix.flashcard.fragment;

import static com.talmelix.flashcard.activity.DeckListActivityTest.idle;
import static com.talmelix.flashcard.activity.DeckListActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.database.MemoryDatabase;
import app.util.PrefsUtils;

import com.talmelix.flashcard.entity.RealmQueryCondition;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.main.activity.MainActivity;
import com.talmelix.flashcard.main.activity.MainActivityTest;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueryCardListFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Realm realm;
    private View page;
    private LinearLayout bar;

    @Before
    public void setUp() {
        PrefsUtils.putBoolean(context, "key_show_tour_guide", false);
        realm = MemoryDatabase.getRealm();
        MemoryDatabase db = MemoryDatabase.getInstance();
        db.insertDeck(realm, 11, 0, null, "Spanish", false, false, 0, 0, null);
        realm.beginTransaction();
        String[] fronts = {"hola", "adios", "gracias", "monet"};
        int[] importances = {3, 5, 5, 1};
        for (int i = 0; i < fronts.length; i++) {
            // Card ids run 101 to 104 in the order of fronts, with importances 3, 5, 5 and 1.
            db.insertCard(realm, 101 + i, "{\"spans\":[],\"text\":\"" + fronts[i] + "\"}", "{\"spans\":[],\"text\":\"b\"}",
                    importances[i], db.findDeck(realm, 11), "", "", 0L, 0, true);
            if (i % 2 == 1) {
                // i is 1 and 3 here, card ids 102 and 104; a review factor of 0 is what keeps a
                // card out of the scheduled list below.
                db.findCard(realm, 101 + i, false).setReviewDateFactor(0); // adios and monet unscheduled
            }
        }
        realm.commitTransaction();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        idle();
        ((ViewPager) main.findViewById(R.id.vp_view_pager)).setCurrentItem(1, false);
        idle();
        page = MainActivityTest.page(main, QueryCardListFragment.class).getView();
        bar = page.findViewById(R.id.ll_query_container);
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    private List<String> buttons() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            texts.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private AlertDialog openQueryDialog() {
        page.findViewById(R.id.btn_query).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theReservedButtonsAndTheQueryDialogSetTheConditionOfTheList() {
        // the active condition starts as "scheduled"
        assertEquals(Arrays.asList("Query", "Scheduled", "Unscheduled", "Diary", "Today"), buttons());
        assertEquals(Arrays.asList("gracias", "hola"), texts(page, R.id.tv_front));
        bar.getChildAt(2).performClick();
        idle();
        // The chosen reserved condition moves to the slot right after Query, so slot 1 now reads
        // Unscheduled.
        assertEquals("Unscheduled", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals(Arrays.asList("adios", "monet"), texts(page, R.id.tv_front));

        AlertDialog dialog = openQueryDialog();
        View root = dialog.getWindow().getDecorView();
        ((CheckBox) root.findViewById(R.id.cb_is_review_date_scheduled)).setChecked(true);
        ((CheckBox) root.findViewById(R.id.cb_importance_5)).setChecked(true);
        ((RadioButton) root.findViewById(R.id.rb_datetime_descending)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Scheduled and importance 5 together leave only gracias; adios has importance 5 but no
        // schedule.
        assertEquals(Collections.singletonList("gracias"), texts(page, R.id.tv_front));
        RealmQueryCondition active = MemoryDatabase.getInstance().findQueryCondition(realm, 0L);
        assertEquals(Collections.singletonList(5), new ArrayList<>(active.getImportanceList()));
        // The dialog's choice is stored on the condition with id 0, and 113 is the newest-first
        // date/time code that ListSortFilterRulesTest checks.
        assertEquals(113, active.getSortMode());
    }

    @Test
    public void aSavedQueryGetsAButtonAndALongPressDeletesThatQueryOnly() {
        AlertDialog dialog = openQueryDialog();
        View root = dialog.getWindow().getDecorView();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("Give the query a name to save it", ShadowToast.getTextOfLatestToast());
        // Without a name the save is refused with a toast and the dialog stays open.
        assertTrue(dialog.isShowing());
        ((EditText) root.findViewById(R.id.et_query_name)).setText("Top");
        ((CheckBox) root.findViewById(R.id.cb_is_review_date_scheduled)).setChecked(false);
        ((CheckBox) root.findViewById(R.id.cb_importance_5)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // A saved query's button goes into slot 1, ahead of the reserved ones.
        assertEquals(Arrays.asList("Query", "Top", "Scheduled", "Unscheduled", "Diary", "Today"), buttons());
        // With the scheduled box cleared and importance 5 checked, the list shows adios, the only
        // unscheduled card of importance 5.
        assertEquals(Collections.singletonList("adios"), texts(page, R.id.tv_front));

        // a reserved query asks nothing and stays
        Object shown = ShadowDialog.getLatestDialog();
        bar.getChildAt(2).performLongClick();
        // Slot 2 is now Scheduled, a reserved query, so a long press opens no new dialog.
        assertSame(shown, ShadowDialog.getLatestDialog());
        bar.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Query", "Scheduled", "Unscheduled", "Diary", "Today"), buttons());
        // The saved condition row is removed while all four cards stay.
        assertEquals(0, realm.where(RealmQueryCondition.class).equalTo("name", "Top").count());
        assertEquals(4, realm.where(RealmCardItem.class).count());
    }
}
