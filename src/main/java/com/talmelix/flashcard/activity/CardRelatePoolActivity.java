package com.talmelix.flashcard.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentTransaction;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.fragment.CardRelationPoolFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

public class CardRelatePoolActivity extends BaseActivity {

	@StringRes
	@Override
	public int getTitleResId() {
		return R.string.title_relate_pool;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// add fragment
		if (savedInstanceState == null) {
			// Added only on first creation; after recreation the fragment manager restores the
			// existing one instead of replacing it.
			final CardRelationPoolFragment<RealmCardItem> fragment =  CardRelationPoolFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(mInflatedView.getId(), fragment)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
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
