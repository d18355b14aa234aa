/*
 * Shows the deck store as a paged, searchable and sortable list, fetching each page over HTTP and
 * keeping rows in step with download broadcasts. Paging starts when the inherited loader calls
 * AsyncLoadData. That moves doGetData onto a background executor, which sends an async request
 * with paging, sort and search headers. DeckListCallback parses the JSON into StoreDeckItem rows
 * and hops back to the UI thread, either to append them through doAddData or to report an error.
 * Sorting maps the SORT_MODE codes to comparators, and the sort popup writes the same codes into
 * the inherited mSortingStrategy array. Search text is shared with every row through the highlight
 * provider.
 */
package com.talmelix.flashcard.store.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.checkin.CheckInManager;

import app.util.HttpHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmelix.flashcard.common.fragment.BaseFastAdapterFragment;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.store.activity.StoreDeckDetailActivity;
import com.talmelix.flashcard.store.item.StoreDeckItem;
import com.talmelix.flashcard.store.model.StoreDeck;
import com.mikepenz.fastadapter.listeners.ClickEventHook;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import adapter.CardItemAdapter;

import config.AppConfigManager;

import core.FastAdapter;

import log.Logger;

import app.concurrent.LocaleUtils;
import app.concurrent.ToastManager;

import sorting.SortingItemAdapter;

/**
 * 商店卡包列表
 */
