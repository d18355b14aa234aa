/*
 * Shows the decks stored in Realm as a selectable list with a fixed default deck on top, and
 * handles searching, sorting, adding, renaming, enabling or disabling, exporting and scheduling
 * decks. Rows come from three stacked adapters joined in mFastAdapter: a head adapter holding the
 * default deck, one Realm-backed item adapter, and a footer, so global position 0 is the default
 * deck. When the hosting activity was started for a result, tapping or choosing a deck returns its
 * id and name to the caller; otherwise a tap opens the card list for that deck. One Realm instance
 * is held from onCreate to onDestroy, and a local broadcast receiver registered in onCreate
 * redraws a deck's row when a download event names its id. setMenuItem shows or hides menu entries
 * by the current selection count.
 */
package com.talmelix.flashcard.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.checkin.CheckInManager;
import app.concurrent.TourGuideHelper;
import app.database.MemoryDatabase;
import app.importexport.ImportExportManager;
import app.util.RecyclerUtils;

import com.talmelix.flashcard.activity.CardListActivity;
import com.talmelix.flashcard.activity.CardRelatePoolActivity;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.common.fragment.BaseRealmFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.setting.activity.SettingActivity;
import com.mikepenz.fastadapter.listeners.EventHook;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.UUID;

import items.ItemInfo;

import adapter.CardItemAdapter;

import core.FastAdapter;

import log.Logger;

import select.SelectExtension;

import sorting.SortingItemAdapter;

/**
 * Implements HighlightProvider so each row added through preAddItem can ask for the current search
 * text to highlight.
 */
