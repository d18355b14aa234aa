/*
 * Exercises the advanced settings page as a user would. Each test writes the preferences or config
 * it needs before the screen starts, opens the third tab through SettingPages, and clicks or
 * chooses preferences. It then checks stored values, summaries, toasts, sensor listeners or
 * started activities. The enter helper fills the text dialog that a click has just opened and
 * presses OK, so it must follow a click that shows such a dialog. Administration mode gates the ad
 * tools, which is why advancedPage takes the mode as its argument and stores it before the screen
 * starts.
 */
package com.talmelix.flashcard.setting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.SwitchPreferenceCompat;

import app.checkin.CheckInManager;
import app.util.PrefsUtils;

import com.talmelix.flashcard.common.appconfig.config.AppConfig;
import com.talmelix.flashcard.setting.activity.SettingPages;

import config.AppConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Set;

import shake.ShakeDetector;

@RunWith(RobolectricTestRunner.class)
public class SettingAdvanceFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SettingPages.reset();
    }

    /**
     * The flag is written before SettingPages.start because the page reads it as soon as it is
     * shown: with false, the ad provider entry is already disabled, as the first test checks.
     */
    private static SettingAdvanceFragment advancedPage(boolean administrationMode) {
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "key_administration_mode", administrationMode);
        return SettingPages.page(SettingPages.start(), 2);
    }

    /** Types into the dialog's field and presses OK. */
    private static void enter(String text) {
        AlertDialog dialog = SettingPages.latestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingPages.idle();
    }

    @Test
    public void administrationModeOpensOnlyWithTheCodeOfTheUserId() throws Exception {
        SettingAdvanceFragment page = advancedPage(false);
        SwitchPreferenceCompat mode = page.findPreference("key_administration_mode");
        assertFalse(page.findPreference("key_ad_provider").isEnabled());

        SettingPages.click(page, "key_administration_mode");
        // A code that does not match is refused with a toast and leaves both the switch and the
        // stored flag off.
        enter("0000");
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertFalse(mode.isChecked());
        assertFalse(PrefsUtils.getBoolean(context, "key_administration_mode", true));

        // The accepted code is derived from the user id. Its decimal string is MD5-hashed and
        // formatted as 32 lowercase hex digits with leading zeros kept, and substring(28) keeps
        // the last four digits.
        String seed = String.valueOf(CheckInManager.getUserId(context));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(seed.getBytes())));
        SettingPages.click(page, "key_administration_mode");
        enter(md5.substring(28));
        assertTrue(mode.isChecked());
        assertTrue(PrefsUtils.getBoolean(context, "key_administration_mode", false));
        assertTrue(page.findPreference("key_ad_provider").isEnabled());

        // Turning the mode off needs no code: one click clears the stored flag.
        SettingPages.click(page, "key_administration_mode");
        assertFalse(PrefsUtils.getBoolean(context, "key_administration_mode", true));
    }

    @Test
    public void adToolsTurnAdsOffOrToTestRotateTheProviderAndOpenTheDebugger() {
        // A config with two ad providers is saved under the "en" key and reloaded through
        // AppConfigManager.refresh before the screen starts, so the provider entry has two values
        // to cycle through.
        AppConfig config = new AppConfig();
        config.ad_providers = new String[] {AppConfig.AD_PROVIDER_APPLOVIN, AppConfig.AD_PROVIDER_GOOGLE_ADMOB};
        PrefsUtils.putObject(context, "en", config);
        AppConfigManager.refresh(context);
        SettingAdvanceFragment page = advancedPage(true);
        assertEquals(AppConfig.AD_PROVIDER_APPLOVIN, page.findPreference("key_ad_provider").getSummary().toString());
        // Each click moves the stored index on by one and wraps around: 0 becomes 1, then the
        // index passes the second provider and returns to 0. The summary always shows the provider
        // at the current index.
        SettingPages.click(page, "key_ad_provider");
        assertEquals(1, PrefsUtils.getInt(context, "key_ad_providers_index", 0));
        assertEquals(AppConfig.AD_PROVIDER_GOOGLE_ADMOB, page.findPreference("key_ad_provider").getSummary().toString());
        SettingPages.click(page, "key_ad_provider");
        assertEquals(0, PrefsUtils.getInt(context, "key_ad_providers_index", 1));

        SettingPages.click(page, "key_enable_ads");
        assertFalse(PrefsUtils.getBoolean(context, "key_enable_ads", true));
        SettingPages.click(page, "key_enable_test");
        assertTrue(PrefsUtils.getBoolean(context, "key_enable_test", false));
        // The provider's own entry starts a debugging activity, checked through the class name of
        // the next started activity's component.
        SettingPages.click(page, "key_ad_provider_applovin");
        assertEquals("com.applovin.mediation.MaxDebuggerActivity",
                shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userIdIsShownAndUseDaysAreSetThroughCheckIn() {
        SettingAdvanceFragment page = advancedPage(true);
        assertEquals(String.valueOf(CheckInManager.getUserId(context)), page.findPreference("key_user_user_id").getSummary().toString());
        // Use days read 0 before any are set. Entering 12 stores the count through CheckInManager,
        // and the summary is refreshed to the new value.
        assertEquals("0", page.findPreference("key_user_use_days").getSummary().toString());
        SettingPages.click(page, "key_user_use_days");
        enter("12");
        assertEquals(12, CheckInManager.getUseDays(context));
        assertEquals("12", page.findPreference("key_user_use_days").getSummary().toString());
    }

    @Test
    public void shakeDetectorFollowsItsSwitchAndSensitivity() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow sensor manager before the screen starts, so the
        // detector has a sensor to register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SettingAdvanceFragment page = advancedPage(false);

        // Choosing 15 sets the sensitivity on the shared ShakeDetector instance right away,
        // without any extra step.
        SettingPages.choose(page, "key_shake_detector_sensitivity", "15");
        assertEquals(15, ShakeDetector.instance.sensitivity);
        // The switch starts on. The first click removes the listener, the second registers exactly
        // one, and the third removes it again and stores false.
        SettingPages.click(page, "key_enable_shake_detector");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        SettingPages.click(page, "key_enable_shake_detector");
        assertEquals(1, shadowOf(sensors).getListeners().size());
        SettingPages.click(page, "key_enable_shake_detector");
        assertFalse(PrefsUtils.getBoolean(context, "key_enable_shake_detector", true));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void tourGuideSwitchShowsTheTipsAgain() {
        // One screen's tip is stored as already seen; the switch empties that set so the tips show
        // again.
        PrefsUtils.putStringSet(context, Collections.singleton("main.activity.GuideActivity"));
        SettingPages.click(advancedPage(false), "key_show_tour_guide");
        assertTrue(((Set<?>) PrefsUtils.getStringSet(context, null)).isEmpty());
    }
}
