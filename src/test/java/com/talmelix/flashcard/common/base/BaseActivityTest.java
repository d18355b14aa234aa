/*
 * Checks the banner slot that the base activity fills for screens with a banner index. setUp fakes
 * a Wi-Fi connection and stores an ad config with AdMob first and AppLovin second, a unit id for
 * banner slot 0 and no minimum days of use. It then refreshes the config manager so screens built
 * afterwards see this config. Each test builds BannerScreen and inspects its ad container.
 */
package com.talmelix.flashcard.common.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import app.util.PrefsUtils;

import com.google.android.gms.ads.AdView;
import com.talmelix.flashcard.about.activity.AboutActivity;
import com.talmelix.flashcard.common.appconfig.config.AppConfig;
import com.talmelix.flashcard.maker.memory.reminder.R;

import config.AppConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A screen with banner slot 0 (the app's banner screens are Store, Main, Game, Check-in). */
    public static class BannerScreen extends AboutActivity {
        @Override
        public int getBannerAdIndex() {
            // Slot 0 is the one setUp gives a unit id and a zero-day minimum, so this screen
            // qualifies for a banner.
            return 0;
        }
    }

    @Before
    public void setUp() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Marks the active network as Wi-Fi, so anything that checks network capabilities sees a
        // connection.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
        AppConfig config = new AppConfig();
        config.ad_providers = new String[] {AppConfig.AD_PROVIDER_GOOGLE_ADMOB, AppConfig.AD_PROVIDER_APPLOVIN};
        config.banner_ad_ids_google_admob[0] = "banner-unit-0";
        config.min_use_day_banner[0] = 0;
        PrefsUtils.putObject(context, "en", config);
        // Makes the config manager take up the config just stored under the "en" key.
        AppConfigManager.refresh(context);
    }

    @Test
    public void bannerSlotIsHiddenAndEmptyWhenAdsAreOff() {
        // With ads switched off, the slot must be hidden and hold no view at all.
        PrefsUtils.putBoolean(context, "key_enable_ads", false);
        BannerScreen activity = Robolectric.buildActivity(BannerScreen.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.fl_adView_container);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bannerWithNoFillShowsNothingAndTurnsToTheNextProvider() {
        BannerScreen activity = Robolectric.buildActivity(BannerScreen.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.fl_adView_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        AdView adView = (AdView) container.getChildAt(0);
        // the answer comes later on the main thread, after the AdManager set its listener
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adView.getChildCount());
        // Index 1 is the second entry of ad_providers, AppLovin: a load that gets no fill moves
        // the saved provider index on by one.
        assertEquals(1, PrefsUtils.getInt(context, "key_ad_providers_index", 0));
    }
}
