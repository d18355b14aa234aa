/*
 * Moves flashcard data between the Realm database and zip or CSV files the user picks. The UI half
 * shows a bottom sheet and starts a document picker, or below KitKat falls back to a fixed file in
 * Downloads. In that fallback it shows an options dialog before exporting. It then hands the uri
 * and flags to ImportExportIntentService as intent extras. The worker half (exportZip, exportCsv,
 * importZip and importCsv) runs against a caller-supplied Realm. Zip exports collect data.json, an
 * optional log.json and setup.json, and the referenced media files into one set before zipping.
 * Imports stage cards with their decks and save them in batches, and they link relations only
 * after every card is stored, because related cards are looked up by id.
 */
package app.importexport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import cc.brainbook.android.richeditortoolbar.span.block.CustomImageSpan;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.talmelix.flashcard.import_export.model.ImportExportCard;
import com.talmelix.flashcard.import_export.model.ImportExportData;
import com.talmelix.flashcard.import_export.model.ImportExportDeck;
import com.talmelix.flashcard.import_export.model.ImportExportLog;
import com.talmelix.flashcard.import_export.model.ImportExportSetup;
import com.talmelix.flashcard.import_export.service.ImportExportIntentService;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.item.RealmLogItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.mikepenz.fastadapter.FastAdapter;
import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.bean.exceptionhandler.ExceptionHandlerThrow;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import app.database.MemoryDatabase;

import files.AppDirectories;
import files.DateFormatter;
import files.FileProviderHelper;
import files.FileShareHelper;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import select.SelectExtension;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipException;

import app.util.CsvUtils;
import app.util.ZipUtils;

/**
 * Imports and exports cards, decks, review logs and setup as zip or csv files.
 */
public final class ImportExportManager {

    static {
        // Disable Apache Commons Logging output
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");
    }

    //region Volatile Singleton
    public static volatile ImportExportManager instance;
    /**
     * Double-checked locking keeps creation thread-safe. The volatile field lets the
     * unsynchronized first check see a fully built instance. The second check inside the lock
     * stops two threads that both saw null from each creating a manager.
     */
    public static ImportExportManager getInstance() {
        if (instance == null) {
            synchronized(ImportExportManager.class) {
                if (instance == null) {
                    instance = new ImportExportManager();
                }
            }
        }
        return instance;
    }
    //endregion

    //region Show export/import dialog
    public final void showExportDialog(@NonNull Activity activity, @Nullable Fragment fragment,
                                             @Nullable Long[] itemIds, boolean isSkipShowBottomSheetDialog) {
        // Skipping the sheet goes straight to a zip export with isContainSetup true. That flag
        // travels down to the service intent, so the archive can carry setup.json, and log.json as
        // well when review data is chosen. The sheet buttons pass false instead.
        if (isSkipShowBottomSheetDialog) {
            // Export zip file
            getInstance().chooseExportLocation(0, activity, fragment, itemIds, true);
        } else {
            // Show a dialog with the zip and csv export types
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            // Cancelling the sheet starts nothing, because only its two buttons lead to an export.
            dialog.setCancelable(true);

            // The export and import sheets inflate the same layout. Only the listeners attached to
            // its zip and csv views differ.
            final View view = activity.getLayoutInflater().inflate(R.layout.layout_bottom_sheet_dialog_import_export, null);
            dialog.setContentView(view);
            dialog.show();
            // Export zip, csv
            view.findViewById(R.id.zip).setOnClickListener(new ExportZipClickListener(dialog, activity, fragment, itemIds));
            view.findViewById(R.id.csv).setOnClickListener(new ExportCsvClickListener(dialog, activity, fragment, itemIds));
        }
    }

    /**
     * Skipping the sheet imports a zip with isContainLog true: the archive must hold setup.json,
     * and its log.json is imported when present. The sheet buttons import without them.
     */
    public final void showImportDialog(@NonNull Activity activity, boolean isSkipShowBottomSheetDialog) {
        if (isSkipShowBottomSheetDialog) {
            // Import zip file
            getInstance().openImportPicker(0, activity, true);
        } else {
            // Show a dialog with the zip and csv import types
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            dialog.setCancelable(true);

            final View view = activity.getLayoutInflater().inflate(R.layout.layout_bottom_sheet_dialog_import_export, null);
            dialog.setContentView(view);
            dialog.show();
            // Import zip, csv
            view.findViewById(R.id.zip).setOnClickListener(new ImportZipClickListener(dialog, activity));
            view.findViewById(R.id.csv).setOnClickListener(new ImportCsvClickListener(dialog, activity));
        }
    }
    //endregion

