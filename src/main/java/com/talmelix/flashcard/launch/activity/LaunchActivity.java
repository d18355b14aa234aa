/*
 * Runs the app's launch flow: it asks once for a UI locale and, when needed, an app mode, then
 * checks or requests storage permissions, and only then boots. Each stage hands on to the next
 * from dialog callbacks: the locale choice calls checkAppMode, the mode choice calls
 * requestPermissionsOrBoot, and each permission outcome ends in boot. boot starts the config and
 * upgrade services when online, releases initLatch and runs the step queue, which may open
 * CarouselActivity and resume in onActivityResult. Once the queue is empty it opens GuideActivity
 * and finishes. The back key is swallowed for the whole flow.
 */
package com.talmelix.flashcard.launch.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.concurrent.LanguageTags;
import app.concurrent.LocaleUtils;

import app.util.NetworkUtils;
import app.util.PrefsUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.talmelix.flashcard.main.activity.GuideActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.service.AppConfigIntentService;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;
import com.talmelix.flashcard.upgrade.service.UpgradeInfoIntentService;

import listener.LocaleChoiceListener;
import listener.LocaleOkListener;
import listener.UpgradeCallback;

import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;

import manager.UpgradeConfigManager;

import log.Logger;

import app.concurrent.LocaleConfig;

public class LaunchActivity extends Activity {

    public static final int initialStep = 0;

    /**
     * Holds the ids of the steps still to run; StepQueue starts it with step 1, the guide
     * carousel.
     */
    public final StepQueue stepQueue = new StepQueue();

    /**
     * Counted down once in boot; awaitInitAndFinish blocks until then, so the activity cannot
     * finish before boot has run.
     */
    public final CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Ensures that GuideActivity is opened and finish is called at most once, even if runNextStep
     * reaches an empty queue again.
     */
    public boolean guidePending = true;


