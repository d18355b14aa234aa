/*
 * Drives the app's start through the AppLaunch helpers. On a first run, the test chooses German in
 * the language dialog, which stores the locale preferences. The carousel is started for a result
 * with request code 1, and both Skip and the last page's Start button set RESULT_OK. Once that
 * result is delivered, the carousel flag is cleared and GuideActivity opens in German while the
 * launch activity finishes. A later start shows no dialog, goes straight to GuideActivity, and
 * starts the config and upgrade-info services in that order.
 */
package com.talmelix.flashcard.launch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.util.PrefsUtils;

import cc.brainbook.viewpager.viewpagerbanner.ViewPagerBanner;

import com.talmelix.flashcard.main.activity.GuideActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.service.AppConfigIntentService;
import com.talmelix.flashcard.upgrade.service.UpgradeInfoIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.concurrent.LocaleConfig;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunAsksTheLanguageShowsTheCarouselAndOpensHomeInThatLanguage() {
        LaunchActivity launch = AppLaunch.launch();
        AlertDialog dialog = AppLaunch.showingDialog();
        assertEquals("Choose the app language", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The row index is the position of "de" in LocaleConfig.localeCodes, because the dialog
        // lists the languages in that array's order.
        int german = Arrays.asList(LocaleConfig.localeCodes).indexOf("de");
        assertEquals("German - Deutsch", dialog.getListView().getAdapter().getItem(german));
        AppLaunch.chooseRow(dialog, german);
        assertFalse(dialog.isShowing());
        assertTrue(PrefsUtils.getBoolean(app, "key_has_chosen_app_locale", false));
        assertEquals("de", PrefsUtils.getString(app, "key_app_locale", null));

        // the carousel, for a result
        assertEquals(1, shadowOf(launch).peekNextStartedActivityForResult().requestCode);
        // The carousel intent is peeked before next consumes it, because receiveResult needs the
        // same intent later.
        Intent carouselIntent = shadowOf(launch).peekNextStartedActivity();
        CarouselActivity carousel = AppLaunch.next(launch, CarouselActivity.class);
        ViewPager pager = ((ViewPagerBanner) carousel.findViewById(R.id.vpb_view_pager_banner)).getViewPager();
        // There are three pages, and the Start button stays invisible until the last page, index
        // 2, is current.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, carousel.findViewById(R.id.btn_start).getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, carousel.findViewById(R.id.btn_start).getVisibility());
        carousel.findViewById(R.id.btn_skip).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(carousel).getResultCode());
        // so does the start button on the last page
        CarouselActivity read = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        ((ViewPagerBanner) read.findViewById(R.id.vpb_view_pager_banner)).getViewPager().setCurrentItem(2);
        read.findViewById(R.id.btn_start).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
        // The carousel's RESULT_OK is handed back to the launch activity by hand, as the system
        // would deliver it.
        shadowOf(launch).receiveResult(carouselIntent, Activity.RESULT_OK, null);
        AppLaunch.idle();

        assertFalse(PrefsUtils.getBoolean(app, "key_show_guide_carousel", true));
        GuideActivity home = AppLaunch.next(launch, GuideActivity.class);
        // The launch activity finishes itself once it has started the home screen.
        assertTrue(launch.isFinishing());
        // the chosen language is applied in this session already
        assertEquals("de", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void laterStartGoesStraightHomeAndFetchesConfigAndUpgradeInfo() {
        AppLaunch.home();
        // Services started by the first run are cleared, so only the second start's services are
        // counted.
        shadowOf(app).clearStartedServices();

        LaunchActivity launch = AppLaunch.launch();
        assertNull(AppLaunch.showingDialog());
        AppLaunch.next(launch, GuideActivity.class);
        assertTrue(launch.isFinishing());
        List<String> fetches = new ArrayList<>();
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            // Only services carrying the intent_timestamp extra count as fetches, and their start
            // order is asserted.
            if (service.hasExtra("intent_timestamp")) {
                fetches.add(service.getComponent().getClassName());
            }
        }
        assertEquals(List.of(AppConfigIntentService.class.getName(), UpgradeInfoIntentService.class.getName()), fetches);
    }
}
