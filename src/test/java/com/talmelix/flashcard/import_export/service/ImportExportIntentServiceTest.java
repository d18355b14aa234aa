/*
 * Runs import and export jobs end to end against an in-memory Realm and real files. Each test
 * starts a job through ImportExportManager, either through its options dialog or through
 * startImportService. It then takes the service intent that was started, runs
 * ImportExportIntentService.onHandleIntent on it directly, and checks the result activity's
 * extras. After that it checks the database, the files and the preferences. runStartedService must
 * follow such a manager call, because it consumes the next started service. The tests cover CSV
 * export, CSV import with value clamping and relation linking, a malformed CSV, and zip backup and
 * restore with and without review data.
 */
package com.talmelix.flashcard.import_export.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.opencsv.CSVReader;
import com.talmelix.flashcard.activity.ImportExportAlertDialogActivity;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.item.RealmLogItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.MemoryDatabase;
import app.importexport.ImportExportManager;
import app.util.PrefsUtils;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import cc.brainbook.android.richeditortoolbar.span.block.CustomImageSpan;
import files.AppDirectories;
import io.realm.Realm;

/**
 * Each job goes from the manager's dialog or start call to the intent it starts, then through the
 * service's onHandleIntent, on real files.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The manager is a shared singleton, so each test drives it through the same instance.
     */
    private final ImportExportManager manager = ImportExportManager.getInstance();
    private AppCompatActivity activity;
    private Realm realm;

    @Before
    public void setUp() {
        // Each test gets its own Realm handle, which tearDown closes.
        realm = MemoryDatabase.getRealm();
        // A plain AppCompatActivity hosts the dialogs that the manager shows.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    /**
     * Wraps plain text as rich-editor JSON with no spans, the form in which card fronts and backs
     * are stored.
     */
    private static String rich(CharSequence text) {
        return RichEditorJsonHelper.toJson(new SpannableStringBuilder(text), text.length());
    }

    /**
     * Returns null when no card has this id, which the malformed-CSV test relies on.
     */
    private RealmCardItem card(long id) {
        return MemoryDatabase.getInstance().findCard(realm, id, false);
    }

    /** Deck 7 with cards 1-3: card 1 (with review data) relates to 2 and 3, card 3 shows an image. */
    private File seed() throws IOException {
        MemoryDatabase.getInstance().insertDeck(realm, 7, 0, null, "Words", false, true, 0, 0, null);
        final RealmDeckItem deck = MemoryDatabase.getInstance().findDeck(realm, 7);
        // A three-byte image in the pictures directory lets the restore be checked byte for byte
        // after the file is deleted.
        final File image = new File(AppDirectories.getPicturesDir(app), "cat.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The object replacement character at index 0 carries the image span. The CSV export keeps
        // that character, followed by the plain text.
        final SpannableStringBuilder withImage = new SpannableStringBuilder("\uFFFC cat");
        withImage.setSpan(new CustomImageSpan(image.getPath(), "", 0, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Card 1's front holds a comma and its back holds double quotes, so CSV quoting is
        // exercised on export.
        MemoryDatabase.getInstance().insertCard(realm, 1, rich("apple, red"), rich("a \"fruit\""), 3, deck, "t1", "food", 0, 0, false);
        MemoryDatabase.getInstance().insertCard(realm, 2, rich("pear"), rich("b"), 1, deck, "", "", 0, 0, false);
        MemoryDatabase.getInstance().insertCard(realm, 3, RichEditorJsonHelper.toJson(withImage, withImage.length()), rich("c"), 1, deck, "", "", 0, 0, false);
        // The review factor and the relations are set in one transaction after all three cards
        // exist, because card 1 must reference cards 2 and 3.
        realm.beginTransaction();
        card(1).setReviewDateFactor(250);
        card(1).getRelates().addAll(Arrays.asList(card(2), card(3)));
        // One log row with evaluation 2 is stored. A backup with review data brings it back, and
        // one without review data leaves the log table empty.
        final RealmLogItem log = new RealmLogItem();
        log.setLogId(11);
        log.setTitle("t1");
        log.setEvaluation(2);
        realm.copyToRealmOrUpdate(log);
        realm.commitTransaction();
        return image;
    }

    /**
     * Cards, decks and logs are removed, so a restore has to recreate all of them from the zip.
     */
    private void wipe() {
        realm.beginTransaction();
        realm.where(RealmCardItem.class).findAll().deleteAllFromRealm();
        realm.where(RealmDeckItem.class).findAll().deleteAllFromRealm();
        realm.where(RealmLogItem.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /** Clicks the given views of the options dialog, then its positive button. */
    private void clickOptions(int... ids) {
        // The latest dialog is the options dialog the manager has just shown.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that any work posted by the positive button runs before the
        // started service is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service on the intent the manager started; returns the result dialog's intent. */
    private Intent runStartedService() {
        // getNextStartedService removes the intent from the queue, so each call handles the next
        // job in order.
        final Intent intent = shadowOf(app).getNextStartedService();
        final ImportExportIntentService service = Robolectric.buildService(ImportExportIntentService.class, intent).create().get();
        // onHandleIntent is called on the test thread, so the whole job finishes before the next
        // line runs.
        service.onHandleIntent(intent);
        // The service reports its outcome by starting ImportExportAlertDialogActivity with title,
        // msg and isSuccess extras.
        final Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ImportExportAlertDialogActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    private void assertSuccess(Intent result) {
        // On failure the assertion message shows the service's title and msg.
        assertTrue(result.getStringExtra("title") + ": " + result.getStringExtra("msg"), result.getBooleanExtra("isSuccess", false));
        // data.json, log.json and setup.json never outlive a run
        assertArrayEquals(new String[0], AppDirectories.getTempDir(app).list());
    }

    @Test
    public void exportsCardsToCsvWithoutHeader() throws Exception {
        seed();
        final File csv = new File(app.getCacheDir(), "cards.csv");
        // Type 1 exports cards 1, 2 and 3 as CSV to the given file.
        manager.showOptionsDialog(1, activity, Uri.fromFile(csv), new Long[]{1L, 2L, 3L}, false);
        clickOptions(); // yes: with review data
        assertSuccess(runStartedService());

        // All three rows are data rows, so the export writes no header line.
        final List<String[]> rows = new CSVReader(new FileReader(csv)).readAll();
        assertEquals(3, rows.size());
        for (String[] row : rows) {
            // There are twenty columns per row, one for each field that ImportExportCard carries.
            assertEquals(20, row.length);
        }
        // Front and back are written as plain text rather than rich JSON, with the comma and
        // quotes intact.
        assertEquals(Arrays.asList("1", "apple, red", "a \"fruit\"", "3", "7", "t1", "food"), Arrays.asList(rows.get(0)).subList(0, 7));
        assertEquals("250", rows.get(0)[10]);
        // Column 10 is the review date factor. Column 19 holds the relate ids, joined by commas.
        assertEquals("2,3", rows.get(0)[19]);
        // The image card exports its replacement character and text, and it has no relates, so its
        // last column is empty.
        assertEquals("\uFFFC cat", rows.get(2)[1]);
        assertEquals("", rows.get(2)[19]);
    }

    @Test
    public void importsCsvAndLinksRelatedCards() throws Exception {
        final File csv = new File(app.getCacheDir(), "in.csv");
        // Row 1 relates to cards 2 and 3. Row 2 has importance 9 and factor -5. Row 3 names deck
        // 8, which does not exist, and relates back to card 1.
        Files.write(csv.toPath(), ("\"1\",\"apple, red\",\"a \"\"fruit\"\"\",\"3\",\"7\",\"t1\",\"food\",\"0\",\"0\",\"false\",\"250\",\"0\",\"0\",\"0\",\"0\",\"4\",\"0\",\"0\",\"0\",\"2,3\"\n"
                + "\"2\",\"pear\",\"b\",\"9\",\"7\",\"\",\"\",\"0\",\"0\",\"false\",\"-5\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"\"\n"
                + "\"3\",\"plum\",\"c\",\"1\",\"8\",\"\",\"\",\"0\",\"0\",\"false\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"1\"\n")
                .getBytes(StandardCharsets.UTF_8));
        manager.startImportService(1, activity, Uri.fromFile(csv), false);
        assertSuccess(runStartedService());

        assertEquals("apple, red", RichEditorJsonHelper.fromJson(card(1).getFrontText()).toString());
        assertEquals(250, card(1).getReviewDateFactor());
        assertEquals(0, card(2).getImportance()); // 9 is out of 0..5
        assertEquals(0, card(2).getReviewDateFactor()); // negative counts become 0
        assertEquals("8", card(3).getDeck().getDeckName()); // a missing deck is created, named by its id
        // Relations are linked only as each row lists them. Card 1 gets 2 and 3, card 3 gets 1,
        // and card 2, whose column is empty, gets none.
        assertEquals(Arrays.asList(card(2), card(3)), new ArrayList<>(card(1).getRelates()));
        assertEquals(Arrays.asList(card(1)), new ArrayList<>(card(3).getRelates()));
        assertTrue(card(2).getRelates().isEmpty());
    }

    @Test
    public void malformedCsvRowStopsTheImport() throws Exception {
        final File csv = new File(app.getCacheDir(), "bad.csv");
        // The second row's identifier is "x", while the first and third rows are valid.
        Files.write(csv.toPath(), "\"1\",\"a\",\"b\"\n\"x\",\"c\",\"d\"\n\"3\",\"e\",\"f\"\n".getBytes(StandardCharsets.UTF_8));
        manager.startImportService(1, activity, Uri.fromFile(csv), false);
        final Intent result = runStartedService();

        // opencsv (API 24+) rejects the file at the row whose identifier is not a number
        assertFalse(result.getBooleanExtra("isSuccess", true));
        // The failure message quotes the bad identifier.
        assertTrue(result.getStringExtra("msg"), result.getStringExtra("msg").contains("x"));
        // Card 1 precedes the bad row and is still absent, so nothing from the file is kept.
        assertNull(card(1));
        assertNull(card(3));
    }

    @Test
    public void backupAndRestoreWithReviewData() throws Exception {
        final File image = seed();
        // These preferences are set before the backup, then flipped before the restore, to show
        // that the restore writes them back.
        PrefsUtils.putInt(app, "key_user_coin_count", 42);
        PrefsUtils.putBoolean(app, "key_enable_reminder", false);
        final File zip = new File(app.getCacheDir(), "backup.zip");
        // Type 0 makes a zip backup of everything, so no card ids are passed.
        manager.showOptionsDialog(0, activity, Uri.fromFile(zip), null, true);
        // Checking the review-data box puts review data and logs into the backup. The next test
        // leaves it unchecked and gets isContainReviewData false.
        clickOptions(R.id.ctv_is_contain_review_data);
        assertSuccess(runStartedService());

        wipe();
        // The image is deleted so that the restore has to write it again from the zip.
        image.delete();
        PrefsUtils.putInt(app, "key_user_coin_count", 0);
        PrefsUtils.putBoolean(app, "key_enable_reminder", true);
        final List<String> categories = new ArrayList<>();
        // The receiver collects the categories of local action_reminder broadcasts, to show that
        // restoring the disabled reminder setting sends the disable category.
        final IntentFilter filter = new IntentFilter("action_reminder");
        for (String category : new String[]{"category_enable_reminder", "category_disable_reminder", "category_enable_boot_review", "category_disable_boot_review"}) {
            filter.addCategory(category);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                categories.addAll(intent.getCategories());
            }
        }, filter);

        manager.startImportService(0, activity, Uri.fromFile(zip), true);
        assertSuccess(runStartedService());
        // Local broadcasts are delivered on the main looper, so it is idled before the categories
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(250, card(1).getReviewDateFactor());
        assertEquals(Arrays.asList(card(2), card(3)), new ArrayList<>(card(1).getRelates()));
        assertEquals("Words", card(1).getDeck().getDeckName());
        assertEquals(2, realm.where(RealmLogItem.class).findFirst().getEvaluation());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(image.toPath()));
        assertEquals(42, PrefsUtils.getInt(app, "key_user_coin_count", 0));
        assertFalse(PrefsUtils.getBoolean(app, "key_enable_reminder", true));
        assertTrue(categories.toString(), categories.contains("category_disable_reminder"));
    }

    @Test
    public void backupWithoutReviewDataRestores() throws Exception {
        seed();
        PrefsUtils.putInt(app, "key_user_coin_count", 42);
        final File zip = new File(app.getCacheDir(), "backup.zip");
        manager.showOptionsDialog(0, activity, Uri.fromFile(zip), null, true);
        clickOptions(R.id.ctv_is_convert_to_exportable);
        // peekNextStartedService leaves the intent queued, so runStartedService still handles it.
        final Intent export = shadowOf(app).peekNextStartedService();
        assertFalse(export.getBooleanExtra("isContainReviewData", true));
        assertTrue(export.getBooleanExtra("isConvertToExportable", false));
        assertSuccess(runStartedService());

        wipe();
        PrefsUtils.putInt(app, "key_user_coin_count", 0);
        manager.startImportService(0, activity, Uri.fromFile(zip), true);
        assertSuccess(runStartedService());

        // Without review data the factor comes back as 0 and no logs return, while relations and
        // preferences are still restored.
        assertEquals(0, card(1).getReviewDateFactor());
        assertEquals(Arrays.asList(card(2), card(3)), new ArrayList<>(card(1).getRelates()));
        assertEquals(0, realm.where(RealmLogItem.class).count());
        assertEquals(42, PrefsUtils.getInt(app, "key_user_coin_count", 0));
    }
}
