/*
 * Checks the second settings tab, whose choices affect the whole app. Night mode and language are
 * applied at once and announced to other screens with a recreate broadcast. The tab also covers
 * the version check against the FlashcardsServerRule server and the cache size. checkVersion
 * follows the upgrade path: the click starts UpgradeInfoIntentService, which the test builds from
 * the started intent and runs on the test thread before idling, so its dialog or toast can be
 * checked straight after. The server rule is stopped and started within a test to cover the
 * offline case.
 */
package com.talmelix.flashcard.setting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import app.concurrent.LocaleUtils;
import app.util.PrefsUtils;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.main.activity.GuideActivity;
import com.talmelix.flashcard.setting.activity.SettingActivity;
import com.talmelix.flashcard.setting.activity.SettingPages;
import com.talmelix.flashcard.upgrade.service.UpgradeInfoIntentService;

import com.google.gson.JsonParser;

import config.AppConfigManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import server.FlashcardsServerRule;

@RunWith(RobolectricTestRunner.class)
public class SettingBasicFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final FlashcardsServerRule serverRule = new FlashcardsServerRule();

    @After
    public void tearDown() {
        SettingPages.reset();
    }

    private static SettingBasicFragment basicPage(SettingActivity activity) {
        return SettingPages.page(activity, 1);
    }

    @Test
    public void nightModeIsAppliedAndOtherScreensAreAskedToRecreate() {
        List<Intent> sent = SettingPages.recordBroadcasts(BaseActivity.ACTION_RECREATE);
        SettingBasicFragment page = basicPage(SettingPages.start());
        // With no stored choice, the summary names the follow-the-system mode.
        assertEquals("Follow the system", page.findPreference("key_night_mode").getSummary().toString());
        // Value 2 is stored as a string and maps to MODE_NIGHT_YES. One recreate broadcast tells
        // the other open screens to follow.
        SettingPages.choose(page, "key_night_mode", "2");
        assertEquals("2", PrefsUtils.getString(context, "key_night_mode", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, sent.size());
    }

    @Test
    public void languageOverridesTheLocaleAndReloadsTheConfig() {
        List<Intent> sent = SettingPages.recordBroadcasts(BaseActivity.ACTION_RECREATE);
        SettingBasicFragment page = basicPage(SettingPages.start());
        // the app has one mode, so there is nothing to choose
        assertFalse(page.findPreference("key_app_mode").isVisible());
        assertTrue(page.findPreference("key_app_locale").getSummary().toString().startsWith("Follow system"));
        // Choosing de sets the override locale and reloads the config, so locale-dependent values
        // such as the contact website address carry the new locale as a query parameter.
        SettingPages.choose(page, "key_app_locale", "de");
        assertEquals("de", PrefsUtils.getString(context, "key_app_locale", null));
        assertEquals(Locale.GERMAN, LocaleUtils.overrideLocale);
        assertEquals("https://flashcards.example?app_locale=de", AppConfigManager.getInstance(context).contact_website_url);
        assertEquals(1, sent.size());
    }

    @Test
    public void languageBackToEnglishLeavesTheHomeScreenBelowInEnglish() {
        // English chosen at the first start; the home screen below holds the resources kept for "en"
        LocaleUtils.overrideLocale = Locale.ENGLISH;
        // A paused home screen is kept below settings to show that switching back to English also
        // reaches screens that are not in front.
        ActivityController<GuideActivity> home = Robolectric.buildActivity(GuideActivity.class).setup().pause();
        SettingPages.choose(basicPage(SettingPages.start()), "key_app_locale", "fr");
        // SettingPages.current is used after each choice because the change recreates the settings
        // screen and replaces the instance that was started.
        assertEquals("Annuler", SettingPages.current().getString(android.R.string.cancel));
        SettingPages.choose(basicPage(SettingPages.current()), "key_app_locale", "en");
        assertEquals("Cancel", SettingPages.current().getString(android.R.string.cancel));
        assertEquals("Cancel", home.get().getString(android.R.string.cancel));
        // The home screen is torn down here, since tearDown only destroys the settings screen.
        home.stop().destroy();
    }

    private void checkVersion(SettingActivity activity) {
        SettingPages.click(basicPage(activity), "key_app_version");
        // The intent service is not run on its own in the test. It is built from the intent the
        // click started and handled on the spot.
        Robolectric.buildIntentService(UpgradeInfoIntentService.class, shadowOf(activity).getNextStartedService())
                .create().handleIntent();
        SettingPages.idle();
    }

    @Test
    public void versionCheckOffersANewerVersionUntilItIsSkipped() throws Exception {
        SettingActivity activity = SettingPages.start();
        assertEquals("Version 1.0", basicPage(activity).findPreference("key_app_version").getSummary().toString());

        // With the server down, the check ends in a toast and shows no dialog.
        serverRule.stop();
        checkVersion(activity);
        assertEquals("The server is not responding", ShadowToast.getTextOfLatestToast());
        assertNull(SettingPages.latestDialog());

        serverRule.start();
        // This reply's version code of 5 counts as newer than the installed version, whose summary
        // reads 1.0, so a dialog offers the upgrade.
        serverRule.server.upgradeInfo = JsonParser.parseString("{\"version_code\":5,\"version_name\":\"5.0\",\"version_desc\":\"New decks\",\"apk_file_url\":\"https://flashcards.example/app.apk\"}").getAsJsonObject();
        checkVersion(activity);
        AlertDialog dialog = SettingPages.latestDialog();
        assertEquals("Version 5.0 is available",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The neutral button skips this version: its code 5 is stored as the one to ignore, so the
        // next check with the same reply shows nothing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        SettingPages.idle();
        assertEquals(5, PrefsUtils.getInt(context, "key_app_ignore_version", 0));
        assertNull(SettingPages.latestDialog());

        checkVersion(activity);
        assertNull(SettingPages.latestDialog());
    }

    @Test
    public void aForcedUpgradeOpensTheDownloadAndClosesTheApp() throws Exception {
        SettingActivity activity = SettingPages.start();
        // is_constraint marks the upgrade as required, and the apk address in the reply has no
        // scheme.
        serverRule.server.upgradeInfo = JsonParser.parseString("{\"version_code\":6,\"version_name\":\"6.0\",\"version_desc\":\"Required\",\"apk_file_url\":\"flashcards.example/app.apk\",\"is_constraint\":true}").getAsJsonObject();
        checkVersion(activity);
        AlertDialog dialog = SettingPages.latestDialog();
        // A required upgrade can't be dismissed: the dialog is not cancelable, the skip button is
        // hidden and the required flag is stored.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        assertTrue(PrefsUtils.getBoolean(context, "key_app_is_constrain", false));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingPages.idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download is opened with an https scheme added to the scheme-less address, and the
        // screen then finishes.
        assertEquals("https://flashcards.example/app.apk", download.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearCacheEmptiesItAndShowsTheNewSize() throws Exception {
        // A 2048-byte file in the cache dir gives a summary of 2.00 KB, so the size is counted in
        // units of 1024 bytes and shown with two decimals.
        File cached = new File(context.getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingBasicFragment page = basicPage(SettingPages.start());
        assertEquals("2.00 KB", page.findPreference("key_clear_cache").getSummary().toString());
        SettingPages.click(page, "key_clear_cache");
        assertFalse(cached.exists());
        assertEquals("0.00 KB", page.findPreference("key_clear_cache").getSummary().toString());
        assertEquals("The cache has been cleared", ShadowToast.getTextOfLatestToast());
    }
}