    @Override
    public final void attachBaseContext(Context newBase) {
        Logger.log("attachBaseContext()#");

        // Wrapping the base context applies the chosen locale before this activity looks up any
        // resource.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();

        //only set display locale of UI language once, important!
        if (!PrefsUtils.getBoolean(getApplicationContext(), "key_has_chosen_app_locale", false)) {

            // The dialog can't be cancelled, so the flow goes on only through its OK listener;
            // checked preselects the locale currently in use.
            String locales[] = LocaleUtils.getLanguageNames(this);
            int checked = LocaleUtils.getSelectedIndex();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.choose_app_locale)
                    .setSingleChoiceItems(locales, checked, new LocaleChoiceListener(this))
                    .setPositiveButton(android.R.string.ok, new LocaleOkListener(this))
                    .setCancelable(false)
                    .show();
        } else {
            checkAppMode();
        }

    }

    public final void checkAppMode() {
        // The mode dialog appears only when more than one tag exists and none is saved yet;
        // otherwise it goes straight to permissions.
        if (LanguageTags.tags.length > 1 && LanguageTags.savedTag == null) {
            int checked = LanguageTags.findSavedTagIndex();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.choose_app_mode)
                    .setSingleChoiceItems(R.array.app_mode_entries, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping an entry applies it at once and moves on, so the OK button
                            // below runs only when OK is pressed without a tap, and then it
                            // applies the index findSavedTagIndex returns.
                            applyModeChoice(LaunchActivity.this, dialog, which);
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int checked = LanguageTags.findSavedTagIndex();
                            applyModeChoice(LaunchActivity.this, dialog, checked);
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            requestPermissionsOrBoot();
        }
    }

    // Applies and saves the chosen UI locale, then continues with the app mode
    public static void applyLocaleChoice(LaunchActivity activity, @NonNull DialogInterface dialog, int which) {
        // Index 0 clears the override and any other index picks LocaleConfig.locales[which]; the
        // tag saved below uses the same index, so locales and localeTags must line up.
        LocaleUtils.overrideLocale = which == 0 ? null : LocaleConfig.locales[which];
        LocaleUtils.wrapContext(activity);
        // Both the activity and the application context are rewrapped so the new locale reaches
        // later screens too.
        LocaleUtils.wrapContext(activity.getApplicationContext());
        // With this flag saved, onCreate skips the locale dialog on later launches.
        PrefsUtils.putBoolean(activity.getApplicationContext(), "key_has_chosen_app_locale", Boolean.TRUE);
        PrefsUtils.putString(activity.getApplicationContext(), "key_app_locale", LocaleConfig.localeTags[which]);

        dialog.dismiss();

        activity.checkAppMode();
    }

    public static void applyModeChoice(LaunchActivity activity, @NonNull DialogInterface dialog, int which) {
        // which indexes LanguageTags.tags directly, so it must lie within that array.
        LanguageTags.savedTag = LanguageTags.tags[which];
        PrefsUtils.putString(activity.getApplicationContext(), "key_app_mode", LanguageTags.savedTag);

        dialog.dismiss();

        activity.requestPermissionsOrBoot();
    }

    // Swallow the back key
    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Consumes every back key event, both down and up, so launch can't be left halfway.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public final void boot() {
        Logger.log("boot()#");
        // Initialization work
        Logger.log("init()#");

        // The services start only with a network connection; without one, boot goes straight on to
        // the latch and the steps.
        if (NetworkUtils.isNetworkConnected(LaunchActivity.this)) {
            try {
                // Start the app config service
                Intent appConfigIntent = new Intent(this, AppConfigIntentService.class);
                appConfigIntent.putExtra("intent_timestamp", System.currentTimeMillis());
                startService(appConfigIntent);

                // Check app upgrade
                UpgradeConfigManager upgradeConfigManager = UpgradeConfigManager.getInstance(this);
                // Set before the service starts, so upgrade results reach UpgradeCallback.
                upgradeConfigManager.upgradeListener = new UpgradeCallback(this);

                // Start the upgrade info service with the timestamp of the saved upgrade info
                Intent upgradeIntent = new Intent(this, UpgradeInfoIntentService.class);
                UpgradeInfo upgradeInfo = (UpgradeInfo) PrefsUtils.getObject(getApplicationContext(), "key_upgrade_info", null, UpgradeInfo.class);
                // Sends the timestamp of the saved upgrade info, or 0 when none is saved.
                upgradeIntent.putExtra("intent_timestamp", (null == upgradeInfo) ? 0L : upgradeInfo.getTimestamp());
                startService(upgradeIntent);
            } catch (Exception ex) {
                // A failure while starting the services is printed and ignored, so launch still
                // goes on.
                ex.printStackTrace();
            }
        }

        // Let awaitInitAndFinish() go on
        initLatch.countDown();

        // The latch is released first because runNextStep may call awaitInitAndFinish on this same
        // thread, which would otherwise wait forever; false means the head step has not run yet.
        runNextStep(false);
    }

    /**
     * Runs the queued launch steps; once the queue is empty, opens the guide and finishes.
     */
    public final void runNextStep(boolean thenRemoveFirst) {

        // Each pass optionally removes the finished head and then inspects the new head. On an
        // empty queue, getFirst or remove throws NoSuchElementException, which ends the loop.
        // Trace from [1]: with the carousel shown, the loop stops and the queue stays [1]; with it
        // skipped, step 1 is removed and the queue empties.
        while (true) {
            try {
                if (thenRemoveFirst) {
                    stepQueue.remove();
                }
                int step = stepQueue.getFirst();

                boolean stepDone = true;
                switch (step) {
                    case 1:
                        boolean isUpdateGuideCarousel = PrefsUtils.getBoolean(getApplicationContext(), "key_is_update_guide_carousel", false);
                        boolean showGuideCarousel = PrefsUtils.getBoolean(getApplicationContext(), "key_show_guide_carousel", true);
                        // The carousel runs when an update asked for it, or while the user has not
                        // finished it yet; that preference defaults to true on a first launch.
                        if (isUpdateGuideCarousel || showGuideCarousel) {

                            if (isUpdateGuideCarousel) {
                                // The update flag is cleared so it triggers the carousel only
                                // once.
                                PrefsUtils.putBoolean(getApplicationContext(), "key_is_update_guide_carousel", false);
                            }

                            Intent CarouselIntent = new Intent(this, CarouselActivity.class);
                            // Request code 1 is matched in onActivityResult.
                            startActivityForResult(CarouselIntent, 1);

                            // Leaves step 1 at the head, so that onActivityResult's
                            // runNextStep(true) removes it.
                            stepDone = false;
                        }
                        break;
                    // An unknown step id counts as done and is removed.
                    default:
                        break;
                }
                if (stepDone) {
                    thenRemoveFirst = true;
                } else {
                    break;
                }
            } catch (NoSuchElementException ex) {
                break;
            }
        }

        // The queue is not empty while a step waits for another activity; this method then ends
        // and is entered again from onActivityResult.
        if (stepQueue.isEmpty()) {
            if (guidePending) {
                guidePending = false;

                openGuideActivity();

                // Wait for the initialization before finishing
                awaitInitAndFinish();
            }
        }
    }

    public final void awaitInitAndFinish() {
        try {
            // Blocks the calling thread until boot has counted down. An interrupt is only
            // printed, and the activity still finishes.
            initLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // On the normal path boot has already counted down, so await returns at once and finish
        // follows GuideActivity's start.
        finish();
    }

    public final void requestPermissionsOrBoot() {

        // Verify that all required permissions have been granted, otherwise request them from the user.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            ) {// Below Android M or all required permissions already granted: boot.
            // Because && binds tighter than ||, this boots below Android M, or when READ is
            // granted and, on Android P and below, WRITE is granted too; above P, WRITE is not
            // checked.
            boot();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.launch_activity_permission_alertdialog_title)
                    .setMessage(R.string.launch_activity_permission_alertdialog_message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shown when a rationale is due for READ, or for WRITE below Android
                            // Q; OK asks again.
                            requestStoragePermissions();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(LaunchActivity.this, getString(R.string.launch_activity_permission_message_no_permission), Toast.LENGTH_LONG).show();
                            // Cancel still boots after a toast, so the permissions are never
                            // required to go on.
                            boot();
                        }
                    })
                    .show();
        } else {
            // The callback onRequestPermissionsResult filters the identity of the request.
            requestStoragePermissions();
        }
    }

    /**
     * Requests the storage permissions; WRITE_EXTERNAL_STORAGE only up to Android P.
     */
    public final void requestStoragePermissions() {
        {
            String[] permissions;
            // Above Android P only READ is requested; on P and below both are requested, READ then
            // WRITE, which onRequestPermissionsResult relies on when it reads grantResults[1].
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
            }
            // Request code 100 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions,
                    100);
        }
    }

    public final void openGuideActivity() {
        Intent guideIntent = new Intent(this, GuideActivity.class);
        startActivity(guideIntent);
    }

    /**
     * Result of CarouselActivity.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK stops the carousel from showing again; any other result
                    // leaves the preference set, so it shows on the next launch.
                    PrefsUtils.putBoolean(this, "key_show_guide_carousel", false);
                }
                // true removes the carousel step that was kept at the head.
                runNextStep(true);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDestroy() {
        Logger.log("onDestroy()#");
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Warn about missing permissions only below Android 13
                if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                        && grantResults[1] != PackageManager.PERMISSION_GRANTED)
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // Reached on an empty result, a denied READ, or, on Android P and below, a
                    // denied WRITE; grantResults[1] is read only on P and below, where two
                    // permissions were requested.
                    Toast.makeText(this, getString(R.string.launch_activity_permission_message_no_permission), Toast.LENGTH_LONG).show();
                }
                // Boot runs whatever was granted, so both outcomes continue the launch.
                boot();
                break;
            default:
                break;
        }
    }

}
