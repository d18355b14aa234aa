/*
 * Shows a card list fragment with a title taken from the intent when one is given. On creation it
 * may also start a two-step tour that points at the detail and review buttons and logs each step
 * it shows.
 */
package com.talmelix.flashcard.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.collection.ArraySet;
import androidx.fragment.app.FragmentTransaction;

import app.database.MemoryDatabase;
import app.concurrent.TourGuideHelper;
import app.util.PrefsUtils;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.fragment.CardListFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

public class CardListActivity extends BaseActivity {

	@Override
	public String getTitleString() {
		// A non-empty "key_card_list_title" extra overrides the default list title.
		String title = getIntent().getStringExtra("key_card_list_title");
		if (!TextUtils.isEmpty(title))
			return title;
		return getString(R.string.title_card_list);
	}

	@Override
	public void addLog() {
		// 添加日志
		MemoryDatabase.getInstance().saveReport(null, this, 6, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is added only on a first start, because after recreation the fragment
		// manager restores the existing one.
		if (savedInstanceState == null) {
			final CardListFragment<RealmCardItem> fragment = 
					CardListFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.replace(mInflatedView.getId(), fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}


		// The tour starts only while the tour preference is on (default true) and the stored
		// string set does not contain this activity's class name.
		if (PrefsUtils.getBoolean(this, "key_show_tour_guide", Boolean.TRUE) && 
				!PrefsUtils.getStringSet(this, new ArraySet<String>()).contains(getLocalClassName())) {
			// Runs one second after onCreate on the decor view. The tour is skipped if either
			// button cannot be found.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					View detailButton = findViewById(R.id.btn_detail);
					View reviewButton = findViewById(R.id.btn_review);
					 if (detailButton != null && reviewButton != null) {
						 TourGuideHelper.showTour(CardListActivity.this, new View[]{detailButton, reviewButton}, 
								 new String[]{getString(R.string.title_card_detail), getString(R.string.tooltip_review)}, 
								 new String[]{"", getString(R.string.reminder_notification_content_text)}, 
								 new int[]{Gravity.START, Gravity.START}, 
								 new TourGuideHelper.TourCallback() {
							 @Override
							 public void onStep(int step, String classString) {
								 // save report
								 MemoryDatabase.getInstance().saveReport(null, CardListActivity.this, -9996, classString + ":" + step);
							 }

							 @Override
							 public void onDismiss() {

							 }
						 });
					 }
				}
			}, 1000);
		}
	}

	/**
	 * The list fragment is added to the inflated view stub, which needs a layout (with the speaker
	 * button the card lists' text-to-speech player looks up).
	 */
	@Override
	public int getViewStubLayoutResource() {
		return R.layout.activity_cards_list;
	}

}