public class DeckListFragment<Item extends RealmDeckItem> extends BaseRealmFragment<Item> implements RealmDeckItem.HighlightProvider {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Sort mode ids shared by getComparator, setRealmQuery, getDefaultSearchSort and the sort
	 * popup; any other mode goes to the base class or leaves the Realm query unsorted.
	 */
	private static final int SORT_MODE_NAME_ASCENDING = 100;
	private static final int SORT_MODE_NAME_DESCENDING = 111;
	public static final String KEY_DECK_ID = "key_deck_id";
	public static final String KEY_DECK_NAME = "key_deck_name";
	public static final String KEY_DECK_INPUT_NAME = "key_deck_input_name";
	/**
	 * Holds only the default deck, added in initRecyclerViewAdapter; as the first adapter in
	 * mFastAdapter it puts that deck at global position 0.
	 */
	private final CardItemAdapter<Item> mHeadAdapter = new CardItemAdapter<>();
	/**
	 * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBaseBroadcastReceiver;

	/**
	 * Returns RESULT_OK with the deck id and name as extras, then finishes the hosting activity; a
	 * null item still returns RESULT_OK, but with no extras.
	 */
	private void finishActivity(Item selectedItem) {
		Intent intent = new Intent();
		if(selectedItem != null) {
			intent.putExtra(KEY_DECK_ID, selectedItem.getDeckId());
			intent.putExtra(KEY_DECK_NAME, selectedItem.getDeckName());
		}
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public boolean changeFromRealm(@NonNull final Item oldItem, @NonNull final Item newItem) {
		boolean changed = false;
		if (oldItem.getDeckId() != newItem.getDeckId()) {
			oldItem.setDeckId(newItem.getDeckId());
			changed = true;
		}
		if (!TextUtils.equals(oldItem.getDeckName(), newItem.getDeckName())) {
			oldItem.withDeckName(newItem.getDeckName());
			changed = true;
		}
		if (oldItem.isChecked() != newItem.isChecked()) {
			oldItem.setChecked(newItem.isChecked());
			changed = true;
		}
		if (oldItem.getTimestamp() != newItem.getTimestamp()) {
			oldItem.setTimestamp(newItem.getTimestamp());
			changed = true;
		}
		if (oldItem.getUpdateTime() != newItem.getUpdateTime()) {
			oldItem.setUpdateTime(newItem.getUpdateTime());
			changed = true;
		}

		return changed;
	}

	@Override
	public boolean handleMenuItem(int menuItemId) {
		// Deck id -998L is the default deck, which is given the default-deck title in
		// onFastAdapterOnClick. There is no return in this branch, so the id falls through to
		// super.handleMenuItem, which then sees the selection without the default deck.
		if (menuItemId == R.id.action_delete_selected) {
			final SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
			if(selectExtension != null) {
				//取消選取預設Deck
				for(final int selection : selectExtension.getSelections()) {
					final Item selectedItem = mFastAdapter.getItem(selection);
					if(selectedItem.getDeckId() == -998L) {
						mFastAdapter.deselect(selection);
					}
				}
			}
		}
		// Acts only when the activity was started for a result and exactly one deck is selected;
		// the id counts as handled either way.
		if (menuItemId == R.id.action_choose) {
			if (getActivity().getCallingActivity() != null) {
				final SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
				if (selectExtension != null) {
					final ArrayList<Item> selectedItems = (ArrayList<Item>) selectExtension.getSelectedItems();
					if (selectedItems.size() == 1) {
						finishActivity(selectedItems.get(0));
					}
				}
			}
			return true;
		}
		if (menuItemId == R.id.action_deck_add) {
			if (getActivity() == null) {
				return true;
			}

			// The input is prefilled with the current search text, so a search that found nothing
			// can become the new deck's name.
			final EditText editText = new EditText(getActivity());
			editText.setSingleLine();
			editText.setHint(R.string.deck_list_fragment_add_deck_hint);
			editText.setText(mSearchQueryText);
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.deck_list_fragment_title_add)
					.setView(editText)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						// The name is trimmed before validateName, so empty, whitespace-only and
						// already existing names are rejected with a toast and nothing is
						// inserted. The new deck id is the high 64 bits of a random UUID, and the
						// user id and id string fall back to 0 and null if the fragment is
						// detached when OK is pressed.
						final String deckName = editText.getText().toString().trim();
						if(validateName(DeckListFragment.this, deckName)){
							MemoryDatabase.getInstance().insertDeck(mRealm, UUID.randomUUID().getMostSignificantBits(), 0, null, deckName, false, true, 0,
									getActivity() == null ? 0L : CheckInManager.getUserId(getActivity()),
									getActivity() == null ? null : CheckInManager.getUserIdString(getActivity()));
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();

			return true;
		}
		if (menuItemId == R.id.action_deck_edit) {
			final SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
			if (selectExtension != null) {
				final Set<Integer> selections = selectExtension.getSelections();
				if (selections.size() != 1) {
					return true;
				}
				// Exactly one position is selected at this point, so the first array element is
				// that position.
				final int position = (int) selections.toArray()[0];
				//點擊default Deck時不顯示dialog
				if(position == 0) {
					return true;
				}
				final RealmDeckItem deckItem = mFastAdapter.getItem(position);
				final EditText editText = new EditText(getActivity());
				editText.setSingleLine();
				editText.setText(deckItem.getDeckName());
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.deck_list_fragment_title_edit)
						.setView(editText)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> {
							final String newName = editText.getText().toString().trim();
							//避免跟其他deck同名
							if(validateName(DeckListFragment.this, newName)){
								// Every other deck field is passed back unchanged, so only the
								// name changes; the row at the captured position is then redrawn.
								MemoryDatabase.getInstance().updateDeck(mRealm, deckItem, deckItem.getViewType(), deckItem.getCoverUrl(),
										newName, deckItem.isChecked(), deckItem.isVisible(), deckItem.isPrivate(), deckItem.getPrice(), deckItem.getAuthorId(),deckItem.getUrl());
								mFastAdapter.notifyAdapterItemChanged(position);
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
			return true;
		}
		if (menuItemId == R.id.action_toggle_enable) {
			final SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
			if (selectExtension != null) {
				final Set<Integer> selections = selectExtension.getSelections();
				if (selections.size() > 0) {
					// Uses mRealm when it is open and otherwise opens a temporary Realm that is
					// closed at the end; a transaction already in progress is reused and left open
					// for its owner to commit.
					Realm realm = mRealm;
					final boolean realmOpen = realm != null && !realm.isClosed();
					if (!realmOpen) {
						realm = MemoryDatabase.getRealm();
					}
					//是否已在transaction中
					final boolean inTransaction = realm.isInTransaction();
					if (!inTransaction) {
						realm.beginTransaction();
					}

					// Example: selected decks checked {true, true} leave allEnabled true, and both
					// become unchecked; {true, false} breaks out early with false, and both become
					// checked.
					boolean allEnabled = true;
					for (final int element : selections) {
						final Item deckItem = mFastAdapter.getItem(element);
						if (!deckItem.isChecked()) {
							allEnabled = false;
							break;
						}
					}

					//全部啟用時改為全部停用，否則全部啟用
					for (final int element : selections) {
						final Item deckItem = mFastAdapter.getItem(element);
						deckItem.setChecked(!allEnabled);
						mFastAdapter.notifyAdapterItemChanged(element);
					}

					if (!inTransaction) {
						realm.commitTransaction();
					}
					if (!realmOpen) {
						MemoryDatabase.closeRealm(realm);
					}
					return true;
				}
			}
			return true;
		}
		if (menuItemId == R.id.action_card_list) {
			startActivity(new Intent(getActivity(), CardListActivity.class));
			return true;
		}
		if (menuItemId == R.id.action_export) {
			// Below KitKat the selected decks' card ids are collected up front; from KitKat on, an
			// empty array is passed to the export dialog.
			Long[] selection = new Long[0];
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				selection = ImportExportManager.getInstance().getSelectedDeckCardIds((FastAdapter<RealmDeckItem>) (FastAdapter) mFastAdapter);
			}
			ImportExportManager.getInstance().showExportDialog(getActivity(), DeckListFragment.this, selection, false);

			return true;
		}
		if (menuItemId == R.id.action_setting) {
			startActivity(new Intent(getActivity(), SettingActivity.class));
			return true;
		}
		if (menuItemId == R.id.action_relate_list) {
			startActivity(new Intent(getActivity(), CardRelatePoolActivity.class));
			return true;
		}
		if (menuItemId == R.id.action_schedule) {
			// Finds the cards of the selected decks that match the factor-due query. An empty
			// result only shows a toast; otherwise rescheduling waits for confirmation, and the
			// toast reports the count returned by rescheduleCards.
			final Long[] selection = ImportExportManager.getInstance().getSelectedDeckCardIds((FastAdapter<RealmDeckItem>) (FastAdapter) mFastAdapter);
			final RealmQuery query = MemoryDatabase.getInstance().buildFactorDueCardQuery(mRealm);
			query.in("identifier", selection);
			final RealmResults results = query.findAll();
			if (results.isEmpty()) {
				Toast.makeText(getActivity(), getString(R.string.msg_no_unscheduled_item), Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.msg_confirm_to_schedule)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> {
							final int count = MemoryDatabase.getInstance().rescheduleCards(mRealm, results);
							Toast.makeText(getActivity(), getString(R.string.msg_already_scheduled_items, count), Toast.LENGTH_SHORT).show();
						})
						.setNegativeButton(android.R.string.no, null)
						.show();
			}

			return true;
		}
		if (menuItemId == R.id.action_cancel_schedule) {
			// Same flow as scheduling, but over the due-card query and resetCards.
			final Long[] selection = ImportExportManager.getInstance().getSelectedDeckCardIds((FastAdapter<RealmDeckItem>) (FastAdapter) mFastAdapter);
			final RealmQuery query = MemoryDatabase.getInstance().buildDueCardQuery(mRealm);
			query.in("identifier", selection);
			final RealmResults results = query.findAll();
			if (results.isEmpty()) {
				Toast.makeText(getActivity(), getString(R.string.msg_no_scheduled_item), Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.msg_confirm_cancel_to_schedule)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> {
							final int count = MemoryDatabase.getInstance().resetCards(mRealm, results);
							Toast.makeText(getActivity(), getString(R.string.msg_already_cancelled_to_schedule_items, count), Toast.LENGTH_SHORT).show();
						})
						.setNegativeButton(android.R.string.no, null)
						.show();
			}
			return true;
		}
		// Ids not handled above go to the base class, including action_delete_selected after the
		// default deck has been deselected.
		return super.handleMenuItem(menuItemId);
	}

