package com.talmelix.flashcard.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.database.MemoryDatabase;

import cc.brainbook.android.colorarcprogressbar.ColorArcProgressBar;

import com.google.android.material.tabs.TabLayout;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {
    private Realm realm;

    @Before
    public void setUp() {
        realm = MemoryDatabase.getRealm();
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    @Test
    public void healthPageShowsTheMeanFactorsOfTheEnabledDecks() {
        com.talmelix.flashcard.memory.fragment.MQFragmentTest.addDecksAndCards(realm);

        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("Statistics", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tl_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Memory quality", tabs.getTabAt(0).getText().toString());
        assertEquals("Analysis", tabs.getTabAt(1).getText().toString());
        // per-deck averages 110 (default) and 150 (Verbs); the disabled Nouns deck does not count
        assertEquals(130f, ((ColorArcProgressBar) activity.findViewById(R.id.cap_mq_long)).getProgressValue(), 0f);
        // time factors 80 and 60
        assertEquals(70f, ((ColorArcProgressBar) activity.findViewById(R.id.cap_mq_short)).getProgressValue(), 0f);
    }
}
