package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import app.concurrent.LocaleUtils;
import app.util.PrefsUtils;

import com.talmelix.flashcard.common.appconfig.config.AppConfig;
import com.talmelix.flashcard.common.appconfig.config.AppConfig_de;
import com.talmelix.flashcard.common.appconfig.config.AppConfig_fil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppConfig2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultConfigIsTheClassOfTheAppLanguage() {
        LocaleUtils.systemLocale = Locale.GERMANY;
        // as MyApplication does when the system language changes
        AppConfig2.refresh(context);
        assertSame(AppConfig_de.class, AppConfig2.getInstance(context).getDefaultConfig().getClass());
        assertEquals("https://flashcards.example?app_locale=de", AppConfig2.getInstance(context).contact_website_url);
        // "fil" must not be taken for "fi"; a listed language without a class of its own and an
        // unlisted system language use the base config
        LocaleUtils.overrideLocale = new Locale("fil");
        assertSame(AppConfig_fil.class, AppConfig2.getInstance(context).getDefaultConfig().getClass());
        LocaleUtils.overrideLocale = null;
        LocaleUtils.systemLocale = Locale.JAPAN;
        assertSame(AppConfig.class, AppConfig2.getInstance(context).getDefaultConfig().getClass());
    }

    @Test
    public void cachedServerConfigOfTheLocaleWinsAfterRefresh() {
        LocaleUtils.systemLocale = Locale.GERMANY;
        assertEquals(0, AppConfig2.getConfig(context).version);
        AppConfig fetched = new AppConfig_de();
        fetched.version = 7;
        fetched.author_email = "author@flashcards.example";
        PrefsUtils.putObject(context, "de", fetched);
        AppConfig2.refresh(context);
        assertEquals(7, AppConfig2.getConfig(context).version);
        assertEquals("author@flashcards.example", AppConfig2.getInstance(context).author_email);
        // another language has its own cache: dropping the manager reloads for the new language
        LocaleUtils.overrideLocale = Locale.FRENCH;
        AppConfig2.instance = null;
        assertEquals(0, AppConfig2.getInstance(context).version);
        assertEquals("https://flashcards.example?app_locale=fr", AppConfig2.getInstance(context).contact_website_url);
    }
}
