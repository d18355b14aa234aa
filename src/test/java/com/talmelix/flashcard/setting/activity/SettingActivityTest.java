/*
 * Starts the settings screen through SettingPages and checks what a user first sees: the action
 * bar title, the three tab labels in order, and which preference page class sits behind each tab
 * position. SettingPages.page swipes the pager to each index and idles before it looks the
 * fragment up by its pager tag, so pages that are not yet shown still get built.
 */
package com.talmelix.flashcard.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.setting.fragment.SettingAdvanceFragment;
import com.talmelix.flashcard.setting.fragment.SettingAppFragment;
import com.talmelix.flashcard.setting.fragment.SettingBasicFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Destroys the screen and restores the default night mode, so the next test starts with no
     * live activity left over.
     */
    @After
    public void tearDown() {
        SettingPages.reset();
    }

    @Test
    public void showsTheTitleAndThreeTabsWithTheirPages() {
        SettingActivity activity = SettingPages.start();
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tl_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("App", tabs.getTabAt(0).getText().toString());
        assertEquals("Basic", tabs.getTabAt(1).getText().toString());
        assertEquals("Advanced", tabs.getTabAt(2).getText().toString());
        assertTrue(SettingPages.page(activity, 0) instanceof SettingAppFragment);
        assertTrue(SettingPages.page(activity, 1) instanceof SettingBasicFragment);
        assertTrue(SettingPages.page(activity, 2) instanceof SettingAdvanceFragment);
    }
}
