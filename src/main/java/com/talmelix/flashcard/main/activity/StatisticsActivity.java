/*
 * Shows a HealthFragment, created with fixed string arguments, inside the view that BaseActivity
 * inflates, and logs its creation and destruction.
 */
package com.talmelix.flashcard.main.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentTransaction;

import app.database.MemoryDatabase;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.memory.fragment.HealthFragment;

import log.Logger;

public class StatisticsActivity extends BaseActivity {

    @StringRes
    @Override
    public int getTitleResId() {
        return R.string.guide_activity_statistics;
    }

    @Override
    public void addLog() {
        MemoryDatabase.getInstance().saveReport(null, this, 8,
                null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment, so adding it only
        // when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(mInflatedView.getId(), HealthFragment.newInstance("param1", "param2"))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");

        super.onDestroy();
    }
}
