package com.talmelix.flashcard.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentTransaction;

import app.database.MemoryDatabase;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.fragment.DeckListFragment;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

/**
 * Card deck management page
 */
public class DeckListActivity extends BaseActivity {

	@StringRes
	@Override
	public int getTitleResId() {
		return R.string.title_deck_list;
	}

	@Override
	public void addLog() {
		// 添加日志
		MemoryDatabase.getInstance().saveReport(null, this, 7, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id is -1 when none is passed and the name may be null; both go to the fragment
		// unchecked.
		final long deckId = getIntent().getLongExtra("key_deck_id", -1);
		final String deckName = getIntent().getStringExtra("key_deck_name");

		// add fragment
		if (savedInstanceState == null) {
			// Only on first creation; after recreation the restored fragment keeps its original
			// arguments.
			final DeckListFragment<RealmDeckItem> fragment = 
					DeckListFragment.newInstance(deckId, deckName);
			getSupportFragmentManager().beginTransaction()
					.replace(mInflatedView.getId(), fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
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