	@Override
	public void initRecyclerViewAdapter() {
		super.initRecyclerViewAdapter();

		// The casts only bring the deck hooks' generic type in line with this fragment's Item
		// type.
		mFastAdapter.withEventHook((EventHook<Item>) (EventHook) new RealmDeckItem.CheckClickHook());
		mFastAdapter.withEventHook((EventHook<Item>) (EventHook) new RealmDeckItem.DownloadClickHook());

		// The default deck comes from MemoryDatabase rather than from getRealmQuery results. It is
		// marked swipeable and not swiped before it goes into the head adapter.
		final RealmDeckItem defaultItem = MemoryDatabase.getInstance().getDefaultDeck(mRealm, getContext());
		defaultItem.swipeable = true;
		defaultItem.swiped = false;

		//insert default realm object
		mHeadAdapter.addItems((Item) defaultItem);
	}

	@Override
	public boolean innerPredicateFilter(@NonNull Item item, CharSequence constraint) {
		if (!TextUtils.isEmpty(constraint)) {
			String trimmedString = constraint.toString().toLowerCase();
			return (!TextUtils.isEmpty(item.getDeckName()) && item.getDeckName().toLowerCase().contains(trimmedString))
					|| (!TextUtils.isEmpty(item.getIntro()) && item.getIntro().toLowerCase().contains(trimmedString))
					|| (!TextUtils.isEmpty(item.getAuthor()) && item.getAuthor().toLowerCase().contains(trimmedString));
		}
		return true;
	}

