/*
 * Shows a paged, sortable and filterable list of flashcards read from Realm, with a row of saved
 * query buttons above it. It also offers a sort popup, an action-mode menu for scheduling,
 * relating, moving and exporting selected cards, and a text-to-speech player that walks through
 * the list. Most methods override hooks of BaseRealmFragment. onCreate must build the adapter
 * chain, the per-adapter placeholder lists and mRealm before calling super, because super already
 * runs doSearchAndSort. Query buttons copy their stored condition into the active condition row
 * (identifier 0) and then rerun doSearchAndSort. mRealm is opened in onCreate and closed in
 * onDestroy, and the write handlers fall back to a temporary Realm when it is closed.
 */
package com.talmelix.flashcard.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adapter.CardItemAdapter;

import cc.brainbook.android.headerdecoration.HeaderDecoration;

import com.google.android.material.button.MaterialButton;
import com.talmelix.flashcard.activity.CardDetailActivity;
import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.activity.CardListActivity;
import com.talmelix.flashcard.activity.CardRelatePoolActivity;
import com.talmelix.flashcard.activity.DeckListActivity;
import com.talmelix.flashcard.adapter.CardHeaderDecorationAdapter;
import com.talmelix.flashcard.clazz.QueryCondition;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.common.fragment.BaseRealmFragment;
import com.talmelix.flashcard.entity.RealmQueryCondition;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.setting.activity.SettingActivity;
import com.mikepenz.fastadapter.listeners.EventHook;

import app.database.MemoryDatabase;

import core.FastAdapter;

import app.importexport.ImportExportManager;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmObject;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import log.Logger;

import select.SelectExtension;

import sorting.SortingItemAdapter;

import tts.TtsPlayer;

import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.PrefsUtils;
import app.util.RecyclerUtils;

/**
 * Implements HighlightTextProvider so each card item, given this fragment in preAddItem, can read
 * the current search text back through getHighLightText. Item stays generic so subclasses such as
 * CardRelatesListFragment and TodayCardListFragment, which this class tests for, can reuse the
 * same list logic.
 */
public class CardListFragment<Item extends RealmCardItem> extends BaseRealmFragment<Item> implements RealmCardItem.HighlightTextProvider {
    /**
     * Request code for picking a deck in DeckListActivity. onActivityResult moves the selected
     * cards into the deck that comes back with it.
     */
    private final static int REQUEST_CODE_SELECT_DECK = 200;
    /**
     * Sort modes are stored per item adapter in mSortingStrategy and mapped to comparators by
     * getComparator. The values 0 and -1 are both treated as no sort by the sort popup.
     */
    public static final int SORT_MODE_IMPORTANCE_DESCENDING = 110;
    public static final int SORT_MODE_REMEMBER_DEGREE_ASCENDING = 111;
    public static final int SORT_MODE_DATETIME_ASCENDING = 112;
    public static final int SORT_MODE_DATETIME_DESCENDING = 113;
    public static final int SORT_MODE_REVIEW_DATE_TIME_ASCENDING = 114;
    public static final int SORT_MODE_REVIEW_DATE_TIME_DESCENDING = 115;
    public static final int SORT_MODE_REVIEW_DATE_COUNT_ASCENDING = 116;
    public static final int SORT_MODE_REVIEW_DATE_FACTOR_ASCENDING = 117;

    /**
     * Holds the query buttons. The child at index 1 is the most recently used condition, and new
     * or clicked buttons are moved there. The field stays null when the layout has no
     * ll_query_container, and then initView skips all query UI.
     */
    private LinearLayout mQueryContainer;

    /**
     * head adapter
     */
    private final CardItemAdapter<Item> mHeadAdapter = new CardItemAdapter<>();

    /**
     * Fixes Item to RealmCardItem and sets no arguments, so all configuration comes from the
     * constructor flags and the host activity's intent.
     */
    public static @NonNull
    CardListFragment<RealmCardItem> newInstance() {
        CardListFragment<RealmCardItem> fragment = new CardListFragment<>();
        return fragment;
    }

    /**
     * Created in initView for every instance except CardRelatesListFragment, so it can stay null.
     * ttsStop and onDestroy check for null, but setFABTextToSpeechListeners must only run once it
     * is set.
     */
    public TtsPlayer mTextToSpeechHelper;

