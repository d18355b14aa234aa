/*
 * Provides the screen for creating a new flash card or editing an existing one, with a pager that
 * holds a front fragment and a back fragment. Text, rating and date-state callbacks set
 * isNeedSave, which shows the save menu item and makes leaving ask for confirmation. save reads
 * both fragments and passes their values to handleSave, which finds or creates the deck and then
 * updates the card or inserts a new one. After saving, finishActivity either suggests turning on
 * reminders or shows when a new card will be reviewed, then closes.
 */
package com.talmelix.flashcard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.database.MemoryDatabase;
import reminder.notify.ReminderNotifier;
import app.checkin.CheckInManager;
import app.util.DateUtils;
import app.util.PrefsUtils;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

import com.talmelix.flashcard.clazz.DatetimeClass;
import com.talmelix.flashcard.fragment.CardEditBackFragment;
import com.talmelix.flashcard.fragment.CardEditFrontFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.UUID;

/**
 * Editing the content of the flash card
 */
public class CardEditActivity extends CardActivity 
		implements TextWatcher, RatingBar.OnRatingBarChangeListener, DatetimeClass.OnStateChangedListener
{
	private MenuItem mMenuItemSave;

	/**
	 * Unsaved-changes flag: set by any text, rating or date change, cleared at the end of
	 * handleSave. It controls the save item's visibility and whether leaving asks for
	 * confirmation.
	 */
	public boolean isNeedSave = false;

	/**
	 * Realm borrowed by getDeck when the activity's Realm is closed; handleSave closes it after the
	 * deck is used.
	 */
	private Realm mDeckRealm;

	@Override
	public boolean isShowActionBarCloseButton() {
		return true;
	}
	
	@Override
	public void setupViewPager() {
		Intent intent = getIntent();
		if (intent == null)
			return;
		
		// When adding a card, an offscreen limit of 1 keeps the back page (position 1) alive next
		// to the front page, so the back fragment can exist when save looks it up.
		if ("action_add_item".equals(intent.getAction())) {
			mViewPager.setOffscreenPageLimit(1);
		}
	}

	@Override
	public Fragment getFragment(int position) {
		switch (position) {
		case 0:
			// Position 0 is the front side; every other position gets the back side.
			return CardEditFrontFragment.newInstance(mItemId);
		default:
			return CardEditBackFragment.newInstance(mItemId);
		}
	}

	@Override
	public void addLog() {
		// 添加日志
		MemoryDatabase.getInstance().saveReport(mRealm, this, mItemId == -1 ? 12 : 11, null);
	}

	@Override
	@StringRes
	public int getTitleResId() {
		return mItemId == -1 ? R.string.title_add_card : R.string.title_edit_card;
	}

	@Override
	public boolean isAllowRecreateActivity() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resetView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.card_edit_menu, menu);
		mMenu = menu;
		// Kept so updateMenuItemSave can show or hide the save action without another menu lookup.
		mMenuItemSave = menu.findItem(R.id.action_save);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
		updateMenuItemSave();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			// The card is saved before finishActivity, which relies on mItemId or mItem being set
			// by handleSave.
			save();
			finishActivity();
			return true;
		}

		// Any item other than save, including the close button, goes through the confirmation
		// dialog while changes are unsaved.
		if (isNeedSave) {
			confirmToExit();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void finishActivity() {
		// 新建的卡片：提示复习时间，或建议开启提醒
		if (mItem == null) {
			RealmCardItem item = MemoryDatabase.getInstance().findCard(mRealm, mItemId, true);
			mItem = item;
			if (item == null) {
				finish();
				return;
			}
			if (!RealmObject.isValid(item)) {
				finish();
				return;
			}
			// With reminders off, the activity stays open until the dialog is dismissed, and then
			// the dismiss listener finishes it whichever button was pressed.
			if (!PrefsUtils.getBoolean(this, "key_enable_reminder", Boolean.TRUE)) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.title_if_enable_reminder)
				.setMessage(R.string.msg_suggest_to_turn_on_the_reminder)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PrefsUtils.putBoolean(getApplicationContext(), "key_enable_reminder", Boolean.TRUE);
						// Turning reminders on also schedules a reminder right away, passing 0L.
						ReminderNotifier.scheduleReminder(getApplicationContext(), 0L);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).show();
				return;
			}
			// reviewDate counts days and reviewTime is added as milliseconds, e.g. date 2 and time
			// 3600000 give 172800000 + 3600000 = 176400000 ms. Both are formatted in UTC, and a
			// time of 0 shows only the date.
			long reviewAt = mItem.getReviewDate() * 86400000L + mItem.getReviewTime();
			Toast.makeText(this, getString(R.string.msg_will_review_at, 
					mItem.getReviewTime() == 0 ? DateUtils.formatDateUtc(reviewAt) : DateUtils.formatDateUtc(reviewAt) + " " + DateUtils.formatTimeUtc(reviewAt)), 
					Toast.LENGTH_SHORT).show();
		}
		finish();
	}

    public void save() {
        CardEditFrontFragment frontFragment = (CardEditFrontFragment)
			getSupportFragmentManager().findFragmentByTag("f0");
        CardEditBackFragment backFragment = (CardEditBackFragment)
			getSupportFragmentManager().findFragmentByTag("f1");
        
        // Without the front fragment there is no content to read, so nothing is saved.
        if (frontFragment == null)
            return;
        
        // 获取正文的JSON内容
        String frontHtml = RichEditorJsonHelper.toJson(
				frontFragment.getRichEditText().getText(), 
				frontFragment.getRichEditText().getText().length());
		// Stays null when the back page was never created, so handleSave keeps the stored back
		// text on an edit.
		String backHtml = null;
		if (backFragment != null) {
			backHtml = RichEditorJsonHelper.toJson(
					backFragment.getRichEditText().getText(), 
					backFragment.getRichEditText().getText().length());
		}

        // 获取其他内容
        int importance = frontFragment.getImportance();
        String titleString = frontFragment.getTitle().trim();
        String tags = frontFragment.getTags();

		int datePatternIndex = frontFragment.getDatetimeClass().getDatePatternIndex();
		boolean isLocalTime = frontFragment.getDatetimeClass().isLocalTime();
        long timestamp;
        // Pattern index 0 stores a timestamp of 0 instead of asking the date helper.
        if (datePatternIndex == 0) {
        	timestamp = 0;
		} else {
        	timestamp = frontFragment.getDatetimeClass().getTimestamp(datePatternIndex);
		}

        // 其他对象
        String nameString = frontFragment.getInputDeckName().trim();

        handleSave(nameString, 
				frontHtml, backHtml, 
				importance, titleString, tags, timestamp, datePatternIndex, isLocalTime);
    }

	/**
	 * 按名称取得卡片组；名称为空时取默认卡片组，找不到时新建。
	 */
	private RealmDeckItem getDeck(String name) {
		RealmDeckItem deck;
		// An empty or null name selects the default deck.
		if (TextUtils.isEmpty(name)) {
			deck = MemoryDatabase.getInstance().getDefaultDeck(mRealm, this);
		} else {
			Realm realm = mRealm;
			// Uses the activity's Realm when open; otherwise borrows one, which handleSave closes
			// once the deck is used.
			boolean isRealmOpen = realm != null && !realm.isClosed();
			if (!isRealmOpen) {
				realm = MemoryDatabase.getRealm();
			}
			RealmQuery query = realm.where(RealmDeckItem.class);
			// Deck names are matched case-sensitively, so "Math" and "math" are different decks.
			query.equalTo("name", name, Case.SENSITIVE);
			deck = (RealmDeckItem) query.findFirst();
			if (!isRealmOpen) {
				mDeckRealm = realm;
			}
			// When no deck has exactly this name, one is inserted with a random id and then read
			// back by that id.
			if (deck == null) {
				long deckId = UUID.randomUUID().getMostSignificantBits();
				MemoryDatabase.getInstance().insertDeck(null, deckId, 0, null, name, false, true, 0, 
						CheckInManager.getUserId(this), CheckInManager.getUserIdString(this));
				deck = MemoryDatabase.getInstance().findDeck(mRealm, deckId);
			}
		}
		return deck;
	}

	public void handleSave(String name, String mainHtml, String infoHtml, int importance, 
			String title, String tags, long timestamp, int datePatternIndex, boolean isLocalTime) {
		RealmDeckItem deck = getDeck(name);

		// The edit path is taken only for a loaded card that is still valid. Otherwise a new card
		// is inserted, even if mItem was set.
		if (mItem != null && RealmObject.isValid(mItem)) {
			Realm realm = mRealm;
			RealmCardItem item = mItem;
			boolean isRealmOpen = realm != null && !realm.isClosed();
			if (!isRealmOpen) {
				realm = MemoryDatabase.getRealm();
			}
			// 已在事务中时，不再开启或提交事务
			boolean isInTransaction = realm.isInTransaction();
			// Only a transaction this method opened is committed here, so a caller's open
			// transaction is left to that caller.
			if (!isInTransaction) {
				realm.beginTransaction();
			}
			item.setFrontText(mainHtml);
			item.setImportance(importance);
			item.setTitle(title);
			item.setTags(tags);
			item.setTimestamp(timestamp);
			item.setDatePatternIndex(datePatternIndex);
			item.setLocalTime(isLocalTime);
			if (infoHtml != null) {
				item.setBackText(infoHtml);
			}
			// The deck is set on the managed object that copyToRealmOrUpdate returns, inside the
			// same transaction as the field changes.
			realm.copyToRealmOrUpdate(item).setDeck(deck);
			if (!isInTransaction) {
				realm.commitTransaction();
			}
			if (!isRealmOpen) {
				// Only a Realm that was borrowed here is closed. The activity's own Realm stays
				// open.
				MemoryDatabase.closeRealm(realm);
			}
		} else { // add
			// The new card id comes from the most significant 64 bits of a random UUID. The id
			// returned by insertCard is stored in mItemId for finishActivity.
			long id = UUID.randomUUID().getMostSignificantBits();
			mItemId = MemoryDatabase.getInstance().insertCard(mRealm, 
					id, mainHtml, infoHtml, importance, deck, title, tags, timestamp, datePatternIndex, isLocalTime);
			final RealmCardItem currentItem = MemoryDatabase.getInstance().findCard(mRealm, mItemId, false);
			// Passes 99 to updateCardReview for the card that was just inserted, and then saves
			// report code 22.
			MemoryDatabase.getInstance().updateCardReview(mRealm, currentItem, 99);
			// 添加日志
			MemoryDatabase.getInstance().saveReport(mRealm, this, 22, null);
		}
		// The borrowed Realm is closed only here, after the deck from it has been attached to the
		// card.
		if (mDeckRealm != null) {
			MemoryDatabase.closeRealm(mDeckRealm);
			mDeckRealm = null;
		}

		// 记住最后保存之卡片的卡片组名称。
		PrefsUtils.putString(this, "key_deck_input_name", name);

		// Only the flag is cleared. The save item stays as it is until the menu is prepared again.
		isNeedSave = false;
	}
    
    private void confirmToExit() {
    	new AlertDialog.Builder(this)
    	.setMessage(R.string.msg_still_want_to_quit_editing)
    	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
    	.setNegativeButton(android.R.string.no, null).show();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听退出键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
        		&& isNeedSave) {
        	confirmToExit();

            return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	public void updateMenuItemSave() {
		// Before onCreateOptionsMenu has run, the item is null and this does nothing.
		if (mMenuItemSave != null) {
			mMenuItemSave.setVisible(isNeedSave);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		isNeedSave = true;
		updateMenuItemSave();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, 
			float rating, boolean fromUser) {
		isNeedSave = true;
		updateMenuItemSave();
	}

	@Override
	public void stateChanged(boolean isChanged) {
		// A report of no change leaves the flag as it is, so it never clears a change made
		// earlier.
		if (isChanged) {
			isNeedSave = true;
			updateMenuItemSave();
		}
	}
}