	@Override
	public void onFastAdapterOnClick(@Nullable View v, @NonNull ItemInfo<Item> info, @NonNull Item item, int position) {
		// When the activity was started for a result, a tap returns the deck at once. Otherwise it
		// opens CardListActivity for that deck, with a localized title for the default deck in
		// place of its stored name.
		if (getActivity().getCallingActivity() != null) {
			finishActivity(item);
		} else {
			String deckName;
			if(item.getDeckId() == -998L) {
				deckName = getString(R.string.card_edit_front_fragment_hint_default_deck);
			} else {
				deckName = item.getDeckName();
			}

			final Intent intent = new Intent(getContext(), CardListActivity.class);
			intent.putExtra(KEY_DECK_ID, item.getDeckId());
			intent.putExtra(KEY_DECK_NAME, deckName);
			intent.putExtra("key_card_list_title", deckName);
			startActivity(intent);
		}
	}

	@Override
	public void postLoadData() {
		// Preselection from the newInstance arguments runs only on first creation, not after a
		// state restore. A non-empty name wins over the id: every deck whose trimmed name equals
		// it, ignoring case, is scrolled to and selected; otherwise every deck with the matching
		// id is. Local indexes are turned into global positions because the head adapter comes
		// before the item adapters.
		if (mSavedInstanceState == null) {
			if(getArguments() != null) {
				final long deckId = getArguments().getLong(ARG_PARAM1, -1);
				final String deckName = getArguments().getString(ARG_PARAM2);
				if(!TextUtils.isEmpty(deckName)) {
					for (CardItemAdapter<Item> itemAdapter : mItemAdapters) {
						if(itemAdapter == null) {
							continue;
						}
						for (int i = 0; i < itemAdapter.size(); i++) {
							if (deckName.trim().equalsIgnoreCase(itemAdapter.getItem(i).getDeckName().trim())) {
								final int position = itemAdapter.getGlobalPosition(i);
								RecyclerUtils.scrollToPosition(mRecyclerView, position);
								mFastAdapter.select(position, false);
							}
						}
					}
				} else if(deckId != -1) {
					for (CardItemAdapter<Item> itemAdapter : mItemAdapters) {
						if(itemAdapter == null) {
							continue;
						}
						for (int i = 0; i < itemAdapter.size(); i++) {
							if (itemAdapter.getItem(i).getDeckId() == deckId) {
								final int position = itemAdapter.getGlobalPosition(i);
								RecyclerUtils.scrollToPosition(mRecyclerView, position);
								mFastAdapter.select(position, false);
							}
						}
					}
				}
			}
		}
		super.postLoadData();
	}

