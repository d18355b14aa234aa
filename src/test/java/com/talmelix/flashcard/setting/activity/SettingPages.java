package com.talmelix.flashcard.setting.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.talmelix.flashcard.maker.memory.reminder.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Starts the settings screen as the app would and works its pages as a user does. */
public final class SettingPages {
    private SettingPages() {
    }

    private static ActivityController<SettingActivity> controller;

    /** The screen started by intent, in the app that MyApplication has set up. */
    public static SettingActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        // AppCompat keeps the delegates of all activities in a static set that outlives each test: screens that
        // earlier test classes left open must not take part in this test's night-mode change
        try {
            java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((java.util.Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        controller = Robolectric.buildActivity(SettingActivity.class, new Intent(context, SettingActivity.class)).setup();
        return controller.get();
    }

    /** The screen now shown: a recreate replaces the one started. */
    public static SettingActivity current() {
        return controller.get();
    }

    public static void reset() {
        // a screen left alive would take part in the next test's night-mode change
        controller.destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes to the page and returns its fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends PreferenceFragmentCompat> T page(SettingActivity activity, int index) {
        ((ViewPager2) activity.findViewById(R.id.vp_view_pager)).setCurrentItem(index, false);
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag("f" + index);
    }

    public static void click(PreferenceFragmentCompat page, String key) {
        Preference preference = page.findPreference(key);
        preference.performClick();
        idle();
    }

    public static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Opens the list and taps the row of the value. */
    public static void choose(PreferenceFragmentCompat page, String key, String value) {
        ListPreference preference = page.findPreference(key);
        click(page, key);
        ListView list = latestDialog().getListView();
        int row = preference.findIndexOfValue(value);
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    /** The local broadcasts the app's receiver would get, recorded. */
    public static List<Intent> recordBroadcasts(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        for (String category : new String[] {"category_enable_reminder", "category_disable_reminder",
                "category_enable_boot_review", "category_disable_boot_review"}) {
            filter.addCategory(category);
        }
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        received.add(intent);
                    }
                }, filter);
        return received;
    }
}
