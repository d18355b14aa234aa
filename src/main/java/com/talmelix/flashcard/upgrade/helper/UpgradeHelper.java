/*
 * Shows the app-upgrade prompt for an UpgradeInfo and tears down the upgrade state afterwards.
 * showUpgradeDialog builds an AlertDialog whose OK button opens the APK URL in a browser. In
 * forced mode (isFailIgnore true) the dialog cannot be cancelled, and OK also finishes the
 * activity stack and exits the process. The dialog field is shared by showUpgradeDialog, the
 * button handlers and reset, and each of them cancels it and sets it to null. reset can also stop
 * the shared BackgroundTaskQueue, and it clears the task and listener on the UpgradeConfigManager
 * singleton when getInstance returns one.
 */
package com.talmelix.flashcard.upgrade.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.util.AppInfoState;
import app.util.PrefsUtils;

import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

import worker.BackgroundTaskQueue;

import java.util.concurrent.BlockingQueue;

import manager.UpgradeConfigManager;
import listener.UpgradeListener;

public class UpgradeHelper {

    /**
     * Used for string resources, building the dialog, writing preferences and starting the
     * browser; forced mode also casts it to Activity.
     */
    public final Context context;
    /**
     * Holds the dialog currently shown by showUpgradeDialog, or null once any close path has run.
     */
    public AlertDialog dialog;

    public UpgradeHelper(Context context) {
        this.context = context;
    }

    public final void setListener(UpgradeListener upgradeListener) {
        if (UpgradeConfigManager.getInstance(context) != null) {
            UpgradeConfigManager.getInstance(context).listener = upgradeListener;
        }
    }

    /**
     * Passing true also shuts down the shared task queue; the Cancel and Ignore handlers pass
     * false, so background tasks keep running when the user just closes the prompt.
     */
    public final void reset(boolean isNeedStopTasks) {
        if (isNeedStopTasks) {
            // Double-checked locking makes sure an instance exists before its worker thread and
            // task queue are used below.
            if (BackgroundTaskQueue.instance == null) {
                synchronized (BackgroundTaskQueue.class) {
                    if (BackgroundTaskQueue.instance == null) {
                        BackgroundTaskQueue.instance = new BackgroundTaskQueue();
                    }
                }
            }
            // Stop the worker thread, drop the queued tasks and release the singleton
            BackgroundTaskQueue taskQueue = BackgroundTaskQueue.instance;
            ((Thread) taskQueue.workerThread).interrupt();
            ((BlockingQueue<?>) taskQueue.tasks).clear();
            taskQueue.tasks = null;
            BackgroundTaskQueue.instance = null;
        }

        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }

        if (UpgradeConfigManager.getInstance(context) != null) {
            UpgradeConfigManager.getInstance(context).task = null;
            UpgradeConfigManager.getInstance(context).listener = null;
        }
    }

    /**
     * isFailIgnore selects forced mode: the warning text is appended to the message, the dialog is
     * not cancelable and only OK is offered; otherwise Cancel and Ignore buttons are added as
     * well.
     */
    public final void showUpgradeDialog(@NonNull final UpgradeInfo info, final boolean isFailIgnore) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.upgrade_helper_app_version_upgrade, info.getVersionName()))
                .setMessage(Html.fromHtml(info.getVersionDesc()) +
                        (isFailIgnore ? context.getString(R.string.upgrade_helper_app_version_upgrade_warning) : ""))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUriInBrowser(info.getApkFileUrl());
                        if (UpgradeHelper.this.dialog != null) {
                            UpgradeHelper.this.dialog.cancel();
                            UpgradeHelper.this.dialog.dismiss();
                            UpgradeHelper.this.dialog = null;
                        }

                        // In forced mode the context must be an Activity, because it is cast for
                        // finishAffinity; any other context raises ClassCastException here.
                        if (isFailIgnore) {
                            // 退出整个应用程序
                            ((Activity) context).finishAffinity();
                            AppInfoState.exitProcess();
                        }
                    }
                });
        if (isFailIgnore) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reset(false);
                }
            })
                    .setNeutralButton(R.string.upgrade_helper_ignore_this_version, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Records the offered version code under key_app_ignore_version, then
                            // closes the dialog without stopping tasks.
                            PrefsUtils.putInt(context.getApplicationContext(), "key_app_ignore_version", info.getVersionCode());
                            reset(false);
                        }
                    });
        }
        // show() returns the dialog, which is kept so that reset and the OK handler can close it
        // later.
        dialog = builder.show();
    }

    private void openUriInBrowser(String apkUrl) {
        if (!apkUrl.startsWith("http://") && !apkUrl.startsWith("https://")) {
            apkUrl = "https://" + apkUrl;
        }

        // Failures such as no installed app handling the VIEW intent are caught, logged and shown
        // as a short toast instead of crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(apkUrl));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
