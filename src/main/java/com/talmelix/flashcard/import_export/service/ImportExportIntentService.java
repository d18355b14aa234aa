/*
 * Performs one import or export job per intent by reading options from the intent's extras and
 * passing them to the import/export manager, using zip for type 0 and CSV for any other type.
 * onStartCommand puts the service in the foreground with a notification on the channel that
 * onCreate registers on Android O and later, then hands the intent on to the base class.
 * onHandleIntent then does the work. Every outcome, success or thrown error, is reported by
 * launching a dialog activity. Afterwards the Realm is closed and three JSON files in the working
 * directory are deleted.
 */
package com.talmelix.flashcard.import_export.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.talmelix.flashcard.activity.ImportExportAlertDialogActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import base.BaseIntentService;

import app.database.MemoryDatabase;

import app.importexport.ImportExportManager;

import io.realm.Realm;

import java.io.File;

import log.Logger;

import files.AppDirectories;

/**
 * Runs data import and export in the background as a foreground service.
 */
public class ImportExportIntentService extends BaseIntentService {
    public ImportExportIntentService() {
        super(ImportExportIntentService.class.getSimpleName());
    }


    @Override
    public final void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // The same extras drive both directions; type 0 selects the zip routines and any other
        // value selects CSV.
        boolean isImport = intent.getExtras().getBoolean("isImport");
        int type = intent.getExtras().getInt("type");
        String fileUriString = intent.getExtras().getString("fileUriString");
        Uri fileUri = Uri.parse(fileUriString);
        boolean isContainSetup = intent.getExtras().getBoolean("isContainSetup");
        boolean isContainReviewData = intent.getExtras().getBoolean("isContainReviewData");
        boolean isConvertToExportable = intent.getExtras().getBoolean("isConvertToExportable");
        String fileName = intent.getExtras().getString("filename");
        String mediaFilesDirPath = intent.getExtras().getString("mediaFilesDirPath");
        String authority = intent.getExtras().getString("authority");
        // The manager takes boxed ids, so the primitive array is copied element by element, e.g.
        // {3, 7} becomes Long[]{3L, 7L}. A missing array leaves itemIds null, and that null is
        // passed to both export calls.
        long[] itemIdPrimitives = intent.getLongArrayExtra("itemIds");
        Long[] itemIds = null;
        if (itemIdPrimitives != null) {
            itemIds = new Long[itemIdPrimitives.length];
        }
        if (itemIdPrimitives != null) {
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = itemIdPrimitives[i];
            }
        }

        // Declared outside the try so the finally block can close it on every path.
        Realm realm = null;
        try {
            realm = MemoryDatabase.getRealm();
            String msgTitle;
            String msg;
            if (isImport) {
                if (type == 0) {
                    ImportExportManager.getInstance().importZip(ImportExportIntentService.this, realm, fileUri, isContainSetup);
                } else {
                    ImportExportManager.getInstance().importCsv(ImportExportIntentService.this, realm, fileUri);
                }
                msgTitle = getString(R.string.msg_import_data_is_completed);
                // Import results carry only a title; the dialog receives a null message.
                msg = null;
            } else { // is export
                if (type == 0) {
                    ImportExportManager.getInstance().exportZip(ImportExportIntentService.this, realm, isContainReviewData, isConvertToExportable, mediaFilesDirPath, authority, fileUri, itemIds, isContainSetup);
                } else {
                    ImportExportManager.getInstance().exportCsv(ImportExportIntentService.this, realm, isContainReviewData, fileUri, itemIds);
                }
                msgTitle = getString(R.string.title_export_data_is_completed);
                // The export message is formatted with the file name taken from the extras.
                msg = getString(R.string.msg_export_data_is_completed, fileName);
            }

            showResultDialog(true, msgTitle, msg, fileUriString);
        } catch (Throwable e) {
            e.printStackTrace();
            showResultDialog(false, e.getClass().getSimpleName(), e.getLocalizedMessage(), fileUriString);
        } finally {
            // Runs after both success and failure, so the Realm is released and the scratch files
            // are removed even when the job throws.
            MemoryDatabase.closeRealm(realm);
            new File(AppDirectories.getWorkingDir(this), "data.json").delete();
            new File(AppDirectories.getWorkingDir(this), "log.json").delete();
            new File(AppDirectories.getWorkingDir(this), "setup.json").delete();
        }
    }



    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            boolean isImport = bundle.getBoolean("isImport");
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "import_export_channel_id")
                            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                            .setSmallIcon(R.drawable.ic_notification_icon)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(getString(isImport ? R.string.notification_title_importing : R.string.notification_title_exporting));
            // startForeground rejects a notification id of 0; startId + 1 stays above it, e.g. a
            // startId of 1 gives id 2.
            startForeground(startId + 1, builder.build());
        }
        // A null intent gets no foreground notification and goes straight to the base class.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The four extra keys are what the dialog activity reads to show the outcome and the file's
     * URI string.
     */
    public final void showResultDialog(boolean isSuccess, String title, String msg, String fileUriString) {
        Intent intent = new Intent(this, ImportExportAlertDialogActivity.class);
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("fileUriString", fileUriString);
        // FLAG_ACTIVITY_NEW_TASK is required because a service, not an activity, starts this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
        startActivity(intent);
    }


    @Override
    public final void onCreate() {
        Logger.log("onCreate()#");
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The id must match the one the notification builder uses, or the notification has no
            // channel on O and later. Re-creating an existing channel with the same values leaves
            // it unchanged, so running this on every onCreate is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("import_export_channel_id", "Import/export notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