    /**
     * Choose file location
     * @param type 0 - zipped; 1 - csv
     */
    public final void chooseExportLocation(final int type, @NonNull final Activity activity,
                                     @Nullable final Fragment fragment, @Nullable final Long[] itemIds,
                                     final boolean isContainSetup) {
        // From KitKat the storage access framework lets the user choose the target. The chosen uri
        // comes back through onActivityResult with request code 110 or 111, and this method does
        // not show the options dialog on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The suggested name is the formatted current date plus .zip for type 0, or .csv for
            // any other type; the user can rename it in the picker.
            final String filename = String.format("%s%s",
                    DateFormatter.format(new Date()),
                    (type == 0) ? ".zip" : ".csv");

            // Use intent [ACTION_CREATE_DOCUMENT] to create document to export
            final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType((type == 0) ? "application/zip" : "text/*");
            intent.putExtra(Intent.EXTRA_TITLE, filename);

            // Request codes: 110 - zipped file, 111 - csv file
            final int requestCode = (type == 0) ? 110 : 111;
            // Starting from the fragment, when one is given, delivers the result to that
            // fragment's onActivityResult instead of the activity's.
            if (fragment == null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        } else {
            // Below KitKat the target is fixed: flashcards.zip or flashcards.csv in the public
            // Downloads folder, so each export of a type replaces the previous file of that type.
            final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    new StringBuilder("flashcards").append((type != 0) ? ".csv" : ".zip").toString());
            if (file.exists()) {
                file.delete();
            }
            showOptionsDialog(type, activity, Uri.fromFile(file), itemIds, isContainSetup);
        }
    }

    /**
     * Pick zipped file or csv file to extract
     * @param type 0 - zipped; 1 - csv
     */
    public final void openImportPicker(final int type, @NonNull final Activity activity, final boolean isContainLog) {
        // From KitKat the picked file comes back through onActivityResult with request code 100 or
        // 101. Since no fragment is involved here, the activity always receives the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Use intent [ACTION_GET_CONTENT] to pick zipped file to import cards
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType((type == 0) ? "application/zip" : "text/*");

            // Request codes: 100 - zipped file, 101 - csv file
            final int requestCode = (type == 0) ? 100 : 101;
            activity.startActivityForResult(intent, requestCode);
        } else {
            // Below KitKat an import reads the same fixed Downloads file that the export fallback
            // writes.
            final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    new StringBuilder("flashcards").append((type == 0) ? ".zip" : ".csv").toString());
            if (!file.exists()) {
                // A missing file only shows a short toast with its absolute path and starts no
                // service.
                Toast.makeText(activity, new FileNotFoundException(file.getAbsolutePath()).getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            // isContainLog is passed to the service unchanged.
            startImportService(type, activity, Uri.fromFile(file), isContainLog);
        }
    }

    /**
     * Show options dialog
     */
    public final void showOptionsDialog(final int type, @NonNull final Activity activity,
                                   final Uri uri, final Long[] itemIds, final boolean isContainSetup) {
        // Both branches assign builder, so show() at the end always has a dialog to build.
        AlertDialog.Builder builder = null;

        // Type 0 gets a custom view with two check boxes. Any other type is treated as CSV and
        // gets a yes/no question instead.
        if (type == 0) {
            // Build and show zipped file options dialog
            final View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_import_export, null);

            // A CheckedTextView does not toggle itself on click, so each box gets a listener that
            // calls toggle(). Their states are read only when OK is pressed.
            final CheckedTextView reviewDataView = view.findViewById(R.id.ctv_is_contain_review_data);
            reviewDataView.setOnClickListener(new ReviewDataToggleListener());

            final CheckedTextView exportableView = view.findViewById(R.id.ctv_is_convert_to_exportable);
            exportableView.setOnClickListener(new ExportableToggleListener());

            // The zip dialog cannot be cancelled and has only an OK button, so once shown it
            // always ends in an export.
            builder = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.export_data))
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The boxes are read at click time, so the export uses the user's
                            // final choice.
                            boolean isReviewDataChecked = reviewDataView.isChecked();
                            boolean isConvertToExportable = exportableView.isChecked();
                            startExportService(ImportExportManager.this, 0, isReviewDataChecked, isConvertToExportable, activity, uri, itemIds, isContainSetup);
                        }
                    });
        } else {
            // Build and show csv file options dialog
            builder = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.import_export_title_is_contain_review_data))
                    .setMessage(activity.getString(R.string.import_export_msg_no_media_file))
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Export csv with review data
                            startExportService(ImportExportManager.this, 1, true, false, activity, uri, itemIds, false);
                        }
                    })
                    .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Export csv without review data
                            startExportService(ImportExportManager.this, 1, false, false, activity, uri, itemIds, false);
                        }
                    });
        }
        builder.show();
    }

    /**
     * Packs every export choice into intent extras and starts the service. Nothing is exported
     * here, so any export errors surface in the service.
     */
    public static void startExportService(ImportExportManager manager, final int type, final boolean isReviewDataChecked,
                                           final boolean isConvertToExportable, final Activity activity, final Uri uri,
                                           final Long[] itemIds, final boolean isContainSetup) {
        // The media directory path and the provider authority are worked out on the calling side
        // and sent along as plain strings.
        final String mediaFilesDirPath = AppDirectories.getMediaFilesDir(activity).getAbsolutePath();
        // The same authority string is used to resolve the display file name and is also sent to
        // the service.
        final String authority = activity.getPackageName() + ".file.path.share";
        final String filename = FileProviderHelper.getFileName(activity, authority, uri);

        final Intent intent = new Intent(activity, ImportExportIntentService.class);
        intent.putExtra("isImport", false);
        intent.putExtra("type", type);
        intent.putExtra("fileUriString", uri.toString());
        // startImportService stores its isContainLog flag under this same key.
        intent.putExtra("isContainSetup", isContainSetup);
        intent.putExtra("isContainReviewData", isReviewDataChecked);
        intent.putExtra("isConvertToExportable", isConvertToExportable);
        intent.putExtra("filename", filename);
        intent.putExtra("mediaFilesDirPath", mediaFilesDirPath);
        intent.putExtra("authority", authority);
        // Null itemIds adds no itemIds extra at all. Otherwise the boxed ids are copied into a
        // primitive long[], and a null element would throw NullPointerException while unboxing.
        if (itemIds != null) {
            long[] ids = new long[itemIds.length];
            for (int i=0; i < itemIds.length; i++) {
                ids[i] = itemIds[i];
            }
            intent.putExtra("itemIds", ids);
        }

        // From Oreo a service started while the app may be in the background has to be started
        // with startForegroundService. The service must then call startForeground shortly after it
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    public final void startImportService(final int type, @NonNull final Activity activity,
                                    @NonNull final Uri uri, final boolean isContainLog) {
        final Intent intent = new Intent(activity, ImportExportIntentService.class);
        intent.putExtra("isImport", true);
        intent.putExtra("type", type);
        intent.putExtra("fileUriString", uri.toString());
        // The import intent sends only the direction, type, uri and flag. No file name, media path
        // or ids are sent.
        intent.putExtra("isContainSetup", isContainLog);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    //region Selected ids

    /**
     * @return ids of the selected cards
     */
    public final Long[] getSelectedCardIds(@NonNull FastAdapter<RealmCardItem> adapter) {
        // Ids are collected in the order the selection set yields its positions. Without a
        // SelectExtension the result is an empty array, not null.
        final ArrayList<Long> ids = new ArrayList<>();
        final SelectExtension extension = adapter.getExtension(SelectExtension.class);
        if (extension != null) {
            for (Integer position : (Set<Integer>) extension.getSelections()) {
                ids.add(adapter.getItem(position.intValue()).getIdentifier());
            }
        }
        return ids.toArray(new Long[ids.size()]);
    }

    /**
     * @return ids of all cards in the selected decks
     */
    public final Long[] getSelectedDeckCardIds(@NonNull FastAdapter<RealmDeckItem> adapter) {
        final ArrayList<Long> ids = new ArrayList<>();
        final SelectExtension extension = adapter.getExtension(SelectExtension.class);
        if (extension != null) {
            for (Integer position : (Set<Integer>) extension.getSelections()) {
                // Each selected deck is resolved to its cards, so the result lists card ids and
                // not deck ids.
                final RealmDeckItem deck = adapter.getItem(position);
                final long deckIdentifier = deck.getIdentifier();
                final ArrayList<Long> cardIds = new ArrayList<>();
                // A Realm is opened and closed for each selected deck. The card rows are copied
                // into plain ids before closing, because Realm results cannot be read after their
                // Realm is closed.
                final Realm realm = MemoryDatabase.getRealm();
                final RealmQuery cardQuery = realm.where(RealmCardItem.class);
                // Cards are matched on the identifier of their deck link, with the deck id
                // concatenated into the predicate string.
                cardQuery.rawPredicate("deck.identifier == " + deckIdentifier);
                final RealmResults<RealmCardItem> cardDatabaseRows = cardQuery.findAll();
                for (RealmCardItem cardDatabaseRow : cardDatabaseRows) {
                    cardIds.add(cardDatabaseRow.getIdentifier());
                }
                MemoryDatabase.closeRealm(realm);
                // The ids of the selected decks are appended one after another, and a deck with no
                // cards adds nothing.
                ids.addAll(cardIds);
            }
        }
        return ids.toArray(new Long[ids.size()]);
    }
    //endregion

    //region Export

    /**
     * Export cards to csv file
     *
     * @param isContainReviewData if include card review data
     * @param itemIds id of cards to be export
     *                null: export all cards
     *                else: export the cards with the specified ids
     */
    public final void exportCsv(@NonNull Context context, Realm realm, boolean isContainReviewData, @Nullable Uri csvFileUri, Long[] itemIds) throws JsonIOException, IOException, CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {
        // A null uri fails with FileNotFoundException before any stream is opened.
        if (csvFileUri == null) {
            throw new FileNotFoundException("csvFileUri: null");
        }

        // The application context's ContentResolver opens the chosen document. Both streams close
        // at the end of the block, which also flushes anything the bean writer left buffered in
        // csvFileWriter.
        try (OutputStream csvFileOutputStream = context.getApplicationContext().getContentResolver().openOutputStream(csvFileUri);
             BufferedWriter csvFileWriter = new BufferedWriter(new OutputStreamWriter(csvFileOutputStream))) {
            StatefulBeanToCsv<ImportExportCard> beanToCsv = null;
            // Below API N the bean writer stays null, and writeCardsCsv writes each card with
            // toCsvLine instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Every field is quoted, and the throwing handler makes any conversion error
                // propagate, so one bad card aborts the whole export.
                beanToCsv = new StatefulBeanToCsvBuilder<ImportExportCard>(csvFileWriter)
                        .withSeparator(',')
                        .withExceptionHandler(new ExceptionHandlerThrow())
                        .withApplyQuotesToAll(true)
                        .withErrorLocale(Locale.getDefault())
                        .build();
            }
            writeCardsCsv(realm, isContainReviewData, itemIds, csvFileWriter, beanToCsv);
        }
    }

    /**
     * Export: flashcard(s) in zipped file: all, selected cards, or selected decks
     * @param isContainReviewData if include card review data and review logs
     * @param isContainSetup if include review logs & setup
     * @param zippedFileUri the content uri of the zipped file location
     * @param itemIds id of cards to be export
     *                null: export all cards
     *                else: export the cards with the specified ids
     * @throws FileNotFoundException zippedFileUri == null
     */
    public final void exportZip(@NonNull Context context, Realm realm, boolean isContainReviewData,
                           boolean isConvertToExportable, String appDatabaseImagesDirPath,
                           String appDatabaseGlobImagesDirPath, @Nullable Uri zippedFileUri, Long[] itemIds, boolean isContainSetup)
            throws JsonIOException, FileNotFoundException, IOException {

        if (zippedFileUri == null) {
            throw new FileNotFoundException("zippedFileUri: null");
        }

        // data collects decks and cards for data.json. mediaFiles is a set, so an image referenced
        // by several cards is zipped only once; the json files are added to the same set later.
        ImportExportData data = new ImportExportData();
        final HashSet<File> mediaFiles = new HashSet<>();

        // Null itemIds exports every card. Otherwise only cards whose identifier is in the array
        // are exported, along with only the decks those cards reach.
        final RealmQuery cardQuery = realm.where(RealmCardItem.class);
        if (itemIds != null) {
            cardQuery.in("identifier", itemIds);
        }
        final RealmResults<RealmCardItem> cardDatabaseRows = cardQuery.findAll();

        for (RealmCardItem cardDatabaseRow : cardDatabaseRows) {
            // Get related card ids
            final ArrayList<Long> relatedIds = new ArrayList<>();
            // Only the ids of related cards are stored, so importZip has to rebuild relations by
            // looking those ids up after the cards are saved.
            for (RealmCardItem relatedCard : cardDatabaseRow.getRelates()) {
                relatedIds.add(relatedCard.getIdentifier());
            }

            // Get the deck of the card
            final RealmDeckItem deckDatabaseRow = cardDatabaseRow.getDeck();
            // A card without a deck, or whose deck has identifier -998, adds no deck entry. Every
            // other deck is added once, found by a linear scan of the decks already collected, so
            // the cost grows with cards times decks.
            if (deckDatabaseRow != null && deckDatabaseRow.getIdentifier() != -998) {
                // New deck
                boolean isDeckAdded = false;
                for (ImportExportDeck deck : data.getDecks()) {
                    if (deck.getIdentifier() == deckDatabaseRow.getIdentifier()) {
                        isDeckAdded = true;
                        break;
                    }
                }
                if (!isDeckAdded) {
                    final ImportExportDeck newDeck = new ImportExportDeck(deckDatabaseRow.getIdentifier(), deckDatabaseRow.getDeckName(),
                            deckDatabaseRow.getIntro(), deckDatabaseRow.getUrl(),
                            deckDatabaseRow.getCoverUrl(), deckDatabaseRow.isChecked(),
                            deckDatabaseRow.getTimestamp(), deckDatabaseRow.getUpdateTime(),
                            deckDatabaseRow.getViewType(), deckDatabaseRow.isVisible(),
                            deckDatabaseRow.isPrivate(), deckDatabaseRow.getPrice(),
                            deckDatabaseRow.getAuthorId(), deckDatabaseRow.getAuthor());
                    data.getDecks().add(newDeck);
                }
            }

            // New card, save related cards
            final ImportExportCard newCard = new ImportExportCard(cardDatabaseRow.getIdentifier(),
                    rewriteImagePaths(context, appDatabaseImagesDirPath, appDatabaseGlobImagesDirPath, Boolean.valueOf(isConvertToExportable), mediaFiles, cardDatabaseRow.getFrontText()),
                    rewriteImagePaths(context, appDatabaseImagesDirPath, appDatabaseGlobImagesDirPath, Boolean.valueOf(isConvertToExportable), mediaFiles, cardDatabaseRow.getBackText()),
                    cardDatabaseRow.getImportance(), (cardDatabaseRow.getDeck() == null) ? -998L : cardDatabaseRow.getDeck().getIdentifier(),
                    cardDatabaseRow.getTitle(), cardDatabaseRow.getTags(),
                    cardDatabaseRow.getDatePatternIndex(), cardDatabaseRow.getTimestamp(), cardDatabaseRow.isLocalTime(),
                    isContainReviewData ? cardDatabaseRow.getReviewDateFactor() : 0, isContainReviewData ? cardDatabaseRow.getReviewDateCount() : 0, isContainReviewData ? cardDatabaseRow.getReviewDate() : 0, isContainReviewData ? cardDatabaseRow.getReviewDateDegree() : 0,
                    isContainReviewData ? cardDatabaseRow.getReviewTimeFactor() : 0, isContainReviewData ? cardDatabaseRow.getReviewTimeCount() : 0, isContainReviewData ? cardDatabaseRow.getReviewTime() : 0, isContainReviewData ? cardDatabaseRow.getReviewTimeDegree() : 0,
                    cardDatabaseRow.getType(),
                    relatedIds);
            data.getCards().add(newCard);
        }

        // The json files go to the app temp directory under fixed names, so each export overwrites
        // the ones from the previous export.
        final File dataJsonFile = new File(AppDirectories.getTempDir(context), "data.json");

        // Save data to data.json
        try (
                OutputStream os = new FileOutputStream(dataJsonFile);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os))
        ) {
            final Gson gson = new GsonBuilder().create();
            gson.toJson(data, writer);
        }
        // The check after writing turns a file that failed to appear into FileNotFoundException
        // before the zip step.
        if (!dataJsonFile.exists()) {
            throw new FileNotFoundException(dataJsonFile.getAbsolutePath());
        }
        mediaFiles.add(dataJsonFile);

        // log.json is written only when both setup and review data are chosen, but setup.json
        // whenever setup is chosen. importZip with isContainLog reads log.json when present.
        if (isContainSetup) {

            // Save log to log.json
            if (isContainReviewData) {
                List<ImportExportLog> logList = new ArrayList<>();
                // Logs are filtered on their identifier field with the same itemIds array used for
                // cards. With null itemIds every log is exported.
                final RealmQuery logQuery = realm.where(RealmLogItem.class);
                if (itemIds != null) {
                    logQuery.in("identifier", itemIds);
                }
                final RealmResults<RealmLogItem> logDatabaseRows = logQuery.findAll();

                for (final RealmLogItem logDatabaseRow : logDatabaseRows) {
                    ImportExportLog log = new ImportExportLog();
                    // getLogId becomes the log identifier, which importZip reads back with
                    // setLogId. importZip skips entries whose identifier is -1.
                    log.setIdentifier(logDatabaseRow.getLogId());
                    log.setTitlePlusDatetime(logDatabaseRow.getTitle());
                    log.setTimestamp(logDatabaseRow.getTimestamp());
                    log.setDeckName(logDatabaseRow.getDeckName());
                    log.setEvaluation(logDatabaseRow.getEvaluation());
                    log.setReviewDateFactor(logDatabaseRow.getReviewDateFact());
                    log.setReviewDateCount(logDatabaseRow.getReviewDateCount());
                    log.setReviewTimeFactor(logDatabaseRow.getReviewTimeFact());
                    log.setReviewTimeCount(logDatabaseRow.getReviewTimeCount());
                    logList.add(log);
                }

                final File logJsonFile = new File(AppDirectories.getTempDir(context), "log.json");
                // Save log to log.json
                try (
                        OutputStream os = new FileOutputStream(logJsonFile);
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os))
                ) {
                    final Gson gson = new GsonBuilder().create();
                    gson.toJson(logList, writer);
                }
                if (!logJsonFile.exists()) {
                    throw new FileNotFoundException(logJsonFile.getAbsolutePath());
                }
                mediaFiles.add(logJsonFile);
            }

            // The current settings are loaded through ImportExportSetup.loadSettings and stored as
            // setup.json. importZip applies them again with saveSettings.
            ImportExportSetup setup = new ImportExportSetup();
            setup.loadSettings(context);
            final File setupJsonFile = new File(AppDirectories.getTempDir(context), "setup.json");

            // Save setup to setup.json
            try (
                    OutputStream os = new FileOutputStream(setupJsonFile);
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os))
            ) {
                final Gson gson = new GsonBuilder().create();
                gson.toJson(setup, writer);
            }

            if (!setupJsonFile.exists()) {
                throw new FileNotFoundException(setupJsonFile.getAbsolutePath());
            }
            mediaFiles.add(setupJsonFile);
        }

        // Save the json and media files to zipped file
        try (FileOutputStream zippedFileOutputStream = (FileOutputStream) context.getContentResolver().openOutputStream(zippedFileUri)) {
            // ZipUtils.zip receives the json files and media files as one set. The output stream
            // to the chosen uri closes at the end of the block.
            ZipUtils.zip(mediaFiles, zippedFileOutputStream);
        }
    }

    /**
     * Selects cards exactly as exportZip does, but writes front and back as plain text, so images
     * and other spans are not kept. Each card goes through beanToCsv when one is given and through
     * toCsvLine otherwise.
     */
    public final void writeCardsCsv(Realm realm, boolean isContainReviewData, Long[] itemIds, BufferedWriter csvFileWriter, StatefulBeanToCsv<ImportExportCard> beanToCsv) throws IOException, CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {
        final RealmQuery cardQuery = realm.where(RealmCardItem.class);
        if (itemIds != null) {
            cardQuery.in("identifier", itemIds);
        }
        final RealmResults<RealmCardItem> cardDatabaseRows = cardQuery.findAll();

        for (final RealmCardItem cardDatabaseRow : cardDatabaseRows) {
            // Get related card ids
            final ArrayList<Long> relatedIds = new ArrayList<>();
            for (RealmCardItem relatedCard : cardDatabaseRow.getRelates()) {
                // Null entries in the relation list are skipped here.
                if (relatedCard != null) {
                    relatedIds.add(relatedCard.getIdentifier());
                }
            }

            // Plain text of the rich text front and back
            final String front = cardDatabaseRow.getFrontText();
            // fromJson parses the stored rich-text JSON, and toString keeps only its characters. A
            // null side becomes an empty string.
            final String frontText = (front == null) ? "" : RichEditorJsonHelper.fromJson(front).toString();

            final String back = cardDatabaseRow.getBackText();
            final String backText = (back == null) ? "" : RichEditorJsonHelper.fromJson(back).toString();

            final long cardIdentifier = cardDatabaseRow.getIdentifier();
            final int importance = cardDatabaseRow.getImportance();
            // The local names differ from the getters they read; for example degree holds
            // getReviewDateFactor and stage holds getReviewDateCount. The constructor argument
            // order, not the names, decides which value lands in which column.
            final long deckIdentifier = (cardDatabaseRow.getDeck() == null) ? -998L : cardDatabaseRow.getDeck().getIdentifier();
            // A null title or tags value becomes an empty string, so every column has a value.
            final String extra = (cardDatabaseRow.getTitle() == null) ? "" : cardDatabaseRow.getTitle();
            final String generatorName = (cardDatabaseRow.getTags() == null) ? "" : cardDatabaseRow.getTags();
            final int reminderDateTimePatternId = cardDatabaseRow.getDatePatternIndex();
            final long reminderTimeMillis = cardDatabaseRow.getTimestamp();
            final boolean isReminderOverdue = cardDatabaseRow.isLocalTime();
            // Without review data, all eight review values are written as 0.
            final int degree = (isContainReviewData) ? cardDatabaseRow.getReviewDateFactor() : 0;
            final int stage = (isContainReviewData) ? cardDatabaseRow.getReviewDateCount() : 0;
            final int phase = (isContainReviewData) ? cardDatabaseRow.getReviewDate() : 0;
            final int continueRememberCount = (isContainReviewData) ? cardDatabaseRow.getReviewDateDegree() : 0;
            final int continueForgetCount = (isContainReviewData) ? cardDatabaseRow.getReviewTimeFactor() : 0;
            final int continueCorrectCount = (isContainReviewData) ? cardDatabaseRow.getReviewTimeCount() : 0;
            final int continueMistakeCount = (isContainReviewData) ? cardDatabaseRow.getReviewTime() : 0;
            final int continueSkipCount = (isContainReviewData) ? cardDatabaseRow.getReviewTimeDegree() : 0;
            final int cardType = cardDatabaseRow.getType();
            final ImportExportCard newFlashcard = new ImportExportCard(
                    cardIdentifier,
                    frontText,
                    backText,
                    importance,
                    deckIdentifier,
                    extra,
                    generatorName,
                    reminderDateTimePatternId,
                    reminderTimeMillis,
                    isReminderOverdue,
                    degree, stage, phase, continueRememberCount,
                    continueForgetCount, continueCorrectCount, continueMistakeCount, continueSkipCount,
                    cardType,
                    relatedIds
            );

            if (beanToCsv != null) {
                // opencsv writes no header for position-bound columns, and quotes every column
                beanToCsv.write(newFlashcard);
            } else {
                // The fallback writes one record per line and flushes after every card, so the
                // file grows as cards are written.
                csvFileWriter.write(newFlashcard.toCsvLine());
                csvFileWriter.newLine();
                csvFileWriter.flush();
            }
        }
    }
    //endregion

    //region Import

    /**
     * @param zipFileUri uri of the zipped file
     * @throws FileNotFoundException if zipFileUri is null or a json file is missing
     */
    public final void importZip(@NonNull Context context, Realm realm, @Nullable Uri zipFileUri, boolean isContainLog) throws JsonSyntaxException, JsonIOException, FileNotFoundException, ZipException, IOException {
        if (zipFileUri == null) {
            throw new FileNotFoundException("zippedFileUri: null");
        }

        // Extract the json files and the media files
        final HashMap<String, File> sourceMediaDirMap = new HashMap<>();
        sourceMediaDirMap.put(null, AppDirectories.getTempDir(context));
        sourceMediaDirMap.put(Environment.DIRECTORY_PICTURES, AppDirectories.getPicturesDir(context));
        sourceMediaDirMap.put(Environment.DIRECTORY_MOVIES, AppDirectories.getMoviesDir(context));
        sourceMediaDirMap.put(Environment.DIRECTORY_MUSIC, AppDirectories.getMusicDir(context));
        try (final FileInputStream zipFileInputStream = (FileInputStream) context.getContentResolver().openInputStream(zipFileUri)) {
            ZipUtils.unzip(zipFileInputStream, sourceMediaDirMap);
        }

        // Read data from data.json
        File fileJson = new File(AppDirectories.getTempDir(context), "data.json");
        // A data.json that is missing or is a directory aborts the import before anything is
        // written to the database.
        if (!fileJson.isFile() || !fileJson.exists()) {
            throw new FileNotFoundException(fileJson.getAbsolutePath());
        }
        final ImportExportData data;
        try (
                final InputStream fileInputStream = new FileInputStream(fileJson);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream))
        ) {
            final Gson gson = new GsonBuilder().create();
            data = gson.fromJson(reader, ImportExportData.class);
        } finally {
            // data.json is deleted whether parsing succeeds or throws, so the next import cannot
            // read a stale copy.
            fileJson.delete();
        }

        // Gson returns null for an empty file. A missing decks or cards array also ends the import
        // quietly: nothing is saved, and log.json and setup.json are left unread.
        if (data == null || data.getDecks() == null || data.getCards() == null) {
            return;
        }

        if (!data.getDecks().isEmpty()) {
            // All decks go in one transaction, skipping null entries and identifier -998.
            // copyToRealmOrUpdate overwrites an existing deck with the same primary key instead of
            // adding a second one.
            realm.beginTransaction();
            for (ImportExportDeck deck : data.getDecks()) {
                if (deck == null || deck.getIdentifier() == -998) {
                    continue;
                }
                final RealmDeckItem deckDatabaseRow = new RealmDeckItem();
                deckDatabaseRow.deckId = deck.getIdentifier();
                deckDatabaseRow.setDeckName(deck.getName());
                deckDatabaseRow.intro = deck.getIntro();
                // The paired fields do not share names; for example url takes getTags, visible
                // takes isDownloadable and checked takes isEnable. Follow the code, not the names,
                // when changing this mapping.
                deckDatabaseRow.url = deck.getTags();
                deckDatabaseRow.coverUrl = deck.getCover();
                deckDatabaseRow.checked = deck.isEnable();
                deckDatabaseRow.timestamp = deck.getCreatedAt();
                deckDatabaseRow.updateTime = deck.getUpdatedAt();
                deckDatabaseRow.viewType = deck.getType();
                deckDatabaseRow.visible = deck.isDownloadable();
                deckDatabaseRow.isPrivate = deck.isPrivate();
                deckDatabaseRow.price = deck.getPrice();
                deckDatabaseRow.authorId = deck.getAuthorId();
                deckDatabaseRow.author = deck.getAuthorName();
                realm.copyToRealmOrUpdate(deckDatabaseRow);
            }
            realm.commitTransaction();
        }
        if (!data.getCards().isEmpty()) {
            // Cards are staged with their deck and handed to saveCardDeckMap whenever the map
            // holds 100 or more entries, and once more after the loop for the rest.
            Map<RealmCardItem, RealmDeckItem> flashcardDeckMap = new HashMap<>();
            for (ImportExportCard flashcard : data.getCards()) {
                // A card with identifier -1 is skipped. Unlike importCard, no clamping or
                // conversion happens here, so front and back are stored as the rich-text JSON read
                // from the file.
                if (flashcard == null || flashcard.getIdentifier() == -1) {
                    continue;
                }
                final RealmCardItem realmFlashcard = new RealmCardItem();
                realmFlashcard.identifier = flashcard.getIdentifier();
                realmFlashcard.frontText = flashcard.getFront();
                realmFlashcard.backText = flashcard.getBack();
                realmFlashcard.importance = flashcard.getImportance();
                realmFlashcard.tags = flashcard.getTags();
                realmFlashcard.datePatternIndex = flashcard.getDatetimeLength();
                realmFlashcard.timestamp = flashcard.getDatetime();
                realmFlashcard.type = flashcard.getType();
                realmFlashcard.localTime = flashcard.isZoned();
                realmFlashcard.reviewDateFactor = flashcard.getReviewDateFactor();
                realmFlashcard.reviewDateCount = flashcard.getReviewDateCount();
                realmFlashcard.reviewDate = flashcard.getReviewDate();
                realmFlashcard.reviewDateDegree = flashcard.getReviewDateDegree();
                realmFlashcard.reviewTimeFactor = flashcard.getReviewTimeFactor();
                realmFlashcard.reviewTimeCount = flashcard.getReviewTimeCount();
                realmFlashcard.reviewTime = flashcard.getReviewTime();
                realmFlashcard.reviewTimeDegree = flashcard.getReviewTimeDegree();
                realmFlashcard.title = flashcard.getTitle();

                // The card is staged with whatever findDeck returns for its deck id, including
                // null. No deck is created on this path.
                final RealmDeckItem deckDatabaseRow = MemoryDatabase.getInstance().findDeck(realm, flashcard.getDeckId());
                flashcardDeckMap.put(realmFlashcard, deckDatabaseRow);
                if (flashcardDeckMap.size() >= 100) {
                    MemoryDatabase.getInstance().saveCardDeckMap(realm, flashcardDeckMap);
                }
            }
            MemoryDatabase.getInstance().saveCardDeckMap(realm, flashcardDeckMap);

            // A second pass links relations only after all cards are saved, because both ends are
            // looked up in the database by id. A relation to a card found in neither the file nor
            // the database is dropped.
            Map<RealmCardItem, List<RealmCardItem>> flashcardRelatedCardsMap = new HashMap<>();
            for (ImportExportCard flashcard : data.getCards()) {
                if (flashcard == null || flashcard.getIdentifier() == -1 || flashcard.getRelateIds() == null ||
                        flashcard.getRelateIds().isEmpty()) {
                    continue;
                }
                final RealmCardItem cardRelatedItemRealm = MemoryDatabase.getInstance().findCard(realm, flashcard.getIdentifier(), false);
                if (cardRelatedItemRealm == null) {
                    continue;
                }
                final List<RealmCardItem> relatedCards = new ArrayList<>();
                for (long id : flashcard.getRelateIds()) {
                    RealmCardItem cardWordsItemRealm = MemoryDatabase.getInstance().findCard(realm, id, false);
                    // Missing targets, targets with id -1 and relations the card already holds are
                    // skipped, so importing the same file again does not list them twice.
                    if (cardWordsItemRealm == null || cardWordsItemRealm.getIdentifier() == -1 || cardRelatedItemRealm.getRelates().contains(cardWordsItemRealm)) {
                        continue;
                    }
                    relatedCards.add(cardWordsItemRealm);
                }
                // A card whose relation ids are all skipped is still staged, with an empty list.
                flashcardRelatedCardsMap.put(cardRelatedItemRealm, relatedCards);
                if (flashcardRelatedCardsMap.size() >= 100) {
                    MemoryDatabase.getInstance().saveCardRelations(realm, flashcardRelatedCardsMap);
                }
            }
            MemoryDatabase.getInstance().saveCardRelations(realm, flashcardRelatedCardsMap);
        }

        // Import log (review data) and setup
        if (isContainLog) {
            // Logs are read and committed before setup is read, so they stay saved even if a
            // missing setup.json makes the import throw afterwards.
            fileJson = new File(AppDirectories.getTempDir(context), "log.json");
            // A backup made without review data holds no log.json: no logs are imported, and
            // setup.json is still applied below.
            List<ImportExportLog> logList = null;
            if (fileJson.isFile()) {
                try (
                        final InputStream fileInputStream = new FileInputStream(fileJson);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream))
                ) {
                    final Gson gson = new GsonBuilder().create();
                    final LogListTypeToken logListTypeToken = new LogListTypeToken();
                    logList = gson.fromJson(reader, logListTypeToken.getType());
                } finally {
                    fileJson.delete();
                }
            }
            if (logList != null && !logList.isEmpty()) {
                // All logs go in one transaction, and entries whose identifier is -1 are skipped.
                realm.beginTransaction();
                for (ImportExportLog log : logList) {
                    if (log.getIdentifier() == -1) {
                        continue;
                    }
                    final RealmLogItem logDatabaseRow = new RealmLogItem();
                    logDatabaseRow.setLogId(log.getIdentifier());
                    logDatabaseRow.setTitle(log.getTitlePlusDatetime());
                    logDatabaseRow.setTimestamp(log.getTimestamp());
                    logDatabaseRow.setDeckName(log.getDeckName());
                    logDatabaseRow.setEvaluation(log.getEvaluation());
                    logDatabaseRow.setReviewDateFact(log.getReviewDateFactor());
                    logDatabaseRow.setReviewDateCount(log.getReviewDateCount());
                    logDatabaseRow.setReviewTimeFact(log.getReviewTimeFactor());
                    logDatabaseRow.setReviewTimeCount(log.getReviewTimeCount());
                    realm.copyToRealmOrUpdate(logDatabaseRow);
                }
                realm.commitTransaction();
            }

            // Import setup
            fileJson = new File(AppDirectories.getTempDir(context), "setup.json");
            // With isContainLog true, a missing setup.json throws FileNotFoundException after
            // decks, cards and logs have already been saved.
            if (!fileJson.isFile() || !fileJson.exists()) {
                throw new FileNotFoundException(fileJson.getAbsolutePath());
            }
            try (
                    final InputStream fileInputStream = new FileInputStream(fileJson);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream))
            ) {
                final Gson gson = new GsonBuilder().create();
                final ImportExportSetup setup = gson.fromJson(reader, ImportExportSetup.class);
                setup.saveSettings(context);
            } finally {
                // setup.json is deleted in every case, like data.json and log.json.
                fileJson.delete();
            }
        }
    }

    /**
     * @param csvFileUri uri of the csv file
     * @throws FileNotFoundException if csvFileUri is null
     */
    public final void importCsv(@NonNull Context context, Realm realm, @Nullable Uri csvFileUri) throws JsonSyntaxException, JsonIOException,
            FileNotFoundException, ZipException, IOException {
        if (csvFileUri == null) {
            throw new FileNotFoundException("csvFileUri: null");
        }

        // relatedIdsMap keeps each card's relation ids, keyed by card id, until every card is
        // saved. A repeated card id keeps the ids from its last row.
        final HashMap<Long, List<Long>> relatedIdsMap = new HashMap<>();
        try (InputStream csvFileInputStream = context.getApplicationContext().getContentResolver().openInputStream(csvFileUri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(csvFileInputStream))) {
            CsvToBean<ImportExportCard> csvToBean = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // opencsv binds each row to ImportExportCard and ignores leading spaces. Below N
                // the hand-written reader in the else branch runs instead.
                csvToBean = new CsvToBeanBuilder<ImportExportCard>(reader)
                        .withType(ImportExportCard.class)
                        .withIgnoreLeadingWhiteSpace(true)
                        .build();
            }

            // Both readers pass cards to importCard, which stages each card with its deck in this
            // map and flushes it at 100 or more entries.
            final HashMap<RealmCardItem, RealmDeckItem> flashcardDeckMap = new HashMap<>();
            if (csvToBean != null) {
                // opencsv throws at a row it cannot convert, which fails the whole import; the
                // reader below skips such rows.
                for (ImportExportCard card : csvToBean) {
                    importCard(realm, card, flashcardDeckMap);
                    relatedIdsMap.put(card.getIdentifier(), card.getRelateIds());
                }
            } else {
                // Records are read until end of input. Empty records, and rows that fromCsvLine
                // returns as null, are skipped without notice.
                while (true) {
                    // Read one record: lines are joined while a quoted field is still open
                    final StringBuilder builder = new StringBuilder();
                    String record = null;
                    while (true) {
                        // A newline is put back between joined lines so a quoted field that spans
                        // lines keeps its line breaks.
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        final String line = reader.readLine();
                        // At end of input a partial record is dropped: record stays null and the
                        // outer loop ends.
                        if (line == null) {
                            break;
                        }
                        builder.append(line);
                        final String text = builder.toString();
                        // Quote parity decides whether the record is complete. quoteCount is the
                        // first quote plus what countQuotes reports after it. Two quotes, as in
                        // a,"b",c, complete the record. One quote means a quoted field is still
                        // open, so the next line is appended.
                        final int quoteIndex = text.indexOf('"', 0);
                        final int quoteCount = (quoteIndex == -1) ? 0 : CsvUtils.countQuotes(text, quoteIndex + 1) + 1;
                        if (quoteCount % 2 != 1) {
                            record = text;
                            break;
                        }
                    }
                    if (record == null) {
                        break;
                    }
                    // A blank line yields an empty record, which is skipped rather than treated as
                    // end of input.
                    if (record.isEmpty()) {
                        continue;
                    }
                    final ImportExportCard card = ImportExportCard.fromCsvLine(record);
                    if (card == null) {
                        continue;
                    }
                    importCard(realm, card, flashcardDeckMap);
                    relatedIdsMap.put(card.getIdentifier(), card.getRelateIds());
                }
            }
            // The cards left in the map after the last batch of 100 are saved here, before any
            // relations are linked.
            MemoryDatabase.getInstance().saveCardDeckMap(realm, flashcardDeckMap);

            final HashMap<RealmCardItem, List<RealmCardItem>> flashcardRelatedCardsMap = new HashMap<>();
            // The opencsv reader can be read only once, so both paths link from relatedIdsMap.
            for (Map.Entry<Long, List<Long>> entry : relatedIdsMap.entrySet()) {
                linkRelatedCards(realm, entry.getKey(), entry.getValue(), flashcardRelatedCardsMap);
            }
            // The relations left after the last batch of 100 are saved here.
            MemoryDatabase.getInstance().saveCardRelations(realm, flashcardRelatedCardsMap);
        }
    }

    /**
     * Adds the media file that the path points to, if any
     *
     * @param path file path, file uri or content uri
     */
    public final void regenerateImagePath(@NonNull Context context, String javaPath, String appDatabasePath, Boolean isConvertToExportable, HashSet<File> mediaFiles, String path) {
        File imageFile = null;
        if (!TextUtils.isEmpty(path)) {
            final Uri uri = Uri.parse(path);
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                // For example, javaPath followed by /a.png with no scheme is taken as a plain file
                // path.
                if (uri.getScheme() == null && path.startsWith(javaPath)) {
                    // Plain file path
                    imageFile = new File(path);
                } else {
                    final String uriPath;
                    if ("file".equalsIgnoreCase(uri.getScheme()) && TextUtils.isEmpty(uri.getAuthority())
                            && (uriPath = uri.getPath()).startsWith(javaPath)) {
                        // file:// uri
                        imageFile = new File(uriPath);
                    } else if ("content".equalsIgnoreCase(uri.getScheme()) && appDatabasePath != null
                            && appDatabasePath.equalsIgnoreCase(uri.getAuthority())) {
                        // content:// uri of the own file provider
                        imageFile = FileShareHelper.getFile(context, uri);
                    }
                }
            }
        }

        // An existing resolved file is added. Otherwise, and only when isConvertToExportable is
        // true, FileProviderHelper.getFile is tried with appDatabasePath as the authority, and its
        // file is added if it exists.
        if (imageFile != null && imageFile.exists()) {
            mediaFiles.add(imageFile);
        } else if (isConvertToExportable) {
            File file = null;
            if (!TextUtils.isEmpty(path)) {
                file = FileProviderHelper.getFile(context, appDatabasePath, Uri.parse(path));
            }
            if (file != null && file.exists()) {
                mediaFiles.add(file);
            }
        }
    }

    /**
     * Collects the media files of all image spans of the text
     *
     * @param text the rich text
     * @return the rich text, or the text itself if empty
     */
    public final String rewriteImagePaths(@NonNull Context context, String appDatabaseImagesDirPath, String appDatabaseGlobImagesDirPath, Boolean isConvertToExportable, HashSet<File> mediaFiles,
                                           String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        // The stored JSON is parsed into spans so the image spans can be found.
        final Editable spanned = (Editable) RichEditorJsonHelper.fromJson(text);
        final int end = spanned.length();
        for (int i = 0; i < end; ) {
            // nextSpanTransition moves from one CustomImageSpan boundary to the next, so the loop
            // visits each stretch once. A span covering several stretches is met in each of them,
            // which the mediaFiles set absorbs.
            final int next = spanned.nextSpanTransition(i, end, CustomImageSpan.class);
            CustomImageSpan[] spans = spanned.getSpans(i, next, CustomImageSpan.class);
            if (spans != null && spans.length > 0) {
                for (CustomImageSpan span: spans) {
                    // Both the source and the uri of each image span are passed on. Each one that
                    // resolves to an existing file is added.
                    regenerateImagePath(context, appDatabaseImagesDirPath, appDatabaseGlobImagesDirPath, isConvertToExportable, mediaFiles, span.getSource());
                    regenerateImagePath(context, appDatabaseImagesDirPath, appDatabaseGlobImagesDirPath, isConvertToExportable, mediaFiles, span.getUri());
                }
            }
            i = next;
        }

        // The span paths are left unchanged; the text is serialized again from the parsed spans.
        return RichEditorJsonHelper.toJson(spanned, spanned.length());
    }

    /**
     * Stages the relations of one CSV card the same way importZip's second pass does. The card and
     * each related id are looked up in the database, and the map is flushed to saveCardRelations
     * at 100 or more entries.
     */
    public final void linkRelatedCards(Realm realm, long cardId, List<Long> relatedCardIds, Map<RealmCardItem, List<RealmCardItem>> flashcardRelatedCardsMap) {
        if (cardId == -1 || relatedCardIds == null || relatedCardIds.isEmpty()) {
            return;
        }
        // A card id with no stored card, such as a row skipped by importCard, adds no relations.
        final RealmCardItem cardRelatedItemRealm = MemoryDatabase.getInstance().findCard(realm, cardId, false);
        if (cardRelatedItemRealm == null) {
            return;
        }
        final ArrayList<RealmCardItem> relatedCards = new ArrayList<>();
        for (Long id : relatedCardIds) {
            // opencsv reads an empty entry of the relate_ids column (a card without relations) as null
            if (id == null) {
                continue;
            }
            RealmCardItem cardWordsItemRealm = MemoryDatabase.getInstance().findCard(realm, id, false);
            // Unknown ids, id -1 and relations the card already holds are skipped.
            if (cardWordsItemRealm == null || cardWordsItemRealm.getIdentifier() == -1 || cardRelatedItemRealm.getRelates().contains(cardWordsItemRealm)) {
                continue;
            }
            relatedCards.add(cardWordsItemRealm);
        }
        // The card is staged even if every related id was skipped.
        flashcardRelatedCardsMap.put(cardRelatedItemRealm, relatedCards);
        if (flashcardRelatedCardsMap.size() >= 100) {
            MemoryDatabase.getInstance().saveCardRelations(realm, flashcardRelatedCardsMap);
        }
    }

    /**
     * Converts one CSV card into a RealmCardItem, clamping its values, and stages it with its
     * deck, which is created when missing. Cards with identifier -1 are ignored.
     */
    public final void importCard(Realm realm, @NonNull ImportExportCard card, Map<RealmCardItem, RealmDeckItem> map) {
        if (card.getIdentifier() == -1) {
            return;
        }

        // CSV holds plain text, which is wrapped as a span-free SpannableString and turned into
        // rich-text JSON. An empty or null side gets a fixed JSON for an empty document instead.
        final SpannableString front = new SpannableString(card.getFront() == null ? "" : card.getFront());
        final String frontString = (front.length() == 0) ? "{\"spans\":[],\"text\":\"\"}" : RichEditorJsonHelper.toJson(front, front.length());

        final SpannableString back = new SpannableString(card.getBack() == null ? "" : card.getBack());
        final String backString = (back.length() == 0) ? "{\"spans\":[],\"text\":\"\"}" : RichEditorJsonHelper.toJson(back, back.length());

        // Importance outside 0..5 and type outside 0..6 become 0; for example, importance 7 is
        // stored as 0, not 5.
        final int cardImportance = (card.getImportance() < 0 || card.getImportance() > 5) ? 0 : card.getImportance();
        final int cardType = (card.getType() < 0 || card.getType() > 6) ? 0 : card.getType();

        final RealmCardItem cardDatabaseRow = new RealmCardItem();
        cardDatabaseRow.identifier = card.getIdentifier();
        cardDatabaseRow.frontText = frontString;
        cardDatabaseRow.backText = backString;
        cardDatabaseRow.importance = cardImportance;
        cardDatabaseRow.tags = card.getTags();
        cardDatabaseRow.datePatternIndex = card.getDatetimeLength();
        cardDatabaseRow.timestamp = card.getDatetime();
        cardDatabaseRow.type = cardType;
        cardDatabaseRow.localTime = card.isZoned();
        // Negative factors and counts become 0, and the two degrees are also capped at 100, so -3
        // becomes 0 and 140 becomes 100. reviewDate and reviewTime are kept as read.
        cardDatabaseRow.reviewDateFactor = card.getReviewDateFactor() < 0 ? 0 : card.getReviewDateFactor();
        cardDatabaseRow.reviewDateCount = card.getReviewDateCount() < 0 ? 0 : card.getReviewDateCount();
        cardDatabaseRow.reviewDate = card.getReviewDate();
        cardDatabaseRow.reviewDateDegree = card.getReviewDateDegree() < 0 ? 0 : card.getReviewDateDegree() > 100 ? 100 : card.getReviewDateDegree();
        cardDatabaseRow.reviewTimeFactor = card.getReviewTimeFactor() < 0 ? 0 : card.getReviewTimeFactor();
        cardDatabaseRow.reviewTimeCount = card.getReviewTimeCount() < 0 ? 0 : card.getReviewTimeCount();
        cardDatabaseRow.reviewTime = card.getReviewTime();
        cardDatabaseRow.reviewTimeDegree = card.getReviewTimeDegree() < 0 ? 0 : card.getReviewTimeDegree() > 100 ? 100 : card.getReviewTimeDegree();
        cardDatabaseRow.title = card.getTitle();

        RealmDeckItem deckDatabaseRow = MemoryDatabase.getInstance().findDeck(realm, card.getDeckId());
        if (deckDatabaseRow == null) {
            // Create a missing deck titled by its id
            final long deckId = card.getDeckId();
            MemoryDatabase.getInstance().insertDeck(realm, deckId, 0, null, String.valueOf(card.getDeckId()), false, true, 0, 0L, null);
            // The deck is looked up again after insertDeck to get the stored row to link. Because
            // the CSV export writes -998 for a card without a deck, such a card lands in a deck
            // with that id unless one already exists.
            deckDatabaseRow = MemoryDatabase.getInstance().findDeck(realm, deckId);
        }
        map.put(cardDatabaseRow, deckDatabaseRow);
        // Staging is flushed to saveCardDeckMap at 100 or more entries, and importCsv saves the
        // rest after its loop.
        if (map.size() >= 100) {
            MemoryDatabase.getInstance().saveCardDeckMap(realm, map);
        }
    }

    //endregion
}
