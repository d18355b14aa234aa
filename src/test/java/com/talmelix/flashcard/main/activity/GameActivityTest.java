/*
 * Plays the memory game to its end under Robolectric and checks the coins it pays. Each step
 * either presses start while the memorise group is shown, or taps the hidden grid cell whose tag
 * matches the question text. The main looper is then advanced 3.1 s so the next round or level can
 * appear.
 */
package com.talmelix.flashcard.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.checkin.CheckInManager;

import com.talmelix.flashcard.common.appconfig.config.AppConfig;
import com.talmelix.flashcard.maker.memory.reminder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import config.AppConfigManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void finishedGameAddsRoundTimesCellsCoins() {
        // A provider AdManager has no branch for: round 2's interstitial slot must still go on.
        AppConfigManager.getInstance(app).ad_providers = new String[]{AppConfig.AD_PROVIDER_APPODEAL};
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        View memorise = activity.findViewById(R.id.group_0);
        TextView question = activity.findViewById(R.id.tv_question);
        ViewGroup grid = activity.findViewById(R.id.gl_grid);
        // At most 200 steps, so a stuck game fails the isFinishing assertion instead of looping
        // forever.
        for (int step = 0; step < 200 && !activity.isFinishing(); step++) {
            if (memorise.getVisibility() == View.VISIBLE) {
                activity.findViewById(R.id.btn_start).performClick();
                // Skips the idle step; the next pass checks again whether the memorise group has
                // gone.
                continue;
            }
            // tap a still hidden cell that holds the asked text
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView cell = (TextView) grid.getChildAt(i);
                // Empty text marks a cell not yet revealed, and its tag holds the text it hides;
                // only the first match is tapped each step.
                if (cell.getText().length() == 0 && question.getText().toString().equals(cell.getTag())) {
                    cell.performClick();
                    break;
                }
            }
            ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.isFinishing());
        // Pausing runs onPause before the stored coin count is read.
        controller.pause();
        // levels 1..3 have 2x2, 3x3 and 4x4 grids, each played in rounds 1 and 2
        assertEquals((1 + 2) * (4 + 9 + 16), CheckInManager.getCoinCount(app));
    }
}