    /**
     * These flags are read later by the base fragment, so they must be set here before any
     * lifecycle method runs. Paging loads 30 cards at a time.
     */
    public CardListFragment() {
        enableTwoPane = true;
        enableShowLoading = true;
        enableLoadMore = true;
        enableShowNoMore = true;
        mPagingPageCount = 30;
        enableSwipe = true;
        enableSortingStrategy = true;
        enableItemFilter = true;
        enableActionMode = true;

        enableHeaderDecoration = true;
        mBackTopPosition = 5;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("onCreateView()#");
        // Without this, onCreateOptionsMenu is never called and the search and card menus never
        // appear.
        setHasOptionsMenu(true);
        //for two panel
        int layoutResId = (enableTwoPane && getResources().getInteger(R.integer.fragment_list_panel_number) > 1) ? R.layout.fragment_list_two_panel : R.layout.fragment_list;
        return inflater.inflate(layoutResId, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initView(@NonNull View rootView) {
        // Runs first so the base views, such as the recycler view, exist before the query row and
        // the speech player use them.
        super.initView(rootView);

        if ((mQueryContainer = (LinearLayout) rootView.findViewById(R.id.ll_query_container)) != null) {
            Button queryBtn = (Button) rootView.findViewById(R.id.btn_query);
            queryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh form view is built over mRealm on every click and captured by the
                    // dialog's button listeners below.
                    final QueryCondition queryCondition = new QueryCondition(v.getContext(), mRealm);
                    final AlertDialog queryDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.name_query)
                            .setView(queryCondition.getRootView())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // All form values are read before the transaction opens, so
                                    // the dialog's views are not touched while Realm is writing.
                                    List<Integer> importanceList = queryCondition.getSelectedImportances();
                                    int datePattern = queryCondition.getDatetimeMode();
                                    long deckId = queryCondition.getDatetimeMillis();
                                    boolean scheduled = queryCondition.isDatetimeEnabled();
                                    boolean unscheduled = queryCondition.isReviewDateScheduled();
                                    boolean matchFront = queryCondition.isReviewBefore();
                                    boolean matchBack = queryCondition.isReviewAfter();
                                    boolean matchTitle = queryCondition.isReviewToday();
                                    boolean matchNote = queryCondition.isReviewTodayPast();
                                    boolean related = queryCondition.isReviewTodayFuture();
                                    int sortMode = queryCondition.getSortOrder();

                                    //use a temporary Realm when mRealm is not usable
                                    Realm realm = mRealm;
                                    // mRealm can already be closed when the dialog outlives the
                                    // fragment's Realm. In that case a temporary instance is used
                                    // and closed again below.
                                    boolean isRealmOpen = realm != null && !realm.isClosed();
                                    if (!isRealmOpen) {
                                        realm = MemoryDatabase.getRealm();
                                    }
                                    // Realm throws if beginTransaction is called while a
                                    // transaction is already open. Only a transaction opened here
                                    // is committed here.
                                    boolean inTransaction = realm.isInTransaction();
                                    if (!inTransaction) {
                                        realm.beginTransaction();
                                    }
                                    //the active query condition has the identifier 0
                                    RealmQueryCondition activeCondition = MemoryDatabase.getInstance().findQueryCondition(realm, 0L);
                                    // Setting fields on a managed Realm object needs an open write
                                    // transaction, which is why these setters sit between begin
                                    // and commit.
                                    activeCondition.withImportance(importanceList);
                                    activeCondition.setDatetimeLength(datePattern);
                                    activeCondition.setDatetime(deckId);
                                    activeCondition.setZoned(scheduled);
                                    activeCondition.setReviewDateScheduled(unscheduled);
                                    activeCondition.setReviewBefore(matchFront);
                                    activeCondition.setReviewAfter(matchBack);
                                    activeCondition.setReviewToday(matchTitle);
                                    activeCondition.setReviewTodayPast(matchNote);
                                    activeCondition.setReviewTodayFuture(related);
                                    activeCondition.setSortMode(sortMode);
                                    if (!inTransaction) {
                                        realm.commitTransaction();
                                    }
                                    if (!isRealmOpen) {
                                        MemoryDatabase.closeRealm(realm);
                                    }

                                    // Reruns the search so the list reflects the rewritten active
                                    // condition, then closes the dialog.
                                    doSearchAndSort();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setNeutralButton(R.string.menu_save, null)
                            .create();
                    queryDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button queryButton = queryDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            queryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty name shows a toast and brings the name field into
                                    // view, and the dialog stays open.
                                    String name = queryCondition.getQueryName();
                                    if (TextUtils.isEmpty(name)) {
                                        Toast.makeText(getActivity(), getString(R.string.msg_query_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
                                        queryCondition.showQueryName();
                                        return;
                                    }

                                    // New saved conditions get a random 64-bit identifier taken
                                    // from the high bits of a random UUID.
                                    long identifier = UUID.randomUUID().getMostSignificantBits();
                                    // Writes through mRealm directly, with no temporary-Realm
                                    // fallback. The condition is stored as not reserved and with
                                    // the current time.
                                    MemoryDatabase.getInstance().insertQueryCondition(mRealm,
                                            identifier, System.currentTimeMillis(),
                                            false, name, queryCondition.getSelectedImportances(),
                                            queryCondition.getDatetimeMode(), queryCondition.getDatetimeMillis(), queryCondition.isDatetimeEnabled(),
                                            queryCondition.isReviewDateScheduled(), queryCondition.isReviewBefore(), queryCondition.isReviewAfter(),
                                            queryCondition.isReviewToday(), queryCondition.isReviewTodayPast(), queryCondition.isReviewTodayFuture(), queryCondition.getSortOrder());
                                    // The row is read back by identifier so the new button and the
                                    // active condition work on the stored object and not on the
                                    // form.
                                    RealmQueryCondition realmQueryCondition = MemoryDatabase.getInstance().findQueryCondition(mRealm, identifier);
                                    // isLoading false inserts the button at index 1, which marks
                                    // it as the current query.
                                    addQueryButton(realmQueryCondition, false);
                                    MemoryDatabase.getInstance().copyQueryCondition(mRealm, realmQueryCondition);
                                    doSearchAndSort();
                                    queryDialog.dismiss();
                                }
                            });
                        }
                    });
                    queryDialog.show();
                }
            });

            // Loads every saved condition except the active row 0, newest order_id first. Each is
            // appended, so after the leading child the most recently used condition comes first.
            RealmQuery<RealmQueryCondition> conditionQuery = mRealm.where(RealmQueryCondition.class);
            conditionQuery.notEqualTo("identifier", 0L);
            conditionQuery.sort("order_id", Sort.DESCENDING);
            RealmResults<RealmQueryCondition> queryConditions = conditionQuery.findAll();
            for (RealmQueryCondition condition : queryConditions) {
                addQueryButton(condition, true);
            }
        }

        // Relates lists get no speech player, which leaves mTextToSpeechHelper null for them.
        if (!(this instanceof CardRelatesListFragment)) {
            if (mTextToSpeechHelper == null) {
                mTextToSpeechHelper = new TtsPlayer(getActivity(), new TtsPlayer.CardProvider() {
                    // The last known adapter position of the current card. It is used when
                    // mCurrentItemId no longer resolves to a card, for example after that card was
                    // deleted.
                    int position;

                    // Returns the card for mCurrentItemId. If that card is gone, it falls back to
                    // the remembered position, reset to 0 when out of range; for example, position
                    // 12 in a 10-card list becomes 0. As side effects it shows the card in the
                    // detail pane on two-pane layouts and scrolls the list to it. It returns null
                    // when there are no cards.
                    @Override
                    public RealmCardItem getCurrentCard() {
                        // Only the card adapter at index 0 is played. A missing or empty adapter
                        // stops playback.
                        if (mFastAdapter == null || mItemAdapters == null || mItemAdapters.get(0) == null || mItemAdapters.get(0).getItemCount() == 0) {
                            return null;
                        }

                        RealmCardItem realmCardItem = MemoryDatabase.getInstance().findCard(mRealm, mCurrentItemId, false);
                        if (realmCardItem == null) {
                            if (position < 0 || position >= mItemAdapters.get(0).getItemCount()) {
                                position = 0;
                            }
                            // Adopts the card at the fallback position as the new current card and
                            // looks it up again.
                            mCurrentItemId = (mItemAdapters.get(0).getItem(position)).getIdentifier();

                            realmCardItem = MemoryDatabase.getInstance().findCard(mRealm, mCurrentItemId, false);
                        } else {
                            // The card still exists, so the position is resynced in case the list
                            // was reordered or refreshed since it was stored.
                            position = mItemAdapters.get(0).getPosition(mCurrentItemId);
                        }

                        //如果在平板上显示文字卡两面的2-panel fragment，那么内容翻转到当前Item
                        if (enableTwoPane && getResources().getInteger(R.integer.fragment_list_panel_number) > 1) {
                            showItemDetailFragment(mCurrentItemId);
                        }

                        // The position is local to the card adapter. getAdapterPosition converts
                        // it to a position in the whole FastAdapter, which starts with the head
                        // adapter.
                        RecyclerUtils.scrollToPosition(mRecyclerView, mItemAdapters.get(0).getAdapterPosition(position));

                        return realmCardItem;
                    }

                    @Override
                    public boolean advanceCard(RealmCardItem realmObject) {
                        if (mFastAdapter == null || mItemAdapters == null || mItemAdapters.get(0) == null || mItemAdapters.get(0).getItemCount() == 0) {
                            return false;
                        }

                        // Only step forward when the card just spoken is still valid and still
                        // current. Otherwise the user selected or deleted something in the
                        // meantime, and the position is resynced instead.
                        if (realmObject != null && RealmObject.isValid(realmObject) && realmObject.getIdentifier() == mCurrentItemId) {
                            //更新position mCurrentItemId
                            position = position + 1;
                            if (position >= mItemAdapters.get(0).getItemCount()) {
                                // Looping is off unless the preference
                                // key_tts_enable_loop_play_list is set, and false is the default.
                                if (!PrefsUtils.getBoolean(mTextToSpeechHelper.activity, "key_tts_enable_loop_play_list", Boolean.FALSE)) {
                                    return false;
                                }

                                position = 0;
                            }
                            mCurrentItemId = (mItemAdapters.get(0).getItem(position)).getIdentifier();
                        } else {
                            // -1 means no card has been chosen yet, so playback starts with the
                            // first card.
                            if (mCurrentItemId == -1L) {
                                position = 0;
                                mCurrentItemId = (mItemAdapters.get(0).getItem(position)).getIdentifier();
                            } else {
                                position = mItemAdapters.get(0).getPosition(mCurrentItemId);
                            }
                        }

                        return true;
                    }
                });
                // The player is initialised before its floating-button listeners are bound.
                mTextToSpeechHelper.ttsInit();
                setFABTextToSpeechListeners();
            }
        }
    }

    /**
     * Builds an outlined button for one saved condition. isLoading true appends it during the
     * initial load, which keeps the order_id order, while false inserts it at index 1 as the
     * current query. A click makes the condition active, and a long press offers deletion for
     * conditions that are not reserved.
     */
    private void addQueryButton(@NonNull final RealmQueryCondition queryCondition, boolean isLoading) {
        MaterialButton tagButton = new MaterialButton(getActivity(), null, R.attr.materialButtonOutlinedStyle);
        if (queryCondition.isReserved()) {
            String reserveText = "";
            // Reserved identifiers 1 to 4 have fixed localized labels. Any other reserved
            // identifier gets an empty label.
            if (queryCondition.getIdentifier() == 1) {
                reserveText = getString(R.string.name_scheduled);
            } else if (queryCondition.getIdentifier() == 2) {
                reserveText = getString(R.string.name_unscheduled);
            } else if (queryCondition.getIdentifier() == 3) {
                reserveText = getString(R.string.name_diary);
            } else if (queryCondition.getIdentifier() == 4) {
                reserveText = getString(R.string.name_today_review);
            }
            tagButton.setText(reserveText);
            tagButton.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.button_stroke_color_reserve)));

            String tooltipText = "";
            if (queryCondition.getIdentifier() == 1) {
                tooltipText = getString(R.string.tooltip_scheduled);
            } else if (queryCondition.getIdentifier() == 2) {
                tooltipText = getString(R.string.tooltip_unscheduled);
            } else if (queryCondition.getIdentifier() == 3) {
                tooltipText = getString(R.string.tooltip_diary);
            } else if (queryCondition.getIdentifier() == 4) {
                tooltipText = getString(R.string.tooltip_today_review);
            }
            // setTooltipText exists only from API 26. The content description is set on all
            // versions so the text still reaches accessibility services.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tagButton.setTooltipText(tooltipText);
            }
            tagButton.setContentDescription(tooltipText);
        } else {
            // Saved conditions that are not reserved show their user-given name.
            tagButton.setText(queryCondition.getName());
        }
        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //update to top
                if (mQueryContainer.indexOfChild(v) != 1) {
                    mQueryContainer.removeView(v);
                    mQueryContainer.addView(v, 1);
                }

                //update query timestamp, using a temporary Realm when mRealm is not usable
                long timestamp = System.currentTimeMillis();
                Realm realm = mRealm;
                boolean isRealmOpen = realm != null && !realm.isClosed();
                if (!isRealmOpen) {
                    realm = MemoryDatabase.getRealm();
                }
                boolean inTransaction = realm.isInTransaction();
                if (!inTransaction) {
                    realm.beginTransaction();
                }
                // Stamps order_id with the current time, so the next load, which sorts descending
                // by order_id, lists this condition first.
                queryCondition.setOrderId(timestamp);
                if (!inTransaction) {
                    realm.commitTransaction();
                }
                if (!isRealmOpen) {
                    MemoryDatabase.closeRealm(realm);
                }
                //update reordered queryConditions to active queryConditions for ItemAdapter
                MemoryDatabase.getInstance().copyQueryCondition(mRealm, queryCondition);

                //research with new active queryCondition
                doSearchAndSort();
            }
        });
        tagButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Reserved conditions cannot be deleted. Returning false leaves the long press
                // unconsumed.
                if (queryCondition.isReserved()) {
                    return false;
                }

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirm_delete)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The identifier is read before deleting, because a Realm object
                                // can no longer be accessed once it is deleted.
                                long identifier = queryCondition.getIdentifier();

                                //use a temporary Realm when mRealm is not usable
                                Realm realm = mRealm;
                                boolean isRealmOpen = realm != null && !realm.isClosed();
                                if (!isRealmOpen) {
                                    realm = MemoryDatabase.getRealm();
                                }
                                boolean inTransaction = realm.isInTransaction();
                                if (!inTransaction) {
                                    realm.beginTransaction();
                                }
                                RealmQuery<RealmQueryCondition> deleteQuery = realm.where(RealmQueryCondition.class);
                                deleteQuery.equalTo("identifier", identifier);
                                // Deletes by query on the chosen Realm instance, so the row is
                                // removed even when that is a temporary Realm.
                                deleteQuery.findAll().deleteAllFromRealm();
                                if (!inTransaction) {
                                    realm.commitTransaction();
                                }
                                if (!isRealmOpen) {
                                    MemoryDatabase.closeRealm(realm);
                                }

                                // Index 1 holds the current query. If that button is deleted, the
                                // saved condition with the highest order_id becomes active and the
                                // list is searched again.
                                if (mQueryContainer.indexOfChild(v) == 1) {
                                    //the active queryCondition Button is deleted, switch to the top custom queryCondition
                                    RealmQuery<RealmQueryCondition> conditionQuery = mRealm.where(RealmQueryCondition.class);
                                    conditionQuery.notEqualTo("identifier", 0L);
                                    conditionQuery.sort("order_id", Sort.DESCENDING);
                                    MemoryDatabase.getInstance().copyQueryCondition(mRealm, conditionQuery.findFirst());
                                    doSearchAndSort();
                                }

                                // The button is removed last because the check above needs its
                                // index.
                                mQueryContainer.removeView(v);
                            }
                        })
                        .show();

                return true;
            }
        });

        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts a 4 dp margin on each side to pixels for this screen.
        final int margin = DisplayUtils.dp2px(getActivity(), 4.0F);
        lp.setMargins(margin, margin, margin, margin);
        if (isLoading) {
            mQueryContainer.addView(tagButton, lp);
        } else {
            //默认添加到未定义查询条件按钮的后面
            mQueryContainer.addView(tagButton, 1, lp);
        }
    }

    @Override
    public int getDefaultSearchSort() {
        return 0;
    }

    /**
     * Order matters: the adapters, the placeholder lists and mRealm must all exist before
     * super.onCreate, which already searches.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.log("onCreate()#");

        CardItemAdapter<Item> queueCardAdapter;
        // enableSortingStrategy is set in the constructor. When it is on, the card adapter is
        // wrapped in a SortingItemAdapter so comparators can reorder it.
        if (enableSortingStrategy) {
            //enable sort
            queueCardAdapter = new CardItemAdapter<>(new SortingItemAdapter<Item>());
        } else {
            queueCardAdapter = new CardItemAdapter<>();
        }
        mItemAdapters.add(queueCardAdapter);
        // Global positions follow this order: head adapter, then the card adapter, then the footer
        // adapter.
        mFastAdapter = FastAdapter.with(Arrays.asList(mHeadAdapter, queueCardAdapter, mFootAdapter));

        //for super.onCreate()->doSearchAndSort()->doSearch()
        mRealmResultsList = new ArrayList<>();
        // One null slot per item adapter, index-aligned with mItemAdapters, to be filled by the
        // search.
        mRealmResultsList.add(null);

        //for super.onCreate()->doSearchAndSort()->doSearch()
        mOrderedItemsMapList = new ArrayList<>();
        mOrderedItemsMapList.add(null);

        // A long press starts selection, and several cards can be selected at once.
        mFastAdapter.withSelectable(true).withSelectOnLongClick(true).withMultiSelect(true);

        //初始化Realm对象，在销毁时需要关闭
        mRealm = MemoryDatabase.getRealm();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Logger.log("onDestroyView()#");
        super.onDestroyView();
    }

    /**
     * The speech player is shut down first. mRealm is closed only after super.onDestroy so the
     * base teardown can still use it.
     */
    @Override
    public void onDestroy() {
        if (mTextToSpeechHelper != null) {
            mTextToSpeechHelper.ttsDestroy();
        }
        Logger.log("onDestroy()#");
        super.onDestroy();
        MemoryDatabase.closeRealm(mRealm);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getContext() != null) {
            // Refreshes the badge count whenever the fragment leaves the screen. The check skips
            // this when the fragment is already detached.
            MemoryDatabase.getInstance().updateBadgeCount(getContext(), mRealm);
        }
    }

    @Override
    @IdRes
    public int getRecyclerViewResId() {
        // These ids are looked up by the base fragment in the inflated layout, so the layout files
        // must define them.
        return R.id.rv_recycler_view;
    }

    @Override
    @IdRes
    public int getSwipeRefreshWidgetResId() {
        return R.id.srl_swipe_refresh_layout;
    }

    @Override
    @IdRes
    public int getSearchViewMenuItemId() {
        return R.id.action_search;
    }

    @Override
    @IdRes
    public int getBackTopViewStubResId() {
        return R.id.vs_view_stub_back_top;
    }

    @Override
    @IdRes
    public int getItemDetailContainerResId() {
        return R.id.detail_container;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initRecyclerViewAdapter() {
        super.initRecyclerViewAdapter();

        // The hooks are typed for RealmCardItem while the adapter is typed by Item, hence the
        // unchecked cast through the raw type.
        mFastAdapter.withEventHook((EventHook<Item>) (EventHook) new RealmCardItem.DetailClickListener());
        mFastAdapter.withEventHook((EventHook<Item>) (EventHook) new RealmCardItem.StudyClickListener());
    }

    @Override
    public void innerSetRecyclerViewListeners() {
        // A new header decoration wraps the current FastAdapter each time listeners are set. It is
        // stored so innerClearRecyclerViewListeners removes the same instance.
        mCardHeaderDecorationAdapter = new CardHeaderDecorationAdapter<>();
        mCardHeaderDecorationAdapter.wrap(mFastAdapter);
        mCardHeaderDecoration = new HeaderDecoration(mCardHeaderDecorationAdapter);
        mRecyclerView.addItemDecoration(mCardHeaderDecoration);
    }

    @Override
    public void innerClearRecyclerViewListeners() {
        mRecyclerView.removeItemDecoration(mCardHeaderDecoration);
    }

    private HeaderDecoration mCardHeaderDecoration;
    /**
     * Public so other classes can reach the header adapter.
     */
    public CardHeaderDecorationAdapter<Item> mCardHeaderDecorationAdapter;
    @Override
    public void initHeaderDecorationAdapter() {
        innerInitHeaderDecorationAdapter(false, false);
    }

    @Override
    public void resetSortingStrategy() {
        // One entry per item adapter. -1 marks that no sort has been chosen, which the sort popup
        // treats the same as 0. The array is set before super so the base reset sees it.
        mSortingStrategy = new int[]{-1};

        super.resetSortingStrategy();
    }

    @Override
    public void resetFilterConstraint() {
        // One null constraint per item adapter, meaning no filter, set before the base reset.
        mFilterConstraint = new CharSequence[]{null};

        super.resetFilterConstraint();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Logger.log("onCreateOptionsMenu#");
        // The host must be a BaseActivity. A separate search menu is inflated only when the
        // activity does not already show search in its toolbar.
        if (!(((BaseActivity) getActivity()).enableSearchViewInToolbar())) {
            inflater.inflate(R.menu.search_menu, menu);
        }
        inflater.inflate(R.menu.action_mode_menu, menu);
        inflater.inflate(R.menu.card_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View getAdapterSortView() {
        // Inflated without a parent, so the attributes of the layout's root are not applied until
        // the popup hosts the view.
        return getLayoutInflater().inflate(R.layout.ppw_card_sort, null/* root */, false);
    }

    @Override
    public void initAdapterSortView(final CardItemAdapter<Item> itemAdapter, int adapterIndex, @NonNull View view, final int updateType) {
        final RadioButton sortNoneButton = (RadioButton) view.findViewById(R.id.rb_sort_none);
        final RadioButton importanceDescendingButton = (RadioButton) view.findViewById(R.id.rb_sort_importance_descending);
        final RadioButton rememberDegreeAscendingButton = (RadioButton) view.findViewById(R.id.rb_remember_degree_ascending);
        final RadioButton datetimeAscendingButton = (RadioButton) view.findViewById(R.id.rb_datetime_ascending);
        final RadioButton datetimeDescendingButton = (RadioButton) view.findViewById(R.id.rb_datetime_descending);
        final RadioButton reviewDateTimeAscendingButton = (RadioButton) view.findViewById(R.id.rb_review_date_time_ascending);
        final RadioButton reviewDateTimeDescendingButton = (RadioButton) view.findViewById(R.id.rb_review_date_time_descending);
        final RadioButton reviewDateCountAscendingButton = (RadioButton) view.findViewById(R.id.rb_review_date_count_ascending);
        final RadioButton reviewDateFactorAscendingButton = (RadioButton) view.findViewById(R.id.rb_review_date_factor_ascending);

        View.OnClickListener sortClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares views by identity. The none button, or any other view, resets the
                // adapter to mode 0.
                if (v == importanceDescendingButton) {
                    setAdapterOrder(itemAdapter, SORT_MODE_IMPORTANCE_DESCENDING);
                } else if (v == rememberDegreeAscendingButton) {
                    setAdapterOrder(itemAdapter, SORT_MODE_REMEMBER_DEGREE_ASCENDING);
                } else if (v == datetimeAscendingButton) {
                    setAdapterOrder(itemAdapter, SORT_MODE_DATETIME_ASCENDING);
                } else if (v == datetimeDescendingButton) {
                    setAdapterOrder(itemAdapter, SORT_MODE_DATETIME_DESCENDING);
                } else if (v == reviewDateTimeAscendingButton) {
                    setAdapterOrder(itemAdapter, SORT_MODE_REVIEW_DATE_TIME_ASCENDING);
                } else if (v == reviewDateTimeDescendingButton) {
                    setAdapterOrder(itemAdapter, SORT_MODE_REVIEW_DATE_TIME_DESCENDING);
                } else if (v == reviewDateCountAscendingButton) {
                    setAdapterOrder(itemAdapter, SORT_MODE_REVIEW_DATE_COUNT_ASCENDING);
                } else if (v == reviewDateFactorAscendingButton) {
                    setAdapterOrder(itemAdapter, SORT_MODE_REVIEW_DATE_FACTOR_ASCENDING);
                } else {
                    setAdapterOrder(itemAdapter, 0);
                }

                if (enableHeaderDecoration && mHeaderDecorationAdapter != null) {
                    // Shares the same array so header grouping follows the new order.
                    mHeaderDecorationAdapter.mSortingStrategy = mSortingStrategy;
                }
                updateUI(updateType);
                mAdapterSortPopupWindow.dismiss();
            }
        };
        sortNoneButton.setOnClickListener(sortClickListener);
        importanceDescendingButton.setOnClickListener(sortClickListener);
        rememberDegreeAscendingButton.setOnClickListener(sortClickListener);
        datetimeAscendingButton.setOnClickListener(sortClickListener);
        datetimeDescendingButton.setOnClickListener(sortClickListener);
        reviewDateTimeAscendingButton.setOnClickListener(sortClickListener);
        reviewDateTimeDescendingButton.setOnClickListener(sortClickListener);
        reviewDateCountAscendingButton.setOnClickListener(sortClickListener);
        reviewDateFactorAscendingButton.setOnClickListener(sortClickListener);

        boolean sortNone = true;
        boolean importanceDescending;
        boolean rememberDegreeAscending;
        boolean datetimeAscending;
        boolean datetimeDescending;
        boolean reviewDateTimeAscending;
        boolean reviewDateTimeDescending;
        boolean reviewDateCountAscending;
        boolean reviewDateFactorAscending;
        if (adapterIndex == -1) {
            //a mode is checked only when all adapters use it
            importanceDescending = true;
            rememberDegreeAscending = true;
            datetimeAscending = true;
            datetimeDescending = true;
            reviewDateTimeAscending = true;
            reviewDateTimeDescending = true;
            reviewDateCountAscending = true;
            reviewDateFactorAscending = true;
            for (int sortingStrategy : mSortingStrategy) {
                // Both 0 and -1 count as no sort. Any other value anywhere unchecks the none
                // button.
                if (sortingStrategy != 0 && sortingStrategy != -1) {
                    sortNone = false;
                }
                if (sortingStrategy != SORT_MODE_IMPORTANCE_DESCENDING) {
                    importanceDescending = false;
                }
                if (sortingStrategy != SORT_MODE_REMEMBER_DEGREE_ASCENDING) {
                    rememberDegreeAscending = false;
                }
                if (sortingStrategy != SORT_MODE_DATETIME_ASCENDING) {
                    datetimeAscending = false;
                }
                if (sortingStrategy != SORT_MODE_DATETIME_DESCENDING) {
                    datetimeDescending = false;
                }
                if (sortingStrategy != SORT_MODE_REVIEW_DATE_TIME_ASCENDING) {
                    reviewDateTimeAscending = false;
                }
                if (sortingStrategy != SORT_MODE_REVIEW_DATE_TIME_DESCENDING) {
                    reviewDateTimeDescending = false;
                }
                if (sortingStrategy != SORT_MODE_REVIEW_DATE_COUNT_ASCENDING) {
                    reviewDateCountAscending = false;
                }
                if (sortingStrategy != SORT_MODE_REVIEW_DATE_FACTOR_ASCENDING) {
                    reviewDateFactorAscending = false;
                }
            }
        } else {
            int sortingStrategy = mSortingStrategy[adapterIndex];
            // In a single-adapter popup, that adapter's own entry decides which button is checked.
            sortNone = sortingStrategy == -1 || sortingStrategy == 0;
            importanceDescending = sortingStrategy == SORT_MODE_IMPORTANCE_DESCENDING;
            rememberDegreeAscending = sortingStrategy == SORT_MODE_REMEMBER_DEGREE_ASCENDING;
            datetimeAscending = sortingStrategy == SORT_MODE_DATETIME_ASCENDING;
            datetimeDescending = sortingStrategy == SORT_MODE_DATETIME_DESCENDING;
            reviewDateTimeAscending = sortingStrategy == SORT_MODE_REVIEW_DATE_TIME_ASCENDING;
            reviewDateTimeDescending = sortingStrategy == SORT_MODE_REVIEW_DATE_TIME_DESCENDING;
            reviewDateCountAscending = sortingStrategy == SORT_MODE_REVIEW_DATE_COUNT_ASCENDING;
            reviewDateFactorAscending = sortingStrategy == SORT_MODE_REVIEW_DATE_FACTOR_ASCENDING;
        }
        sortNoneButton.setChecked(sortNone);
        importanceDescendingButton.setChecked(importanceDescending);
        rememberDegreeAscendingButton.setChecked(rememberDegreeAscending);
        datetimeAscendingButton.setChecked(datetimeAscending);
        datetimeDescendingButton.setChecked(datetimeDescending);
        reviewDateTimeAscendingButton.setChecked(reviewDateTimeAscending);
        reviewDateTimeDescendingButton.setChecked(reviewDateTimeDescending);
        reviewDateCountAscendingButton.setChecked(reviewDateCountAscending);
        reviewDateFactorAscendingButton.setChecked(reviewDateFactorAscending);
    }

    @Override
    @Nullable
    public Comparator<Item> getComparator(@NonNull CardItemAdapter<Item> itemAdapter, int sortMode) {
        // Each custom mode gets a new comparator. Modes 0, -1 and unknown values fall back to the
        // base class, which may return null for no sorting.
        switch (sortMode) {
            case SORT_MODE_IMPORTANCE_DESCENDING:
                return new ImportanceDescendingComparator<>();
            case SORT_MODE_REMEMBER_DEGREE_ASCENDING:
                return new RememberDegreeAscendingComparator<>();
            case SORT_MODE_DATETIME_ASCENDING:
                return new DateTimeAscendingComparator<>();
            case SORT_MODE_DATETIME_DESCENDING:
                return new DateTimeDescendingComparator<>();
            case SORT_MODE_REVIEW_DATE_TIME_ASCENDING:
                return new ReviewDateTimeAscendingComparator<>();
            case SORT_MODE_REVIEW_DATE_TIME_DESCENDING:
                return new ReviewDateTimeDescendingComparator<>();
            case SORT_MODE_REVIEW_DATE_COUNT_ASCENDING:
                return new ReviewDateCountAscendingComparator<>();
            case SORT_MODE_REVIEW_DATE_FACTOR_ASCENDING:
                return new ReviewDateFactorAscendingComparator<>();
            default:
                return super.getComparator(itemAdapter, sortMode);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMenuItem(int itemId) {
        if (itemId == R.id.action_relate_list) {
            Intent intent = new Intent(getActivity(), CardRelatePoolActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.action_schedule) {
            SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
            if (selectExtension != null) {
                // These actions are visible only while the selection is not empty, as set by
                // setMenuItem.
                final List<Item> selectedItemList = selectExtension.getSelectedItems();

                List<Long> ids = new ArrayList<>();
                for (Item realmCardItem : selectedItemList) {
                    ids.add(realmCardItem.getIdentifier());
                }

                // The query from buildFactorDueCardQuery is narrowed to the selected ids. Only
                // selected cards that this query admits are rescheduled, and if none match a toast
                // is shown instead of the dialog.
                RealmQuery<RealmCardItem> unscheduledQuery = MemoryDatabase.getInstance().buildFactorDueCardQuery(mRealm);
                unscheduledQuery.in("identifier", ids.toArray(new Long[ids.size()]));
                final RealmResults<RealmCardItem> unscheduledItems = unscheduledQuery.findAll();
                if (unscheduledItems.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.msg_please_select_at_least_one_unscheduled_item), Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.msg_confirm_to_schedule)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The toast reports how many cards rescheduleCards actually
                                    // changed.
                                    int count = MemoryDatabase.getInstance().rescheduleCards(mRealm, unscheduledItems);
                                    Toast.makeText(getActivity(), getString(R.string.msg_already_scheduled_items, count), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                }
            }
            return true;
        } else if (itemId == R.id.action_cancel_schedule) {
            SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
            if (selectExtension != null) {
                final List<Item> selectedItemList = selectExtension.getSelectedItems();

                List<Long> ids = new ArrayList<>();
                for (Item realmCardItem : selectedItemList) {
                    ids.add(realmCardItem.getIdentifier());
                }

                // Same flow as scheduling, but uses buildDueCardQuery and resetCards on the
                // matching selected cards.
                RealmQuery<RealmCardItem> scheduledQuery = MemoryDatabase.getInstance().buildDueCardQuery(mRealm);
                scheduledQuery.in("identifier", ids.toArray(new Long[ids.size()]));
                final RealmResults<RealmCardItem> scheduledItems = scheduledQuery.findAll();
                if (scheduledItems.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.msg_please_select_at_least_one_scheduled_item), Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.msg_confirm_cancel_to_schedule)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int count = MemoryDatabase.getInstance().resetCards(mRealm, scheduledItems);
                                    Toast.makeText(getActivity(), getString(R.string.msg_already_cancelled_to_schedule_items, count), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                }
            }
            return true;
        } else if (itemId == R.id.action_relate_join) {
            SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
            if (selectExtension != null) {
                final List<Item> selectedItemList = selectExtension.getSelectedItems();

                // An empty selection only shows a toast.
                if (selectedItemList.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.msg_please_select_at_least_one_item), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.card_title_if_is_related)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both answers add the selection to the relate pool and differ
                                    // only in the boolean passed. Action mode ends afterwards,
                                    // which clears the selection. The raw list cast is needed
                                    // because the pool takes RealmCardItem.
                                    MemoryDatabase.getInstance().getOrCreateRelatePool(mRealm).addRelates(mRealm, (List<RealmCardItem>) (List) selectedItemList, true);

                                    mActionModeHelper.finish();
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MemoryDatabase.getInstance().getOrCreateRelatePool(mRealm).addRelates(mRealm, (List<RealmCardItem>) (List) selectedItemList, false);

                                    mActionModeHelper.finish();
                                }
                            }).create();
                    alertDialog.show();
                }
            }
            return true;
        } else if (itemId == R.id.action_change_deck) {
            Intent intent = new Intent(getActivity(), DeckListActivity.class);
            // Waits for a deck choice. The result arrives in onActivityResult under
            // REQUEST_CODE_SELECT_DECK.
            startActivityForResult(intent, REQUEST_CODE_SELECT_DECK);
            return true;
        } else if (itemId == R.id.action_deck_list) {
            startActivity(new Intent(getActivity(), DeckListActivity.class));
            return true;
        } else if (itemId == R.id.action_card_list) {
            startActivity(new Intent(getActivity(), CardListActivity.class));
            return true;
        } else if (itemId == R.id.action_add) {
            Intent intent = new Intent(getActivity(), CardEditActivity.class);
            // Forwards the host activity's deck id so a new card starts in the deck being viewed,
            // or -1 when the host has none.
            intent.putExtra("key_deck_id", getActivity().getIntent().getLongExtra("key_deck_id", -1L));
            startActivity(intent);
            return true;
        } else if (itemId == R.id.action_export) {
            Long[] selectedCardIds = new Long[0];
            // Selected ids are gathered here only below KitKat, and an empty array is passed
            // otherwise. onActivityResult reads the selection separately for request codes 110 and
            // 111.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                selectedCardIds = ImportExportManager.getInstance().getSelectedCardIds((FastAdapter<RealmCardItem>) (FastAdapter) mFastAdapter);
            }
            ImportExportManager.getInstance().showExportDialog(getActivity(), this, selectedCardIds, false);
            return true;
        } else if (itemId == R.id.action_setting) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
            return true;
        }

        return super.handleMenuItem(itemId);
    }

    public void ttsStop() {
        // Safe to call for relates lists, which have no player.
        if (mTextToSpeechHelper != null) {
            mTextToSpeechHelper.ttsStop();
        }
    }

    public void setFABTextToSpeechListeners() {
        // Requires mTextToSpeechHelper to be set. initView calls this right after creating the
        // player.
        mTextToSpeechHelper.bindListeners();
    }

    public void setFABTextToSpeechListenersLate() {
        // Binds the same listeners as setFABTextToSpeechListeners.
        mTextToSpeechHelper.bindListeners();
    }

    @Override
    public void setRealmQuery(@NonNull RealmQuery<Item> realmQuery) {
        // When detached there is no intent to read, so the query is left unfiltered.
        if (getActivity() == null) return;

        // A missing key_deck_id extra gives -1, which means all decks. With -1, the list shows
        // cards of enabled decks, or cards without a deck when no deck is enabled, and a title
        // extra can narrow it further by review time. With a deck id, it shows that deck's cards,
        // or cards without a deck when the id does not exist.
        long deckId = getActivity().getIntent().getLongExtra("key_deck_id", -1L);
        String noDeckPredicate = "deck == null";
        if (deckId == -1L) {
            //包括立即复习和卡组列表
            RealmQuery<RealmDeckItem> enabledDeckQuery = mRealm.where(RealmDeckItem.class);
            enabledDeckQuery.equalTo("enable", Boolean.TRUE);
            realmQuery.rawPredicate(!enabledDeckQuery.findAll().isEmpty() ? "deck.enable == true" : noDeckPredicate);

            //for ReviewTime DatePattern
            String title = getActivity().getIntent().getStringExtra("key_card_list_title");
            if (!TextUtils.isEmpty(title)) {
                // The title is matched against localized resource text, so the caller must pass
                // exactly the same string. For example, label_today_past keeps cards due today
                // whose review_time is below the milliseconds already elapsed today and whose
                // review_date_factor is above 0.
                if (getString(R.string.name_unscheduled).equals(title)) {
                    realmQuery.equalTo("review_date_factor", 0);
                } else if (getString(R.string.label_before_today).equals(title)) {
                    realmQuery.lessThan("review_date", DateUtils.dayIndex(System.currentTimeMillis()));
                    realmQuery.greaterThan("review_date_factor", 0);
                } else if (getString(R.string.label_today_past).equals(title)) {
                    realmQuery.equalTo("review_date", DateUtils.dayIndex(System.currentTimeMillis()));
                    realmQuery.lessThan("review_time", DateUtils.millisOfDay(System.currentTimeMillis()));
                    realmQuery.greaterThan("review_date_factor", 0);
                } else if (getString(R.string.label_today_future).equals(title)) {
                    realmQuery.equalTo("review_date", DateUtils.dayIndex(System.currentTimeMillis()));
                    realmQuery.greaterThan("review_time", DateUtils.millisOfDay(System.currentTimeMillis()));
                    realmQuery.greaterThan("review_date_factor", 0);
                } else if (getString(R.string.label_after_today).equals(title)) {
                    realmQuery.greaterThan("review_date", DateUtils.dayIndex(System.currentTimeMillis()));
                    realmQuery.greaterThan("review_date_factor", 0);
                }

                // Applied only when a title is given: latest review date and time first, then
                // higher importance, then lower count and factor, then newest datetime.
                realmQuery.sort(new String[]{
                                "review_date",
                                "review_time",
                                "importance",
                                "review_date_count",
                                "review_date_factor",
                                "datetime"},
                        new Sort[]{Sort.DESCENDING, Sort.DESCENDING, Sort.DESCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.DESCENDING});
            }
        } else {
            //只是一个卡组
            realmQuery.rawPredicate(MemoryDatabase.getInstance().findDeck(mRealm, deckId) != null ? "deck.identifier == " + deckId : noDeckPredicate);
        }
    }

    /**
     * Copies every changed field of newItem into oldItem.
     *
     * @param oldItem old Card in the observed Card List
     * @param newItem the new Card in the new results set
     * @return true if any field differed
     */
    @Override
    public boolean changeFromRealm(@NonNull final Item oldItem, @NonNull final Item newItem) {
        boolean changed = false;

        // Each field is compared and copied separately, so changed becomes true if at least one
        // field differed.
        if (oldItem.getIdentifier() != newItem.getIdentifier()) {
            oldItem.setIdentifier(newItem.getIdentifier());
            changed = true;
        }

        // TextUtils.equals treats two nulls as equal and a null and a non-null value as different.
        if (!TextUtils.equals(oldItem.getFrontText(), newItem.getFrontText())) {
            oldItem.setFrontText(newItem.getFrontText());
            changed = true;
        }

        if (!TextUtils.equals(oldItem.getBackText(), newItem.getBackText())) {
            oldItem.setBackText(newItem.getBackText());
            changed = true;
        }

        if (!TextUtils.equals(oldItem.getTitle(), newItem.getTitle())) {
            oldItem.setTitle(newItem.getTitle());
            changed = true;
        }

        if (oldItem.getImportance() != newItem.getImportance()) {
            oldItem.setImportance(newItem.getImportance());
            changed = true;
        }

        // A null-safe deck comparison: old null with new non-null copies the new deck, both null
        // leave it unchanged, and otherwise equals decides.
        if (oldItem.getDeck() == null ? newItem.getDeck() != null : !oldItem.getDeck().equals(newItem.getDeck())) {
            oldItem.setDeck(newItem.getDeck());
            changed = true;
        }

        if (!TextUtils.equals(oldItem.getTitle(), newItem.getTitle())) {
            oldItem.setTitle(newItem.getTitle());
            changed = true;
        }

        if (!TextUtils.equals(oldItem.getNote(), newItem.getNote())) {
            oldItem.setNote(newItem.getNote());
            changed = true;
        }

        if (oldItem.getDatePatternIndex() != newItem.getDatePatternIndex()) {
            oldItem.setDatePatternIndex(newItem.getDatePatternIndex());
            changed = true;
        }

        if (oldItem.getTimestamp() != newItem.getTimestamp()) {
            oldItem.setTimestamp(newItem.getTimestamp());
            changed = true;
        }

        if (oldItem.getReviewDateDegree() != newItem.getReviewDateDegree()) {
            oldItem.setReviewDateDegree(newItem.getReviewDateDegree());
            changed = true;
        }

        if (oldItem.getReviewDateFactor() != newItem.getReviewDateFactor()) {
            oldItem.setReviewDateFactor(newItem.getReviewDateFactor());
            changed = true;
        }

        if (oldItem.getReviewDateCount() != newItem.getReviewDateCount()) {
            oldItem.setReviewDateCount(newItem.getReviewDateCount());
            changed = true;
        }

        if (oldItem.getReviewDate() != newItem.getReviewDate()) {
            oldItem.setReviewDate(newItem.getReviewDate());
            changed = true;
        }

        if (oldItem.getReviewTimeDegree() != newItem.getReviewTimeDegree()) {
            oldItem.setReviewTimeDegree(newItem.getReviewTimeDegree());
            changed = true;
        }

        if (oldItem.getReviewTimeFactor() != newItem.getReviewTimeFactor()) {
            oldItem.setReviewTimeFactor(newItem.getReviewTimeFactor());
            changed = true;
        }

        if (oldItem.getReviewTimeCount() != newItem.getReviewTimeCount()) {
            oldItem.setReviewTimeCount(newItem.getReviewTimeCount());
            changed = true;
        }

        if (oldItem.getReviewTime() != newItem.getReviewTime()) {
            oldItem.setReviewTime(newItem.getReviewTime());
            changed = true;
        }

        if (oldItem.getReviewDate() != newItem.getReviewDate()) {
            oldItem.setReviewDate(newItem.getReviewDate());
            changed = true;
        }

        // False means every compared field already matched newItem.
        return changed;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setMenuItem() {
        super.setMenuItem();

        // Menu updates are skipped before the adapter exists or while the activity is finishing.
        if (mFastAdapter == null) return;

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
        // A missing select extension counts as an empty selection.
        boolean selectEmpty = selectExtension == null || selectExtension.getSelections().isEmpty();

        MenuItem scheduleItem, cancelScheduleItem, isRelatedItem, noRelatedItem, changeDeckItem, cardListItem, deckListItem, addItem, exportItem;
        // While action mode is active the items come from its menu, otherwise from the options
        // menu. When neither menu exists, nothing is changed.
        if (enableActionMode && mActionModeHelper.isActive()) {
            scheduleItem = mActionModeMenu.findItem(R.id.action_schedule);
            cancelScheduleItem = mActionModeMenu.findItem(R.id.action_cancel_schedule);
            isRelatedItem = mActionModeMenu.findItem(R.id.action_relate_join);
            noRelatedItem = mActionModeMenu.findItem(R.id.action_relate_list);
            changeDeckItem = mActionModeMenu.findItem(R.id.action_change_deck);
            deckListItem = mActionModeMenu.findItem(R.id.action_deck_list);
            cardListItem = mActionModeMenu.findItem(R.id.action_card_list);
            addItem = mActionModeMenu.findItem(R.id.action_add);
            exportItem = mActionModeMenu.findItem(R.id.action_export);
        } else {
            if (mMenu == null) {
                return;
            }

            scheduleItem = mMenu.findItem(R.id.action_schedule);
            cancelScheduleItem = mMenu.findItem(R.id.action_cancel_schedule);
            isRelatedItem = mMenu.findItem(R.id.action_relate_join);
            noRelatedItem = mMenu.findItem(R.id.action_relate_list);
            changeDeckItem = mMenu.findItem(R.id.action_change_deck);
            deckListItem = mMenu.findItem(R.id.action_deck_list);
            cardListItem = mMenu.findItem(R.id.action_card_list);
            addItem = mMenu.findItem(R.id.action_add);
            exportItem = mMenu.findItem(R.id.action_export);
        }

        // Actions that need a selection are shown only with at least one card selected. Navigation
        // and add items are shown only without a selection.
        if (scheduleItem != null) {
            scheduleItem.setVisible(!selectEmpty);
        }
        if (cancelScheduleItem != null) {
            cancelScheduleItem.setVisible(!selectEmpty);
        }
        if (isRelatedItem != null) {
            isRelatedItem.setVisible(!selectEmpty);
        }
        if (noRelatedItem != null) {
            noRelatedItem.setVisible(selectEmpty);
        }
        if (changeDeckItem != null) {
            changeDeckItem.setVisible(!selectEmpty);
        }
        if (deckListItem != null) {
            deckListItem.setVisible(selectEmpty);
        }
        if (cardListItem != null) {
            // The card list shortcut appears only in TodayCardListFragment, and only when nothing
            // is selected.
            cardListItem.setVisible(selectEmpty && this instanceof TodayCardListFragment);
        }
        if (addItem != null) {
            addItem.setVisible(selectEmpty);
        }
        if (exportItem != null) {
            exportItem.setVisible(!selectEmpty);
        }
    }

    /**
     * With a search text, items not matching it are removed; the rest are prepared by preAddItem().
     *
     * @param itemAdapter
     * @param items
     */
    @Override
    public void preAddItems(@NonNull CardItemAdapter<Item> itemAdapter, @NonNull List<Item> items) {
        // Without search text the base class prepares the items unchanged.
        if (TextUtils.isEmpty(mSearchQueryText)) {
            super.preAddItems(itemAdapter, items);
        } else {
            // Filtering uses the iterator's remove, so items must be a mutable list. Removing
            // through the list itself while iterating would throw ConcurrentModificationException.
            Iterator<Item> iterator = items.iterator();
            Item item;
            while (iterator.hasNext()) {
                item = iterator.next();

                //filter card list
                if (!item.matchesQuery(mSearchQueryText)) {
                    iterator.remove();
                    continue;
                }

                // Only kept items get preAddItem, which also attaches the highlight provider.
                preAddItem(item);
            }
        }
    }

    @Override
    public void preAddItem(@NonNull Item item) {
        super.preAddItem(item);

        // The item can now fetch the current search text through getHighLightText.
        item.highlightProvider = this;
    }

    @Override
    public boolean innerPredicateFilter(@NonNull Item item, CharSequence constraint) {
        // The adapter's filter uses the same matching rule as the search text.
        return item.matchesQuery(constraint);
    }

    @NonNull
    @Override
    public RealmQuery<Item> getRealmQuery(@Nullable CardItemAdapter<Item> itemAdapter) {
        // A raw query over RealmCardItem, returned as RealmQuery of Item without a check.
        RealmQuery realmQuery = mRealm.where(RealmCardItem.class);

        if (itemAdapter != null) {
            // Limits the query to cards whose type equals the adapter's index in mItemAdapters.
            // For example, the card adapter at index 0 gets type == 0. A null adapter queries all
            // cards.
            realmQuery.equalTo("type", mItemAdapters.indexOf(itemAdapter));
        }

        return realmQuery;
    }

    @Override
    public Integer[] getActionModeMenu() {
        // Action mode uses both the action-mode menu and the card list menu, so setMenuItem finds
        // the same item ids in it.
        return new Integer[]{R.menu.action_mode_menu, R.menu.card_list_menu};
    }

    @Override
    public void updateUI(int updateType) {
        super.updateUI(updateType);

        if (getActivity() != null) {
            // After the base refresh, a local broadcast asks the main activity to update its UI.
            // It is skipped when detached.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_main_activity_update_ui"));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_DECK) {
                if (data != null) {
                    long deckId = data.getLongExtra("key_deck_id", -1L);

                    //move the selected cards to the chosen deck
                    SelectExtension<Item> selectExtension = mFastAdapter.getExtension(SelectExtension.class);
                    if (selectExtension != null) {
                        // The selection is read when the result arrives, so it must still be
                        // intact after the deck picker returns.
                        List<Item> selectedCardItems = selectExtension.getSelectedItems();

                        RealmDeckItem realmDeckItem = MemoryDatabase.getInstance().findDeck(mRealm, deckId);

                        //use a temporary Realm when mRealm is not usable
                        Realm realm = mRealm;
                        boolean isRealmOpen = realm != null && !realm.isClosed();
                        if (!isRealmOpen) {
                            realm = MemoryDatabase.getRealm();
                        }
                        boolean inTransaction = realm.isInTransaction();
                        if (!inTransaction) {
                            realm.beginTransaction();
                        }
                        // All selected cards get the deck in one transaction on the chosen Realm
                        // instance.
                        for (Item cardItem : selectedCardItems) {
                            cardItem.setDeck(realmDeckItem);
                        }
                        if (!inTransaction) {
                            realm.commitTransaction();
                        }
                        if (!isRealmOpen) {
                            MemoryDatabase.closeRealm(realm);
                        }
                    }
                }
            } else if (requestCode == 110) {
                // Both codes hand the returned Uri and the selected ids to showOptionsDialog, with
                // mode 0 for 110 and mode 1 for 111.
                if (data != null) {
                    Long[] cardIds = ImportExportManager.getInstance().getSelectedCardIds((FastAdapter<RealmCardItem>) (FastAdapter) mFastAdapter);
                    ImportExportManager.getInstance().showOptionsDialog(0, getActivity(), data.getData(), cardIds, false);
                }
            } else if (requestCode == 111) {
                if (data != null) {
                    Long[] cardIds = ImportExportManager.getInstance().getSelectedCardIds((FastAdapter<RealmCardItem>) (FastAdapter) mFastAdapter);
                    ImportExportManager.getInstance().showOptionsDialog(1, getActivity(), data.getData(), cardIds, false);
                }
            }
        }
    }

    @Override
    public void showItemDetailFragment(long itemId) {
        // detect whether within the detail's fragment is the same item selected
        Fragment fragment = getChildFragmentManager().findFragmentById(getItemDetailContainerResId());
        // Skips replacing the detail fragment when it already shows this item, so repeated calls,
        // such as from the speech player, do not rebuild it.
        if (fragment instanceof CardDetailBackFragment && ((CardDetailBackFragment) fragment).getItemId() == itemId) {
            return;
        }

        CardDetailBackFragment detailFragment = CardDetailBackFragment.newInstance(itemId);
        getChildFragmentManager().beginTransaction()
                .replace(getItemDetailContainerResId(), detailFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void showDetailActivity(long itemId) {
        // Does nothing when the fragment is detached or the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        //only open the detail page for an item still present in the adapter
        if (mFastAdapter != null && mFastAdapter.getPosition(itemId) >= 0) {
            Intent intent = new Intent(getActivity(), CardDetailActivity.class);
            intent.putExtra("key_item_id", itemId);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public String getHighLightText() {
        // Null or empty when there is no search, so nothing is highlighted.
        return mSearchQueryText;
    }
}
