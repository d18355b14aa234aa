/*
 * Application entry point that sets up process-wide state before any activity runs.
 * attachBaseContext applies night mode and locale wrapping. onCreate then sets up the shake
 * detector, Realm, the review-curve and app-mode values, a default string set, a local broadcast
 * receiver and, when allowed, the app-open ad. Logging is planted six seconds after onCreate on a
 * low-priority timer thread. ActionBroadcastReceiver turns local broadcasts into reminder
 * scheduling, boot-receiver toggling, log clearing, report saving or activity launches, while
 * onConfigurationChanged keeps the stored system locale current and flags activities about the
 * change.
 */
package com.talmelix.flashcard.app.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import app.database.MemoryDatabase;
import app.concurrent.LocaleUtils;
import app.util.NetworkUtils;
import app.util.PrefsUtils;

import app.concurrent.LanguageTags;

import com.talmelix.flashcard.app.ad.AppOpenManager;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.item.RealmLogItem;
import com.talmelix.flashcard.main.activity.DailyCheckInActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.review.receiver.BootCompletedReceiver;
import com.talmelix.flashcard.setting.activity.SettingActivity;

import io.realm.Realm;

import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import arrays.StringArrayUtils;

import config.AppConfigManager;

import reminder.notify.ReminderNotifier;
import reminder.notify.ReviewScheduler;

import shake.ShakeDetector;

import sensor.ShakeConfig;

import log.Logger;

import log.LogConfig;
import log.LogDispatcher;
import log.LogForest;
import log.LogSink;
import log.LogTree;

public class MyApplication extends MultiDexApplication {