public class StoreDeckListFragment<Item extends StoreDeckItem>
        extends BaseFastAdapterFragment<Item>
        implements StoreDeckItem.HighlightTextProvider {
    /**
     * Key under which newInstance stores the server sort code; doGetData reads it back as the sort
     * header.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Sort codes run from 110 to 118. The same values are sent to the server, fed to getComparator
     * and compared against mSortingStrategy slots in the sort popup. In those slots, 0 and -1 mean
     * no sort.
     */
    public static final int SORT_MODE_UPDATED_AT_DESCENDING = 110;
    public static final int SORT_MODE_VIEW_COUNT_DESCENDING = 111;
    public static final int SORT_MODE_DOWNLOAD_COUNT_DESCENDING = 112;
    public static final int SORT_MODE_VOTE_COUNT_DESCENDING = 113;
    public static final int SORT_MODE_VOTE_AVERAGE_VALUE_DESCENDING = 114;
    public static final int SORT_MODE_CARD_COUNT_DESCENDING = 115;
    public static final int SORT_MODE_NAME_ASCENDING = 116;
    public static final int SORT_MODE_AUTHOR_NAME_ASCENDING = 117;
    public static final int SORT_MODE_PRICE_ASCENDING = 118;

    /**
     * Registered on the activity's LocalBroadcastManager in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mBaseBroadcastReceiver;

    /**
     * The int sort code is stored with putLong, so the argument holds a Long. doGetData reads it
     * with the untyped get, which still turns it into text such as "110".
     */
    @NonNull
    public static StoreDeckListFragment<StoreDeckItem> newInstance(int sortBy) {
        StoreDeckListFragment<StoreDeckItem> fragment = new StoreDeckListFragment<>();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, sortBy);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets inherited configuration fields before any lifecycle callback runs. The page size of 30
     * is also sent as the count header on every request.
     */
    public StoreDeckListFragment() {
        enableAsyncLoadData = true;
        enableShowLoading = true;
        enableLoadMore = true;
        enableShowNoMore = true;
        mPagingPageCount = 30;
        enableSortingStrategy = true;
        enableItemFilter = true;
        enableHeaderDecoration = true;
        mBackTopPosition = 5;
    }

    /**
     * Builds the item adapter and mFastAdapter before calling super.onCreate, then subscribes to
     * download broadcasts.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.info("onCreate()#");
        CardItemAdapter<Item> adapter;
        // When sorting is enabled, the card adapter wraps a SortingItemAdapter; otherwise it is a
        // plain CardItemAdapter.
        if (enableSortingStrategy) {
            adapter = new CardItemAdapter<>(new SortingItemAdapter<Item>());
        } else {
            adapter = new CardItemAdapter<>();
        }
        mItemAdapters.add(adapter);
        // The deck adapter comes first in the list and the inherited footer adapter second.
        mFastAdapter = FastAdapter.with(Arrays.asList(new CardItemAdapter[]{adapter, mFootAdapter}));

        super.onCreate(savedInstanceState);

        mBaseBroadcastReceiver = new DownloadStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_download_start");
        intentFilter.addAction("action_download_end");
        intentFilter.addAction("action_download_fail");
        // Only the three download actions are subscribed; DownloadStatusReceiver checks the same
        // three again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBaseBroadcastReceiver, intentFilter);
    }

    /**
     * Unregisters the download receiver after the inherited teardown, and only when both the
     * receiver and the activity still exist.
     */
    @Override
    public void onDestroy() {
        Logger.info("onDestroy()#");
        super.onDestroy();
        if (mBaseBroadcastReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBaseBroadcastReceiver);
        }
    }

    /**
     * Turns on this fragment's options menu and inflates the shared list layout without attaching
     * it to the container.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("onCreateView()#");
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Logger.info("onCreateOptionsMenu#");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        Logger.info("onPrepareOptionsMenu#");
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * These four overrides supply resource ids for the recycler view, back-to-top stub,
     * swipe-refresh widget and search menu item used by the inherited fragment code.
     */
    @Override
    @IdRes
    public int getRecyclerViewResId() {
        return R.id.rv_recycler_view;
    }

    @Override
    @IdRes
    public int getBackTopViewStubResId() {
        return R.id.vs_view_stub_back_top;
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

    /**
     * Refreshes one row when a download starts, ends or fails for a deck. The action string is
     * passed as the change payload so the row can tell the three states apart.
     */
    public final class DownloadStatusReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
            if ("action_download_start".equals(intent.getAction())
                    || "action_download_end".equals(intent.getAction())
                    || "action_download_fail".equals(intent.getAction())) {
                // A missing deck_id gives -1, and such broadcasts are ignored.
                long deck_id = intent.getLongExtra("deck_id", -1L);
                if (deck_id != -1L) {
                    // The deck id is looked up as an adapter identifier. For example, deck 42
                    // shown at row 3 leads to notifyAdapterItemChanged(3, "action_download_end");
                    // a deck not in the list returns -1 and nothing is notified.
                    int position = mFastAdapter.getPosition(deck_id);
                    if (position != -1) {
                        mFastAdapter.notifyAdapterItemChanged(position, intent.getAction());
                    }
                }
            }
        }
    }

    /**
     * Sets up a single filter slot holding null before the inherited reset runs.
     */
    @Override
    public void resetFilterConstraint() {
        mFilterConstraint = new CharSequence[]{null};
        super.resetFilterConstraint();
    }

    /**
     * Sets up a single sort slot of -1, which initAdapterSortView treats as no sort, before the
     * inherited reset runs.
     */
    @Override
    public void resetSortingStrategy() {
        mSortingStrategy = new int[]{-1};
        super.resetSortingStrategy();
    }

    /**
     * Keeps an item when the constraint is empty or null. Otherwise the match is case-insensitive:
     * the item is kept if the deck name, intro or tags contains the lowercased constraint as a
     * substring, and null fields are skipped. For example, "JLPT" matches tags "n3,jlpt".
     */
    @Override
    public boolean innerPredicateFilter(@NonNull Item item, CharSequence constraint) {
        boolean condition = true;
        //过滤关键字
        if (!TextUtils.isEmpty(constraint)) {
            String lowerCase = constraint.toString().toLowerCase();
            condition = item.deckName != null && item.deckName.toLowerCase().contains(lowerCase) ||
                    item.intro != null && item.intro.toLowerCase().contains(lowerCase) ||
                    item.tags != null && item.tags.toLowerCase().contains(lowerCase);
        }
        return condition;
    }

    /**
     * Runs doGetData on the ToastManager executor with a fresh empty list, so the HTTP setup stays
     * off the calling thread.
     */
    @Override
    public void AsyncLoadData(@NonNull final CardItemAdapter<Item> adapter) {
        ToastManager.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Item> list = new ArrayList<>();
                doGetData(adapter, list);
            }
        });
    }

    /**
     * Builds request headers for the next page and starts an async GET. It returns without any
     * callback or error when the fragment has no activity.
     */
    @Override
    public void doGetData(@NonNull final CardItemAdapter<Item> adapter, @NonNull final List<Item> list) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AppConfigManager appConfig = AppConfigManager.getInstance(activity);
        String url = appConfig.store_deck_url;
        int connectTimeout = appConfig.http_timeout;
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("user_id", String.valueOf(CheckInManager.getUserId(activity)));
        headerMap.put("app_locale", LocaleUtils.getLocaleTag());
        // The start offset is the adapter's current item count. With 60 rows loaded and a page
        // size of 30, the request asks for rows 60 to 89.
        headerMap.put("start", String.valueOf(adapter.getItemCount()));
        // The count header is sent only for a page size from 2 up to Integer.MAX_VALUE minus one;
        // otherwise the server chooses.
        if (mPagingPageCount > 1 && mPagingPageCount < Integer.MAX_VALUE) {
            headerMap.put("count", String.valueOf(mPagingPageCount));
        }
        // Sends the sort code fixed by newInstance, not the one chosen in the local sort popup.
        headerMap.put("sort", String.valueOf(getArguments().get(ARG_PARAM1)));
        // The search header is added only when there is query text, so an empty search fetches the
        // unfiltered list.
        if (!TextUtils.isEmpty(mSearchQueryText)) {
            headerMap.put("search", mSearchQueryText);
        }
        HttpHelper.getAsync(url, headerMap, connectTimeout, new DeckListCallback(this, list, adapter));
    }

    /**
     * Static callback carrying the fragment, the list to fill and the target adapter. The UI
     * runnables read these three fields back once parsing is done.
     */
    private static final class DeckListCallback implements HttpHelper.StringCallback {
        private final StoreDeckListFragment fragment;
        private final List list;
        private final CardItemAdapter adapter;

        public DeckListCallback(StoreDeckListFragment fragment, List list, CardItemAdapter adapter) {
            this.fragment = fragment;
            this.list = list;
            this.adapter = adapter;
        }

        /**
         * Parses the response on the callback's thread and fills list with one StoreDeckItem per
         * deck. It then posts either AddDataRunnable or ParseErrorRunnable to the UI thread, and
         * does nothing if the fragment has lost its activity.
         */
        @Override
        public final void onSuccess(String result) {
            Logger.debug("doGetData()# onSuccess()# result: %s", result);
            if (fragment.getActivity() == null) {
                return;
            }
            try {
                Gson gson = new Gson();
                // DeckListTypeToken provides the full generic type List<StoreDeck>, so Gson builds
                // StoreDeck elements rather than plain maps.
                Type type = new DeckListTypeToken().getType();
                TypeToken<?> typeToken = TypeToken.get(type);
                List<StoreDeck> decks = result == null ? null
                        : (List<StoreDeck>) gson.fromJson(new StringReader(result), typeToken);
                // Any exception while parsing or mapping is routed to ParseErrorRunnable. This
                // includes a null result, where decks is null and the loop throws.
                for (StoreDeck bean : decks) {
                    // Copies every StoreDeck field onto the list item. showDetailActivity later
                    // forwards these same fields as intent extras.
                    StoreDeckItem card = new StoreDeckItem();
                    card.deckId = bean.getIdentifier();
                    card.authorId = bean.getAuthorId();
                    card.authorName = bean.getAuthorName();
                    card.isPrivate = bean.isPrivate();
                    card.deckName = bean.getName();
                    card.intro = bean.getIntro();
                    card.tags = bean.getTags();
                    card.coverUrl = bean.getCover();
                    card.price = bean.getPrice();
                    card.cardCount = bean.getCardCount();
                    card.viewCount = bean.getViewCount();
                    card.downloadCount = bean.getDownloadCount();
                    card.voteCount = bean.getVoteCount();
                    card.voteAverage = bean.getVoteAverageValue();
                    card.createdAt = bean.getCreatedAt();
                    card.updatedAt = bean.getUpdatedAt();
                    list.add(card);
                }
                // The activity is checked again because it can detach while the response is being
                // parsed.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new AddDataRunnable(this));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.warn("doGetData()# onSuccess()# Exception: %s", ex.getMessage());
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ParseErrorRunnable(this, ex));
                }
            }
        }

        /**
         * Network failures are logged and then reported on the UI thread through fragment.error,
         * unless the fragment has no activity.
         */
        @Override
        public final void onFailure(Exception ex) {
            Logger.error(ex, "ERROR! doGetData()# onFail()# %s", ex.getMessage());
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.getActivity().runOnUiThread(new FailureErrorRunnable(this, ex));
        }
    }
    /**
     * Hands the filled list and target adapter to doAddData on the UI thread.
     */
    private static final class AddDataRunnable implements Runnable {
        private final DeckListCallback callback;

        public AddDataRunnable(DeckListCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            callback.fragment.doAddData(callback.adapter, callback.list);
        }
    }
    /**
     * Shows the parse exception's message through fragment.error.
     */
    private static final class ParseErrorRunnable implements Runnable {
        private final DeckListCallback callback;
        private final Exception ex;

        public ParseErrorRunnable(DeckListCallback callback, Exception ex) {
            this.callback = callback;
            this.ex = ex;
        }

        @Override
        public final void run() {
            callback.fragment.error(ex.getMessage());
        }
    }
    /**
     * Shows the network exception's message through fragment.error, in the same way as
     * ParseErrorRunnable.
     */
    private static final class FailureErrorRunnable implements Runnable {
        private final DeckListCallback callback;
        private final Exception ex;

        public FailureErrorRunnable(DeckListCallback callback, Exception ex) {
            this.callback = callback;
            this.ex = ex;
        }

        @Override
        public final void run() {
            callback.fragment.error(ex.getMessage());
        }
    }

    /**
     * Empty subclass that keeps the generic type argument available at runtime for Gson.
     */
    private static class DeckListTypeToken extends TypeToken<List<StoreDeck>> {
    }

    /**
     * Updated-at descending is used as the default sort when searching.
     */
    @Override
    public int getDefaultSearchSort() {
        return SORT_MODE_UPDATED_AT_DESCENDING;
    }

    /**
     * Maps a sort code to its comparator. Unknown codes, including 0 and -1, fall through to the
     * inherited getComparator. The comparators are typed on StoreDeckItem, so raw casts adapt them
     * to Item, which extends that class.
     */
    @Nullable
    @Override
    public Comparator<Item> getComparator(@NonNull CardItemAdapter<Item> itemAdapter, int sort) {
        Comparator<Item> comparator;
        switch (sort) {
            case SORT_MODE_UPDATED_AT_DESCENDING:
                comparator = (Comparator) new UpdatedAtComparator();
                break;
            case SORT_MODE_VIEW_COUNT_DESCENDING:
                comparator = (Comparator) new ViewCountComparator();
                break;
            case SORT_MODE_DOWNLOAD_COUNT_DESCENDING:
                comparator = (Comparator) new DownloadCountComparator();
                break;
            case SORT_MODE_VOTE_COUNT_DESCENDING:
                comparator = (Comparator) new VoteCountComparator();
                break;
            case SORT_MODE_VOTE_AVERAGE_VALUE_DESCENDING:
                comparator = (Comparator) new VoteAverageComparator();
                break;
            case SORT_MODE_CARD_COUNT_DESCENDING:
                comparator = (Comparator) new CardCountComparator();
                break;
            case SORT_MODE_NAME_ASCENDING:
                comparator = (Comparator) new NameComparator();
                break;
            case SORT_MODE_AUTHOR_NAME_ASCENDING:
                comparator = (Comparator) new AuthorNameComparator();
                break;
            case SORT_MODE_PRICE_ASCENDING:
                comparator = (Comparator) new PriceComparator();
                break;
            default:
                comparator = super.getComparator(itemAdapter, sort);
                break;
        }
        return comparator;
    }

    /**
     * Orders by updatedAt with newest first, by comparing o2 against o1. For example, 200 against
     * 100 returns -1, so the item with 200 comes first. Explicit comparisons return -1, 0 or 1
     * without subtraction, so large long values cannot overflow.
     */
    private static final class UpdatedAtComparator implements Comparator<StoreDeckItem> {
        @Override
        public final int compare(StoreDeckItem o1, StoreDeckItem o2) {
            return o2.updatedAt < o1.updatedAt ? -1 : o2.updatedAt == o1.updatedAt ? 0 : 1;
        }
    }

    /**
     * Orders by viewCount from highest to lowest, with the same reversed three-way test.
     */
    private static final class ViewCountComparator implements Comparator<StoreDeckItem> {
        @Override
        public final int compare(StoreDeckItem o1, StoreDeckItem o2) {
            return o2.viewCount < o1.viewCount ? -1 : o2.viewCount == o1.viewCount ? 0 : 1;
        }
    }

    /**
     * Orders by downloadCount from highest to lowest.
     */
    private static final class DownloadCountComparator implements Comparator<StoreDeckItem> {
        @Override
        public final int compare(StoreDeckItem o1, StoreDeckItem o2) {
            return o2.downloadCount < o1.downloadCount ? -1 : o2.downloadCount == o1.downloadCount ? 0 : 1;
        }
    }

    /**
     * Orders by voteCount from highest to lowest.
     */
    private static final class VoteCountComparator implements Comparator<StoreDeckItem> {
        @Override
        public final int compare(StoreDeckItem o1, StoreDeckItem o2) {
            return o2.voteCount < o1.voteCount ? -1 : o2.voteCount == o1.voteCount ? 0 : 1;
        }
    }

    /**
     * Orders by average vote from highest to lowest; the arguments are swapped so that
     * Float.compare sorts in reverse.
     */
    private static final class VoteAverageComparator implements Comparator<StoreDeckItem> {
        @Override
        public final int compare(StoreDeckItem o1, StoreDeckItem o2) {
            return Float.compare(o2.voteAverage, o1.voteAverage);
        }
    }

    /**
     * Orders by cardCount from highest to lowest; ties return 0 first.
     */
    private static final class CardCountComparator implements Comparator<StoreDeckItem> {
        @Override
        public final int compare(StoreDeckItem o1, StoreDeckItem o2) {
            return o2.cardCount == o1.cardCount ? 0 :
                    (o2.cardCount < o1.cardCount ? -1 : 1);
        }
    }

    /**
     * Orders decks A to Z by name, ignoring case. Items with a null name sort before all named
     * ones, and two nulls are equal.
     */
    private static final class NameComparator implements Comparator<StoreDeckItem> {
        @Override
        public final int compare(StoreDeckItem o1, StoreDeckItem o2) {
            return o1.deckName == null && o2.deckName == null ? 0 :
                    (o1.deckName == null ? -1 :
                            (o2.deckName == null ? 1 :
                                    o1.deckName.compareToIgnoreCase(o2.deckName)));
        }
    }

    /**
     * Orders by author name A to Z, ignoring case, with the same null-first rule as
     * NameComparator.
     */
    private static final class AuthorNameComparator implements Comparator<StoreDeckItem> {
        @Override
        public final int compare(StoreDeckItem o1, StoreDeckItem o2) {
            return o1.authorName == null && o2.authorName == null ? 0 :
                    (o1.authorName == null ? -1 :
                            (o2.authorName == null ? 1 :
                                    o1.authorName.compareToIgnoreCase(o2.authorName)));
        }
    }

    /**
     * Orders by price from lowest to highest; this is the only comparator here that uses natural
     * Float order.
     */
    private static final class PriceComparator implements Comparator<StoreDeckItem> {
        @Override
        public final int compare(StoreDeckItem o1, StoreDeckItem o2) {
            return Float.compare(o1.price, o2.price);
        }
    }

    /**
     * Each row added gets this fragment as its highlight provider, so every row reads the same
     * current search text.
     */
    @Override
    public void preAddItem(@NonNull Item item) {
        super.preAddItem(item);
        item.highlightProvider = this;
    }

    /**
     * Returns the live search query, which can be null or empty when no search is active.
     */
    @Override
    public String getHighLightText() {
        return mSearchQueryText;
    }

    @Override
    public void initHeaderDecorationAdapter() {
        innerInitHeaderDecorationAdapter(true, false);
    }

    /**
     * Inflates the sort popup content without a parent; initAdapterSortView then wires up the
     * radio buttons in it.
     */
    @Override
    public View getAdapterSortView() {
        return getLayoutInflater().inflate(R.layout.ppw_store_deck_sort, null, false);
    }

    /**
     * Binds the popup's ten radio buttons to sort codes and checks the one matching the current
     * strategy. An index of -1 stands for every sort slot at once; any other index selects a
     * single slot of mSortingStrategy.
     */
    @Override
    public void initAdapterSortView(final CardItemAdapter<Item> adapter, final int index,
                                    @NonNull View contentView, final int methodFrom) {
        final RadioButton rbSortNone = (RadioButton) contentView.findViewById(R.id.rb_sort_none);
        final RadioButton rbSortUpdatedAtDescending = (RadioButton) contentView.findViewById(
                R.id.rb_sort_updated_at_descending);
        final RadioButton rbSortViewCountDescending = (RadioButton) contentView.findViewById(
                R.id.rb_sort_view_count_descending);
        final RadioButton rbSortDownloadCountDescending = (RadioButton) contentView.findViewById(
                R.id.rb_sort_download_count_descending);
        final RadioButton rbSortVoteCountDescending = (RadioButton) contentView.findViewById(
                R.id.rb_sort_vote_count_descending);
        final RadioButton rbSortVoteAverageDescending = (RadioButton) contentView.findViewById(
                R.id.rb_sort_vote_average_value_descending);
        final RadioButton rbSortCardCountDescending = (RadioButton) contentView.findViewById(
                R.id.rb_sort_card_count_descending);
        final RadioButton rbSortNameAscending = (RadioButton) contentView.findViewById(R.id.rb_sort_name_ascending);
        final RadioButton rbSortAuthorNameAscending = (RadioButton) contentView.findViewById(
                R.id.rb_sort_author_name_ascending);
        final RadioButton rbSortPriceAscending = (RadioButton) contentView.findViewById(R.id.rb_sort_price_ascending);

        // One shared listener maps the clicked button to its sort code. rbSortNone, and any view
        // that is not matched, gives 0. The listener then copies the strategy to the header
        // decoration adapter, refreshes the UI for methodFrom and closes the popup.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == rbSortUpdatedAtDescending) {
                    setAdapterOrder(adapter, SORT_MODE_UPDATED_AT_DESCENDING);
                } else if (v == rbSortViewCountDescending) {
                    setAdapterOrder(adapter, SORT_MODE_VIEW_COUNT_DESCENDING);
                } else if (v == rbSortDownloadCountDescending) {
                    setAdapterOrder(adapter, SORT_MODE_DOWNLOAD_COUNT_DESCENDING);
                } else if (v == rbSortVoteCountDescending) {
                    setAdapterOrder(adapter, SORT_MODE_VOTE_COUNT_DESCENDING);
                } else if (v == rbSortVoteAverageDescending) {
                    setAdapterOrder(adapter, SORT_MODE_VOTE_AVERAGE_VALUE_DESCENDING);
                } else if (v == rbSortCardCountDescending) {
                    setAdapterOrder(adapter, SORT_MODE_CARD_COUNT_DESCENDING);
                } else if (v == rbSortNameAscending) {
                    setAdapterOrder(adapter, SORT_MODE_NAME_ASCENDING);
                } else if (v == rbSortAuthorNameAscending) {
                    setAdapterOrder(adapter, SORT_MODE_AUTHOR_NAME_ASCENDING);
                } else if (v == rbSortPriceAscending) {
                    setAdapterOrder(adapter, SORT_MODE_PRICE_ASCENDING);
                } else {
                    //noinspection ResourceType
                    setAdapterOrder(adapter, 0);
                }
                if (enableHeaderDecoration && mHeaderDecorationAdapter != null) {
                    mHeaderDecorationAdapter.mSortingStrategy = mSortingStrategy;
                }
                updateUI(methodFrom);
                mAdapterSortPopupWindow.dismiss();
            }
        };
        rbSortNone.setOnClickListener(clickListener);
        rbSortUpdatedAtDescending.setOnClickListener(clickListener);
        rbSortViewCountDescending.setOnClickListener(clickListener);
        rbSortDownloadCountDescending.setOnClickListener(clickListener);
        rbSortVoteCountDescending.setOnClickListener(clickListener);
        rbSortVoteAverageDescending.setOnClickListener(clickListener);
        rbSortCardCountDescending.setOnClickListener(clickListener);
        rbSortNameAscending.setOnClickListener(clickListener);
        rbSortAuthorNameAscending.setOnClickListener(clickListener);
        rbSortPriceAscending.setOnClickListener(clickListener);

        boolean isNone;
        boolean is1;
        boolean is2;
        boolean is3;
        boolean is4;
        boolean is5;
        boolean is6;
        boolean is7;
        boolean is8;
        boolean is9;
        // With index -1, a button is checked only when every slot holds its code, and None is
        // checked only when every slot is 0 or -1. For example, slots {110, 116} leave every
        // button unchecked.
        if (index == -1) {
            isNone = true;
            is1 = true;
            is2 = true;
            is3 = true;
            is4 = true;
            is5 = true;
            is6 = true;
            is7 = true;
            is8 = true;
            is9 = true;
            for (int sort : mSortingStrategy) {
                if (sort != 0 && sort != -1) {
                    isNone = false;
                }
                if (sort != SORT_MODE_UPDATED_AT_DESCENDING) {
                    is1 = false;
                }
                if (sort != SORT_MODE_VIEW_COUNT_DESCENDING) {
                    is2 = false;
                }
                if (sort != SORT_MODE_DOWNLOAD_COUNT_DESCENDING) {
                    is3 = false;
                }
                if (sort != SORT_MODE_VOTE_COUNT_DESCENDING) {
                    is4 = false;
                }
                if (sort != SORT_MODE_VOTE_AVERAGE_VALUE_DESCENDING) {
                    is5 = false;
                }
                if (sort != SORT_MODE_CARD_COUNT_DESCENDING) {
                    is6 = false;
                }
                if (sort != SORT_MODE_NAME_ASCENDING) {
                    is7 = false;
                }
                if (sort != SORT_MODE_AUTHOR_NAME_ASCENDING) {
                    is8 = false;
                }
                if (sort != SORT_MODE_PRICE_ASCENDING) {
                    is9 = false;
                }
            }
        } else {
            // For a single slot, exactly one flag is true when the slot holds 0, -1 or one of the
            // nine codes; any other value leaves all buttons unchecked.
            isNone = mSortingStrategy[index] == -1 || mSortingStrategy[index] == 0;
            is1 = mSortingStrategy[index] == SORT_MODE_UPDATED_AT_DESCENDING;
            is2 = mSortingStrategy[index] == SORT_MODE_VIEW_COUNT_DESCENDING;
            is3 = mSortingStrategy[index] == SORT_MODE_DOWNLOAD_COUNT_DESCENDING;
            is4 = mSortingStrategy[index] == SORT_MODE_VOTE_COUNT_DESCENDING;
            is5 = mSortingStrategy[index] == SORT_MODE_VOTE_AVERAGE_VALUE_DESCENDING;
            is6 = mSortingStrategy[index] == SORT_MODE_CARD_COUNT_DESCENDING;
            is7 = mSortingStrategy[index] == SORT_MODE_NAME_ASCENDING;
            is8 = mSortingStrategy[index] == SORT_MODE_AUTHOR_NAME_ASCENDING;
            is9 = mSortingStrategy[index] == SORT_MODE_PRICE_ASCENDING;
        }
        rbSortNone.setChecked(isNone);
        rbSortUpdatedAtDescending.setChecked(is1);
        rbSortViewCountDescending.setChecked(is2);
        rbSortDownloadCountDescending.setChecked(is3);
        rbSortVoteCountDescending.setChecked(is4);
        rbSortVoteAverageDescending.setChecked(is5);
        rbSortCardCountDescending.setChecked(is6);
        rbSortNameAscending.setChecked(is7);
        rbSortAuthorNameAscending.setChecked(is8);
        rbSortPriceAscending.setChecked(is9);
    }

    /**
     * 打开指定卡包的详情页
     *
     * @param identifier identifier
     */
    @Override
    public void showDetailActivity(long identifier) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing() || mFastAdapter == null
                || identifier == -1L) {
            return;
        }
        // getItemById returns the item paired with its position; only the item is used here.
        Pair<Item, Integer> result = mFastAdapter.getItemById(identifier);
        if (result == null || result.first == null) {
            return;
        }
        StoreDeckItem item = result.first;
        // The detail screen gets the whole deck through extras, so it can render without fetching
        // the deck again. The extra keys must match what StoreDeckDetailActivity reads.
        Intent intent = new Intent(activity, StoreDeckDetailActivity.class);
        intent.putExtra("identifier", item.deckId);
        intent.putExtra("author_id", item.authorId);
        intent.putExtra("author_name", item.authorName);
        intent.putExtra("is_private", item.isPrivate);
        intent.putExtra("name", item.deckName);
        intent.putExtra("intro", item.intro);
        intent.putExtra("tags", item.tags);
        intent.putExtra("cover", item.coverUrl);
        intent.putExtra("price", item.price);
        intent.putExtra("card_count", item.cardCount);
        intent.putExtra("view_count", item.viewCount);
        intent.putExtra("download_count", item.downloadCount);
        intent.putExtra("vote_count", item.voteCount);
        intent.putExtra("vote_average_value", item.voteAverage);
        intent.putExtra("created_at", item.createdAt);
        intent.putExtra("updated_at", item.updatedAt);
        activity.startActivity(intent);
    }

    /**
     * After the inherited setup, adds the download button click hook. The double cast lets a hook
     * typed for StoreDeckItem be used with the generic Item type.
     */
    @Override
    public void initRecyclerViewAdapter() {
        super.initRecyclerViewAdapter();
        mFastAdapter.withEventHook((ClickEventHook<Item>) (ClickEventHook) new StoreDeckItem.DownloadClickHook());
    }
}
