package app.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talmelix.flashcard.maker.memory.reminder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
        assertEquals(110, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // restore skips the sheet: pick a zip
        ImportExportManager.getInstance().showImportDialog(activity, true);
        ShadowActivity.IntentForResult restore = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, restore.intent.getAction());
        assertEquals("application/zip", restore.intent.getType());
        assertEquals(100, restore.requestCode);
    }
}
