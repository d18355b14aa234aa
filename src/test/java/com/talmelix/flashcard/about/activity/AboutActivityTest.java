/*
 * Drives AboutActivity under Robolectric and checks what it shows and which intents its rows
 * start. The link test writes an AppConfig into prefs before starting the activity, and setUp
 * clears AppConfigManager.instance so that config is read rather than one loaded at app start.
 * Another test fills the config by running AppConfigIntentService while a FlashcardsServer is up.
 * The click helper reads back the next started activity from the shadow, so each click has to be
 * followed by its own read, in the same order as the clicks.
 */
package com.talmelix.flashcard.about.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.PrefsUtils;

import com.talmelix.flashcard.common.appconfig.config.AppConfig;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.service.AppConfigIntentService;

import config.AppConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import server.FlashcardsServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * The application Robolectric creates for this test; the prefs and package manager changed
     * through it are what the activity sees when it is started later in the same test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppConfigManager.instance = null; // the app loaded it at start; it loads again from the prefs this test writes
    }

    /**
     * The intent carries only the action, with no component or extras; setup() takes the activity
     * through create, start and resume, so views and the action bar exist before any assertion.
     */
    private AboutActivity start(String action) {
        return Robolectric.buildActivity(AboutActivity.class, new Intent(action)).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one started
     * activity. If a click started nothing, it returns null and the caller's next call on the
     * intent throws.
     */
    private static Intent click(AppCompatActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheVersionAndTitle() {
        AboutActivity activity = start(Intent.ACTION_MAIN);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        // The expected year is read from the default Calendar when the test runs, so the text is
        // compared against the current year rather than a fixed one.
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) activity.findViewById(R.id.tv_copyright)).getText().toString());
        assertEquals("About", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void eachLinkRowSendsItsIntentWithTheAddressFromTheConfig() {
        // the config the server sent, cached under the locale tag
        AppConfig config = new AppConfig();
        config.author_email = "author@flashcards.example";
        config.author_facebook_id = "flashcards";
        config.author_twitter_id = "flashtweets";
        config.author_instagram_url = "https://instagram.example/flashcards";
        config.author_youtube_url = "https://youtube.example/flashcards";
        config.author_linkedin_url = "linkedin.example/in/flashcards";
        config.author_github_url = "https://github.example/flashcards";
        config.contribute_rate_url = "https://store.example/flashcards";
        // The key "en" is the locale tag the comment above refers to; with the manager cleared in
        // setUp, this is the config the activity loads on start.
        PrefsUtils.putObject(context, "en", config);
        // an installed Twitter app gets its own link
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Because this package is installed, the twitter row's intent is addressed to it. The
        // instagram row has no matching package, so its intent has no package set.
        shadowOf(context.getPackageManager()).installPackage(twitter);
        AboutActivity activity = start(Intent.ACTION_MAIN);

        // No field set above gives the website or contact email addresses, so these two rows use
        // addresses the activity gets elsewhere, not this config.
        Intent intent = click(activity, R.id.contact_website);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://flashcards.example", intent.getDataString());
        intent = click(activity, R.id.contact_email);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertArrayEquals(new String[] {"contact@flashcards.example"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"author@flashcards.example"},
                click(activity, R.id.author_email).getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only the id "flashcards" was stored; the activity builds the full mobile URL around it.
        assertEquals("http://m.facebook.com/flashcards", click(activity, R.id.author_facebook).getDataString());
        intent = click(activity, R.id.author_twitter);
        assertEquals("twitter://user?screen_name=flashtweets", intent.getDataString());
        assertEquals("com.twitter.android", intent.getPackage());
        intent = click(activity, R.id.author_instagram);
        assertEquals("https://instagram.example/flashcards", intent.getDataString());
        assertNull(intent.getPackage());
        assertEquals("https://youtube.example/flashcards", click(activity, R.id.author_youtube).getDataString());
        assertEquals("http://linkedin.example/in/flashcards", click(activity, R.id.author_linkedin).getDataString());
        assertEquals("https://github.example/flashcards", click(activity, R.id.author_github).getDataString());
        assertEquals("https://store.example/flashcards", click(activity, R.id.contribute_rate).getDataString());
        // The config sets no donate address, and the donate row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.contribute_donate).getVisibility());

        // Share goes through a chooser that wraps an ACTION_SEND. Its text is the app_url default
        // of a new AppConfig, because this config never changed that field.
        intent = click(activity, R.id.contribute_share_app);
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(new AppConfig().app_url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theServersConfigShowsTheContributeCardWithItsRateAddress() throws Exception {
        // The server is stopped in finally, so it is shut down even when handleIntent throws.
        FlashcardsServer server = FlashcardsServer.start();
        try {
            // handleIntent runs the service's work on the test thread, so whatever it stores is in
            // place before the activity is started below.
            Robolectric.buildIntentService(AppConfigIntentService.class, new Intent(context, AppConfigIntentService.class))
                    .create().handleIntent();
        } finally {
            server.stop();
        }
        AboutActivity activity = start(Intent.ACTION_MAIN);
        // After the service run, the contribute card shows and its rate row links to an address
        // under the server's host.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_contribute).getVisibility());
        assertTrue(click(activity, R.id.contribute_rate).getDataString().startsWith("https://flashcards.example/"));
    }

    @Test
    public void termsAndPrivacyActionsOpenWithTheSectionsExpanded() {
        // Both actions expand both sections, not only the section they name. Index 2 of the
        // compound drawables is the right-hand drawable, and its level is 5000 in either case.
        for (String action : new String[] {AboutActivity.ACTION_TERMS, AboutActivity.ACTION_PRIVACY}) {
            AboutActivity activity = start(action);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_terms_text).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_privacy_text).getVisibility());
            assertEquals(5000, ((TextView) activity.findViewById(R.id.tv_privacy_title)).getCompoundDrawables()[2].getLevel());
        }
        // A plain ACTION_MAIN start leaves the terms text hidden until its title is clicked.
        AboutActivity activity = start(Intent.ACTION_MAIN);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_terms_text).getVisibility());
        activity.findViewById(R.id.tv_terms_title).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_terms_text).getVisibility());
    }
}
