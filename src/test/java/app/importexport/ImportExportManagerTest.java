/*
 * Robolectric tests for ImportExportManager. The first checks which document-picker intent and
 * request code each entry point starts: CSV export goes through the bottom sheet, while backup and
 * restore go straight to a picker. The second builds FastAdapters over Realm cards and decks,
 * selects rows, and checks the card ids the manager derives from that selection. Started intents
 * are read back from the activity's shadow in start order, and each read consumes one.
 */
package app.importexport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.database.MemoryDatabase;
import core.FastAdapter;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ImportExportManagerTest {

    @Test
    public void sheetButtonsAndRestoreOpenTheDocumentPickers() {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        ImportExportManager.getInstance().showExportDialog(activity, null, new Long[]{1L}, false);
        final BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.csv).performClick();
        assertFalse(sheet.isShowing());
        ShadowActivity.IntentForResult export = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.intent.getAction());
        assertEquals("text/*", export.intent.getType());
        assertEquals(111, export.requestCode);
        assertTrue(export.intent.getStringExtra(Intent.EXTRA_TITLE).endsWith(".csv"));

        // backup skips the sheet: a zip document
        ImportExportManager.getInstance().showExportDialog(activity, null, null, true);
        // With the backup flag set, no sheet is shown; the next started intent carries request
        // code 110.
        assertEquals(110, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // restore skips the sheet: pick a zip
        ImportExportManager.getInstance().showImportDialog(activity, true);
        // Each getNextStartedActivityForResult call removes the intent it returns, so this read
        // yields the restore intent rather than either export intent.
        ShadowActivity.IntentForResult restore = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, restore.intent.getAction());
        assertEquals("application/zip", restore.intent.getType());
        assertEquals(100, restore.requestCode);
    }

    /** The list fragments' adapters carry the kit's select.SelectExtension: export reads the selection from it. */
    @Test
    public void selectedRowsGiveTheirCardIds() {
        final Realm realm = MemoryDatabase.getRealm();
        final MemoryDatabase db = MemoryDatabase.getInstance();
        db.insertDeck(realm, 7, 0, null, "A", false, true, 0, 0, null);
        db.insertDeck(realm, 8, 0, null, "B", false, true, 0, 0, null);
        // Cards 1 and 2 go into deck 7 and card 3 into deck 8, because id < 3 picks 7.
        for (long id = 1; id <= 3; id++) {
            db.insertCard(realm, id, "", "", 0, db.findDeck(realm, id < 3 ? 7 : 8), "", "", 0, 0, false);
        }

        final ItemAdapter<RealmCardItem> cards = new ItemAdapter<>();
        cards.add(db.findCard(realm, 1, false), db.findCard(realm, 2, false), db.findCard(realm, 3, false));
        final FastAdapter<RealmCardItem> cardAdapter = FastAdapter.with(cards);
        cardAdapter.withSelectable(true).withMultiSelect(true);
        // With multi-select on, positions 0 and 2 hold cards 1 and 3, which must come back in that
        // order.
        cardAdapter.select(0);
        cardAdapter.select(2);
        assertArrayEquals(new Long[]{1L, 3L}, ImportExportManager.getInstance().getSelectedCardIds(cardAdapter));

        final ItemAdapter<RealmDeckItem> decks = new ItemAdapter<>();
        decks.add(db.findDeck(realm, 7), db.findDeck(realm, 8));
        final FastAdapter<RealmDeckItem> deckAdapter = FastAdapter.with(decks);
        // Selecting position 0, deck 7, must expand to that deck's cards, ids 1 and 2; card 3 in
        // the unselected deck 8 stays out.
        deckAdapter.withSelectable(true);
        deckAdapter.select(0);
        assertArrayEquals(new Long[]{1L, 2L}, ImportExportManager.getInstance().getSelectedDeckCardIds(deckAdapter));
        MemoryDatabase.closeRealm(realm);
    }
}