	@Override
	public void preAddItem(@NonNull Item item) {
		super.preAddItem(item);
		// Lets each row read the current search text through getHighLightText.
		item.highlightProvider = this;
	}

	/**
	 * onCreate reads enableSortingStrategy, so these flags must already be set when it runs.
	 */
	public DeckListFragment() {
		enableSwipe = true;
		enableSortingStrategy = true;
		enableItemFilter = true;
		enableUndoHelper = true;
		enableActionMode = true;
		enableHeaderDecoration = true;
		mBackTopPosition = 5;
	}

	/**
	 * Rejects an empty name and any name for which deckExistsByName is true, showing a toast for
	 * each. The check runs against mRealm, so the fragment must still hold an open Realm.
	 */
	private boolean checkName(String deckName) {
		if(TextUtils.isEmpty(deckName)) {
			Toast.makeText(getActivity(), getString(R.string.deck_list_fragment_msg_deck_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
			return false;
		}

		if(MemoryDatabase.getInstance().deckExistsByName(mRealm, deckName)) {
			Toast.makeText(getActivity(), getString(R.string.deck_list_fragment_msg_deck_is_exist), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Static entry point that lets code holding a fragment reference reuse its private name check
	 * and toasts.
	 */
	public static boolean validateName(DeckListFragment fragment, String deckName) {
		return fragment.checkName(deckName);
	}

	@NonNull
	public static DeckListFragment<RealmDeckItem> newInstance(long deckId, String deckName) {
		DeckListFragment fragment = new DeckListFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_PARAM1, deckId);
		args.putString(ARG_PARAM2, deckName);
		fragment.setArguments(args);
		return (DeckListFragment<RealmDeckItem>) fragment;
	}

	@Override
	public Integer[] getActionModeMenu() {
		return new Integer[]{R.menu.action_mode_menu, R.menu.deck_list_menu};
	}

	@Override
	public View getAdapterSortView() {
		return getLayoutInflater().inflate(R.layout.ppw_deck_sort, null, false);
	}

	@Override
	@IdRes
	public int getBackTopViewStubResId() {
		return R.id.vs_view_stub_back_top;
	}

	@Override
	@Nullable
	public Comparator<Item> getComparator(@NonNull CardItemAdapter<Item> itemAdapter, final int mode) {
		switch (mode) {
			case SORT_MODE_NAME_ASCENDING:
				return (Comparator<Item>) (Comparator) new NameAscendingComparator();
			case SORT_MODE_NAME_DESCENDING:
				return (Comparator<Item>) (Comparator) new NameDescendingComparator();
			default:
				break;
		}
		return super.getComparator(itemAdapter, mode);
	}

	@Override
	public int getDefaultSearchSort() {
		return SORT_MODE_NAME_ASCENDING;
	}

	@Override
	public String getHighLightText() {
		return mSearchQueryText;
	}

	@Override
	@NonNull
	public RealmQuery<Item> getRealmQuery(@Nullable CardItemAdapter<Item> itemAdapter) {
		final RealmQuery query = mRealm.where(RealmDeckItem.class);
		if (itemAdapter != null) {
			query.equalTo("type", mItemAdapters.indexOf(itemAdapter));
		}
		return query;
	}

	@Override
	@IdRes
	public int getRecyclerViewResId() {
		return R.id.rv_recycler_view;
	}

	@Override
	@IdRes
	public int getSearchViewMenuItemId() {
		return R.id.action_search;
	}

	@Override
	@IdRes
	public int getSwipeRefreshWidgetResId() {
		return R.id.srl_swipe_refresh_layout;
	}

	@Override
	public void initAdapterSortView(final CardItemAdapter<Item> itemAdapter, final int adapterIndex, @NonNull View popupWindowView, final int ppwOffsetY) {
		final RadioButton noneButton = popupWindowView.findViewById(R.id.rb_sort_none);
		final RadioButton nameAscendingButton = popupWindowView.findViewById(R.id.rb_sort_name_ascending);
		final RadioButton nameDescendingButton = popupWindowView.findViewById(R.id.rb_sort_name_descending);

		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == nameAscendingButton) {
					setAdapterOrder(itemAdapter, SORT_MODE_NAME_ASCENDING);
				} else if (v == nameDescendingButton) {
					setAdapterOrder(itemAdapter, SORT_MODE_NAME_DESCENDING);
				} else {
					setAdapterOrder(itemAdapter, 0);
				}
				// The header decoration gets the same strategy array so its headers follow the new
				// order; then the UI is refreshed at the popup offset and the popup closes.
				mHeaderDecorationAdapter.mSortingStrategy = mSortingStrategy;
				updateUI(ppwOffsetY);
				mAdapterSortPopupWindow.dismiss();
			}
		};
		noneButton.setOnClickListener(listener);
		nameAscendingButton.setOnClickListener(listener);
		nameDescendingButton.setOnClickListener(listener);

		boolean none = false;
		boolean name_ascening = false;
		boolean name_descening = false;
		// An adapterIndex of -1 stands for all adapters. A button is checked only if every entry
		// agrees, with -1 and 0 both counting as none. Example: {100} checks name ascending, while
		// {100, 111} checks nothing.
		if (adapterIndex == -1) {
			none = true;
			name_ascening = true;
			name_descening = true;
			//如果mSortingStrategy中沒有數值不同，就是以下狀態。
			for (final int element : mSortingStrategy) {
				//-1和0都視為None
				if (element != 0 && element != -1) {
					none = false;
				}
				if (element != SORT_MODE_NAME_ASCENDING) {
					name_ascening = false;
				}
				if (element != SORT_MODE_NAME_DESCENDING) {
					name_descening = false;
				}
			}
		} else {
			none = mSortingStrategy[adapterIndex] == -1 || mSortingStrategy[adapterIndex] == 0;
			name_ascening = mSortingStrategy[adapterIndex] == SORT_MODE_NAME_ASCENDING;
			name_descening = mSortingStrategy[adapterIndex] == SORT_MODE_NAME_DESCENDING;
		}
		noneButton.setChecked(none);
		nameAscendingButton.setChecked(name_ascening);
		nameDescendingButton.setChecked(name_descening);
	}

	@Override
	public void initHeaderDecorationAdapter() {
		innerInitHeaderDecorationAdapter(false, false);
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 110 and 111 open the options dialog in modes 0 and 1, with the returned
		// URI and the selected decks' card ids; a result that is not OK, or has no data, does
		// nothing.
		if(requestCode == 110 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final Long[] selection = ImportExportManager.getInstance().getSelectedDeckCardIds((FastAdapter<RealmDeckItem>) (FastAdapter) mFastAdapter);
				ImportExportManager.getInstance().showOptionsDialog(0, getActivity(), data.getData(), selection, false);
			}
		} else if(requestCode == 111 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final Long[] selection = ImportExportManager.getInstance().getSelectedDeckCardIds((FastAdapter<RealmDeckItem>) (FastAdapter) mFastAdapter);
				ImportExportManager.getInstance().showOptionsDialog(1, getActivity(), data.getData(), selection, false);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Logger.log("onCreate()#");

		final CardItemAdapter<Item> itemAdapter;
		// Sorting needs a SortingItemAdapter behind the item adapter, so the constructor's flag
		// decides which kind is built.
		if (enableSortingStrategy) {
			itemAdapter = new CardItemAdapter<>(new SortingItemAdapter());
		} else {
			itemAdapter = new CardItemAdapter<>();
		}

		mItemAdapters.add(itemAdapter);
		// The order head, items, footer is what puts the default deck at global position 0.
		mFastAdapter = FastAdapter.with(Arrays.asList(mHeadAdapter, itemAdapter, mFootAdapter));

		// Each list gets one null slot, matching by index the single item adapter added to
		// mItemAdapters above.
		mRealmResultsList = new ArrayList<>();
		mRealmResultsList.add(null);

		mOrderedItemsMapList = new ArrayList<>();
		mOrderedItemsMapList.add(null);

		mFastAdapter.withSelectable(true)
				.withSelectOnLongClick(true)
				.withMultiSelect(true);

		// The Realm is opened here, before super.onCreate runs, and closed in onDestroy.
		mRealm = MemoryDatabase.getRealm();
		super.onCreate(savedInstanceState);

		// Listens for the three download actions; the receiver redraws the matching deck row.
		mBaseBroadcastReceiver = new DownloadStateReceiver();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_download_start");
		intentFilter.addAction("action_download_end");
		intentFilter.addAction("action_download_fail");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBaseBroadcastReceiver, intentFilter);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
		// The search item is inflated only when the activity does not already put a search view in
		// its toolbar.
		if (!((BaseActivity) getActivity()).enableSearchViewInToolbar()) {
			menuInflater.inflate(R.menu.search_menu, menu);
		}
		menuInflater.inflate(R.menu.action_mode_menu, menu);
		menuInflater.inflate(R.menu.deck_list_menu, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log("onCreateView()#");
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onDestroy() {
		Logger.log("onDestroy()#");
		// The Realm is closed after super.onDestroy. The receiver is unregistered only while an
		// activity is still attached, since LocalBroadcastManager is looked up through it.
		super.onDestroy();
		MemoryDatabase.closeRealm(mRealm);

		if (mBaseBroadcastReceiver != null && getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBaseBroadcastReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws every row on return, so changes made on other screens show up.
		mFastAdapter.notifyAdapterDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(getContext() != null) {
			// Updates the badge count each time the fragment stops, as long as it still has a
			// context.
			MemoryDatabase.getInstance().updateBadgeCount(getContext(), mRealm);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Posting defers the tour until work already queued for the RecyclerView, such as its
		// layout, has run.
		mRecyclerView.post(() -> {
			TourGuideHelper.showTourIfNeeded(getActivity(), getString(R.string.ppw_tour_guide_deck_text));
		});
	}

	@Override
	public void postRealmDeleteItems() {
		// Same Realm and transaction handling as the enable toggle. After decks are deleted, any
		// card whose deck link is null is deleted too.
		Realm realm = mRealm;
		final boolean realmOpen = realm != null && !realm.isClosed();
		if (!realmOpen) {
			realm = MemoryDatabase.getRealm();
		}
		//是否已在transaction中
		final boolean inTransaction = realm.isInTransaction();
		if (!inTransaction) {
			realm.beginTransaction();
		}
		//刪除孤兒物件
		final RealmQuery query = realm.where(RealmCardItem.class);
		query.rawPredicate("deck == null");
		query.findAll().deleteAllFromRealm();
		if (!inTransaction) {
			realm.commitTransaction();
		}
		if (!realmOpen) {
			MemoryDatabase.closeRealm(realm);
		}
	}

	@Override
	public void resetFilterConstraint() {
		// One null constraint for the single item adapter.
		mFilterConstraint = new CharSequence[]{null};
		super.resetFilterConstraint();
	}

	@Override
	public void resetSortingStrategy() {
		// One entry for the single item adapter; -1 means no sort, as initAdapterSortView reads
		// it.
		mSortingStrategy = new int[]{-1};
		super.resetSortingStrategy();
	}

	@Override
	public void setMenuItem() {
		super.setMenuItem();
		// There is nothing to update before the adapter exists, or once the activity is gone or
		// finishing.
		if (mFastAdapter == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		final SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
		final Set<Integer> selections;
		// With no select extension, an empty set makes every rule below act as if nothing is
		// selected.
		if(selectExtension == null){
			selections = new ArraySet<>();
		} else {
			selections = selectExtension.getSelections();
		}
		// The same rules are applied to the action mode menu or, outside action mode, to the
		// options menu. Example: one selected deck in an activity started for a result shows
		// choose, edit, toggle and export and hides add and the card list; with no selection, only
		// add and the card list show among these.
		if (enableActionMode && mActionModeHelper.isActive()) {
			final MenuItem chooseMenuItem = mActionModeMenu.findItem(R.id.action_choose);
			final MenuItem addMenuItem = mActionModeMenu.findItem(R.id.action_deck_add);
			final MenuItem editMenuItem = mActionModeMenu.findItem(R.id.action_deck_edit);
			final MenuItem toggleMenuItem = mActionModeMenu.findItem(R.id.action_toggle_enable);
			final MenuItem cardMenuItem = mActionModeMenu.findItem(R.id.action_card_list);
			final MenuItem exportMenuItem = mActionModeMenu.findItem(R.id.action_export);
			if (chooseMenuItem != null) {
				chooseMenuItem.setVisible(selections.size() == 1 && getActivity().getCallingActivity() != null);
			}
			if (addMenuItem != null) {
				addMenuItem.setVisible(selections.size() == 0);
			}
			if (editMenuItem != null) {
				editMenuItem.setVisible(selections.size() == 1);
			}
			if (toggleMenuItem != null) {
				toggleMenuItem.setVisible(selections.size() > 0);
			}
			if (cardMenuItem != null) {
				cardMenuItem.setVisible(selections.size() == 0);
			}
			if (exportMenuItem != null) {
				exportMenuItem.setVisible(selections.size() > 0);
			}
		} else {
			//mMenu可能尚未初始化
			if (mMenu == null) {
				return;
			}
			final MenuItem chooseMenuItem = mMenu.findItem(R.id.action_choose);
			final MenuItem addMenuItem = mMenu.findItem(R.id.action_deck_add);
			final MenuItem editMenuItem = mMenu.findItem(R.id.action_deck_edit);
			final MenuItem toggleMenuItem = mMenu.findItem(R.id.action_toggle_enable);
			final MenuItem cardMenuItem = mMenu.findItem(R.id.action_card_list);
			final MenuItem exportMenuItem = mMenu.findItem(R.id.action_export);
			if (chooseMenuItem != null) {
				chooseMenuItem.setVisible(selections.size() == 1 && getActivity().getCallingActivity() != null);
			}
			if (addMenuItem != null) {
				addMenuItem.setVisible(selections.size() == 0);
			}
			if (editMenuItem != null) {
				editMenuItem.setVisible(selections.size() == 1);
			}
			if (toggleMenuItem != null) {
				toggleMenuItem.setVisible(selections.size() > 0);
			}
			if (cardMenuItem != null) {
				cardMenuItem.setVisible(selections.size() == 0);
			}
			if (exportMenuItem != null) {
				exportMenuItem.setVisible(selections.size() > 0);
			}
		}
	}

	@Override
	public void setRealmQuery(@NonNull RealmQuery<Item> realmQuery) {
		// Search text narrows decks by a name substring through Realm contains; sort modes other
		// than the two name modes leave the query order unchanged.
		if (!TextUtils.isEmpty(mSearchQueryText)) {
			realmQuery.contains("name", mSearchQueryText);
		}
		//1: 遞增, 2: 遞減
		switch (mSearchSortMode) {
			case SORT_MODE_NAME_ASCENDING:
				realmQuery.sort("name", Sort.ASCENDING);
				break;
			case SORT_MODE_NAME_DESCENDING:
				realmQuery.sort("name", Sort.DESCENDING);
				break;
		}
	}

	/**
	 * Redraws the row of the deck named by the deck_id extra, found by using the deck id as the
	 * adapter item identifier, and passes the action as a payload so the row can show download
	 * start, end or failure. A missing extra or an unknown id does nothing.
	 */
	public final class DownloadStateReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
			if ("action_download_start".equals(intent.getAction()) || "action_download_end".equals(intent.getAction()) || "action_download_fail".equals(intent.getAction())) {
				final long deckId = intent.getLongExtra("deck_id", -1);
				if (deckId != -1) {
					final int position = mFastAdapter.getPosition(deckId);
					if (position != -1) {
						mFastAdapter.notifyAdapterItemChanged(position, intent.getAction());
					}
				}
			}
		}
	}
}