    /** Handles the app's local broadcasts for settings, reminders, logs, reports and check-in. */
    public static final class ActionBroadcastReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the action first. For action_reminder the category picks the step, checked
         * in the order enable reminder, disable reminder, enable boot, disable boot, so only the
         * first matching category acts. An unrecognised action falls into the final else branch
         * and returns without effect.
         */
        @Override
        public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
            Intent activityIntent;
            if ("action_reminder".equals(intent.getAction())) {
                if (intent.getCategories().contains("category_enable_reminder")) {
                    ReminderNotifier.scheduleReminder(context, 0L);
                } else if (intent.getCategories().contains("category_disable_reminder")) {
                    ReminderNotifier.cancelReminder(context);
                } else if (intent.getCategories().contains("category_enable_boot_review")) {
                    ComponentName componentName = new ComponentName(context, BootCompletedReceiver.class);
                    // DONT_KILL_APP switches the boot receiver on without restarting the app.
                    context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (intent.getCategories().contains("category_disable_boot_review")) {
                    ComponentName componentName = new ComponentName(context, BootCompletedReceiver.class);
                    // Disabled, the boot receiver gets no boot broadcasts.
                    context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            } else if ("action_memory_curve".equals(intent.getAction())) {
                // Re-reads the curve preference so ReviewScheduler follows a changed setting
                // without a restart; the string resource supplies the value when nothing is
                // stored.
                ReviewScheduler.algorithmVersion = PrefsUtils.getString(context, "key_memory_curve", context.getString(R.string.memory_curve_default_value));
            } else if ("action_clear_log".equals(intent.getAction())) {
                MemoryDatabase.getInstance().getClass();
                Realm realm = MemoryDatabase.getRealm();
                // Joins a transaction already open on this thread instead of nesting one, because
                // Realm rejects a nested beginTransaction, and commits only a transaction it began
                // itself.
                boolean inTransaction = realm.isInTransaction();
                if (!inTransaction) {
                    realm.beginTransaction();
                }
                // Deletes every RealmLogItem row; an empty result deletes nothing.
                realm.where(RealmLogItem.class).findAll().deleteAllFromRealm();
                if (!inTransaction) {
                    realm.commitTransaction();
                }
                // Releases the Realm instance obtained above once the delete is done.
                MemoryDatabase.closeRealm(realm);
            } else {
                if ("action_setting".equals(intent.getAction())) {
                    activityIntent = new Intent(context, SettingActivity.class);
                } else if (!"action_daily_check_in".equals(intent.getAction())) {
                    if ("action_report".equals(intent.getAction())) {
                        // Missing extras give -1 for the parameter and null for the message.
                        MemoryDatabase.getInstance().saveReport(null, context, intent.getIntExtra("action_report_param", -1), intent.getStringExtra("action_report_msg"));
                    }
                    return;
                } else {
                    activityIntent = new Intent(context, DailyCheckInActivity.class);
                }
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from
                // a non-activity context.
                context.startActivity(activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    static {
        // Enables vector drawables from resources on API 19 and older, in a static block so it
        // runs once when the class loads, ahead of any view inflation.
        if (Build.VERSION.SDK_INT <= 19) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * Static bridge so the anonymous TimerTask in onCreate can call the private initTimber.
     */
    public static void runInitTimber(MyApplication myApplication) {
        myApplication.initTimber();
    }

    private void initApplicationBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_setting");
        intentFilter.addAction("action_reminder");
        // Categories are added alongside the actions so that reminder broadcasts carrying one of
        // these categories still match, since an intent matches only if every category it carries
        // is in the filter.
        intentFilter.addCategory("category_enable_boot_review");
        intentFilter.addCategory("category_disable_reminder");
        intentFilter.addCategory("category_enable_reminder");
        intentFilter.addCategory("category_disable_boot_review");
        intentFilter.addAction("action_memory_curve");
        intentFilter.addAction("action_clear_log");
        intentFilter.addAction("action_report");
        intentFilter.addAction("action_daily_check_in");
        // Registered on LocalBroadcastManager, so only broadcasts sent inside this process reach
        // the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(new ActionBroadcastReceiver(), intentFilter);
    }

    private void initGoogleAdmobAppOpenAd() {
        // Creates the app-open ad manager only when AdMob is among the configured providers, the
        // ads preference is on (true when unset) and a network is connected at startup; the
        // instance is not kept in a field.
        if (StringArrayUtils.contains(AppConfigManager.getInstance(getApplicationContext()).getAdProviders(), "ad_provider_google_admob") && PrefsUtils.getBoolean(this, "key_enable_ads", Boolean.TRUE) && NetworkUtils.isNetworkConnected(getApplicationContext())) {
            new AppOpenManager(this);
        }
    }

    private void initShakeDetector() {
        ShakeDetector shakeDetector = new ShakeDetector();
        registerActivityLifecycleCallbacks(shakeDetector);
        String sensitivityValue = PrefsUtils.getString(getApplicationContext(), "key_shake_detector_sensitivity", null);
        // Without a stored value the sensitivity defaults to 13; a stored value must parse as an
        // integer or parseInt throws.
        int sensitivity = sensitivityValue != null ? Integer.parseInt(sensitivityValue) : 13;
        ShakeConfig.setSensitivity(shakeDetector, sensitivity);
    }

    private void initTimber() {
        LogConfig.Builder builder = LogConfig.builder();
        // Thread info, border and timestamp options are switched on before build, so the planted
        // LogTree formats with them.
        builder.enableThreadInfo();
        builder.enableBorder();
        builder.enableTimestamp();
        LogConfig build = builder.build();
        LogDispatcher.plant(new LogTree(build));
        Logger.setHandler(new Logger.LogHandler() {
            @Override
            public final void log(int priority, String tag, @NonNull String message, Throwable throwable) {
                LogForest forest = LogDispatcher.forest;
                // Locks the forest so that lines from different threads reach the sinks one whole
                // message at a time.
                synchronized (forest) {
                    // Folds the throwable into the message, so a message 'save failed' plus an
                    // exception becomes 'save failed : ' followed by its stack trace; with no
                    // message, the trace alone is used.
                    if (throwable != null && message != null) {
                        message = message + " : " + android.util.Log.getStackTraceString(throwable);
                    }
                    if (throwable != null && message == null) {
                        message = android.util.Log.getStackTraceString(throwable);
                    }
                    // A null or empty message is replaced so sinks never receive an empty string.
                    if (message == null || message.length() == 0) {
                        message = "Empty/NULL log message";
                    }
                    // Each sink is prepared before it writes, in the forest's iteration order.
                    for (LogSink sink : forest.trees) {
                        sink.prepare();
                        sink.write(priority, tag, message);
                    }
                }
            }

            @Override
            public final boolean isAdministrationMode() {
                // Read from preferences on each call, so toggling the setting takes effect without
                // re-planting; defaults to false.
                return PrefsUtils.getBoolean(MyApplication.this.getApplicationContext(), "key_administration_mode", Boolean.FALSE);
            }
        });
    }

    @Override
    public void attachBaseContext(Context context) {
        // Night mode is set before the base context is attached; the stored string is parsed as an
        // int, and the default -1 is AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(PrefsUtils.getString(context, "key_night_mode", String.valueOf(-1))));
        // The device locale is captured before wrapping so onConfigurationChanged can compare
        // against it later.
        LocaleUtils.systemLocale = Locale.getDefault();
        String appLocale = PrefsUtils.getString(context, "key_app_locale", null);
        // An empty or missing app locale leaves overrideLocale untouched.
        if (!TextUtils.isEmpty(appLocale)) {
            LocaleUtils.overrideLocale = app.util.LocaleUtils.parseLocale(appLocale);
        }
        super.attachBaseContext(LocaleUtils.wrapContext(context));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        Locale locale;
        Logger.debug("onConfigurationChanged()# newConfig: %s", configuration.toString());
        super.onConfigurationChanged(configuration);
        // From API 24 (N) the primary locale is the first entry of the locale list; older releases
        // expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        // Only a real system locale change is recorded, and when the user chose an app locale the
        // override wins, so the context is not re-wrapped and the config is not refreshed.
        if (!LocaleUtils.systemLocale.equals(locale)) {
            LocaleUtils.systemLocale = locale;
            if (LocaleUtils.overrideLocale == null) {
                LocaleUtils.wrapContext(this);
                AppConfigManager.refresh(this);
            }
        }
        // Set on every configuration change, locale or not, so activities can react when they next
        // check it.
        BaseActivity.isSystemConfigurationChanged = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is set up later on a low-priority background thread
        new Timer().schedule(new TimerTask() {
            @Override
            public final void run() {
                // 19 is android.os.Process.THREAD_PRIORITY_LOWEST, keeping this setup out of the
                // way of startup work.
                android.os.Process.setThreadPriority(19);
                MyApplication.runInitTimber(MyApplication.this);
                if (PrefsUtils.getBoolean(MyApplication.this.getApplicationContext(), "key_administration_mode", Boolean.FALSE)) {
                    // Toasts need a looper thread, the timer thread has none
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyApplication.this.getApplicationContext(), "[Admin Mode]", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }, 6000L);
        initShakeDetector();
        // Realm.init runs before the broadcast receiver is registered, so a clear-log broadcast
        // cannot reach Realm before it is initialized.
        Realm.init(this);
        ReviewScheduler.algorithmVersion = PrefsUtils.getString(this, "key_memory_curve", getString(R.string.memory_curve_default_value));
        LanguageTags.tags = getResources().getStringArray(R.array.app_mode_values);
        // With more than one app mode the saved preference is used, which is null if never stored;
        // with one mode or none, the resource default is used.
        LanguageTags.savedTag = LanguageTags.tags.length > 1 ? PrefsUtils.getString(getApplicationContext(), "key_app_mode", null) : getResources().getString(R.string.app_mode_default_value);
        // Seeds an empty set the first time, when no string set is stored.
        if (PrefsUtils.getStringSet(this, null) == null) {
            PrefsUtils.putStringSet(this, new HashSet());
        }
        initApplicationBroadcastReceiver();
        initGoogleAdmobAppOpenAd();
    }
}
