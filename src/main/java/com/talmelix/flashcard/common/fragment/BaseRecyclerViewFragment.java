/*
 * Abstract base for list fragments that keeps a RecyclerView in one of four states: loading,
 * error, empty or data. It also handles search-query and sort state, pull-to-refresh, a
 * back-to-top button, optional swipe gestures and scroll-triggered paging. onCreate runs init,
 * then reset (which restores or clears state and calls the subclass clear), then loadData, which
 * raises isLoading and flag and hands off to doLoadData or AsyncLoadData. Once the view exists,
 * initView binds the widgets, and setView picks the adapter from isLoading, errorMsg, hasMore and
 * isEmpty. updateUI lowers flag, which re-enables scroll-triggered loads.
 * flagRecyclerViewListeners keeps listener attach and detach paired across repeated setView calls.
 */
package com.talmelix.flashcard.common.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.RecyclerUtils;

import cc.brainbook.android.emptysubmitsearchview.EmptySubmitSearchView;
import cc.brainbook.android.headerdecoration.HeaderDecoration;
import cc.brainbook.android.itemanimator.AlphaInAnimator;
import cc.brainbook.android.recyclerviewanimators.animators.adapters.AnimationAdapter;
import cc.brainbook.android.recyclerviewanimators.animators.adapters.ScaleInAnimationAdapter;

import androidx.appcompat.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.mikepenz.fastadapter.FastAdapter;
import swipe.SimpleSwipeCallback;

import items.FastItem;

import adapter.CardItemAdapter;

import log.Logger;

import listitem.EmptyItem;
import listitem.ErrorItem;
import listitem.LoadingItem;

/**
 * RA is the data adapter type that setRecyclerView wraps in a ScaleInAnimationAdapter, and T is
 * the item type passed to preAddItem; the class passes itself to SimpleSwipeCallback in initSwipe
 * as the swipe callback.
 */
public abstract class BaseRecyclerViewFragment<RA extends RecyclerView.Adapter<RecyclerView.ViewHolder>, T>
        extends Fragment
        implements SimpleSwipeCallback.ItemSwipeCallback {

  /**
   * Bundle key under which onSaveInstanceState stores the query; reset also reads it as an Intent
   * extra when there is no saved state.
   */
  public static final String KEY_SEARCH_QUERY_TEXT = "search_query_text";
  public static final int SORT_NONE = 0;
  /**
   * Default sort mode returned by getDefaultSearchSort, used by reset when no saved sort mode
   * exists.
   */
  public static final int SORT_NULL = -1;
  public static final String KEY_SEARCH_SORT_MODE = "search_sort_mode";
  public static final String KEY_CURRENT_DETAIL_ITEM_ID = "current_detail_item_id";
  /**
   * When true, setRecyclerViewListeners adds mHeaderDecoration as an item decoration and a touch
   * listener that routes ACTION_UP to handleHeaderDecoration; mHeaderDecoration is passed as is,
   * so it has to be assigned before that runs.
   */
  public boolean enableHeaderDecoration;
  public HeaderDecoration mHeaderDecoration;
  /**
   * Current search text, or null for none; setSearchView pushes it into the SearchView, and
   * onSaveInstanceState saves it together with mSearchSortMode.
   */
  public String mSearchQueryText;
  public int mSearchSortMode;
  public boolean enableSearchViewExpand;
  /**
   * When true every keystroke re-searches and the IME action becomes Done; when false only a
   * submit, or clearing the text, triggers a search.
   */
  public boolean enableSearchOnQueryTextChange;
  public EmptySubmitSearchView mSearchView;
  public String errorMsg;
  public boolean isLoading; ///< 正在加载数据的时候为true，加载完毕时为false
  /**
   * enableShowEmpty and enableShowLoading decide whether setRecyclerView swaps in the EmptyItem or
   * LoadingItem placeholder adapters; enableShowLoading also changes how setSwipeRefreshLayout
   * treats the spinner.
   */
  public boolean enableShowEmpty = true;
  public boolean enableShowLoading = false;
  public boolean enableLoadMore = false;
  public boolean enableShowNoMore = false;
  public boolean hasMore = true; ///< 是否还有更多数据可加载
  public int mPagingPageCount = Integer.MAX_VALUE; ///< 分页加载时的“每页条数”【默认Integer.MAX_VALUE【不分页，一次全部加载完毕】】
  public boolean enableTwoPane = false;
  public long mCurrentItemId = -1L; ///< 当前选中Item的id
  public RecyclerView mRecyclerView;
  public Menu mMenu;
  public boolean enableAsyncLoadData = false;
  /**
   * True while the back-to-top scroll listener and the header-decoration listeners are attached;
   * it makes setRecyclerViewListeners and clearRecyclerViewListeners no-ops on repeat calls, so
   * repeated setView passes don't stack listeners.
   */
  private boolean flagRecyclerViewListeners;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  ///< 由于RecyclerView会异步加载数据，因此加入本变量标示一下数据是否已经读取完毕【true表示正在读取，false表示读取完毕】
  public volatile boolean flag = false;
  /**
   * Inflated lazily from a ViewStub on the first upward scroll past mBackTopPosition, and stays
   * null if no stub is found.
   */
  private FloatingActionButton mBackTop;
  /**
   * Shows the back-to-top button on upward scrolls once the first visible position passes
   * mBackTopPosition, and hides it on downward scrolls or near the top.
   */
  @NonNull
  private final RecyclerView.OnScrollListener mOnBackTopScrollListener =
          new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
              super.onScrolled(recyclerView, dx, dy);

              RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
              int firstVisibleItem;
              // GridLayoutManager extends LinearLayoutManager, so grid lists also take this
              // branch.
              if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
              } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (gridLayoutManager != null) {
                  // Each span reports its own first visible position, and the smallest one wins,
                  // e.g. spans reporting {12, 9, 14} give 9.
                  int[] positionArray = new int[gridLayoutManager.getSpanCount()];
                  gridLayoutManager.findFirstVisibleItemPositions(positionArray);
                  firstVisibleItem = positionArray[0];
                  for (int position : positionArray) {
                    if (firstVisibleItem > position) {
                      firstVisibleItem = position;
                    }
                  }
                } else {
                  firstVisibleItem = -1;
                }
              } else {
                // Other layout managers yield -1, which is never above the threshold, so for them
                // the button can only be hidden.
                firstVisibleItem = -1;
              }

              // With the default threshold of 10, a first visible position of 8 hides the button,
              // while position 25 with dy < 0 shows it; dy == 0 above the threshold changes
              // nothing.
              if (dy > 0 || firstVisibleItem <= mBackTopPosition) {
                if (mBackTop == null
                        || mBackTop.getVisibility() != View.VISIBLE) {
                  return;
                }
                mBackTop.hide();
              } else if (dy < 0) {
                if (mBackTop == null) {
                  // The stub is inflated on the first upward scroll rather than at view creation.
                  initBackTop(getView());
                }
                if (mBackTop == null
                        || mBackTop.getVisibility() == View.VISIBLE) {
                  return;
                }
                mBackTop.show();
              }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
              super.onScrollStateChanged(recyclerView, newState);
            }
          };
  /**
   * setRecyclerView adds this listener only in the data state with enableLoadMore set; both
   * callbacks defer to tryLoadData, which guards against duplicate loads.
   */
  public RecyclerView.OnScrollListener mOnLoadMoreScrollListener =
          new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
              super.onScrolled(recyclerView, dx, dy);

              //RecyclerView滚动到底部自动加载数据
              tryLoadData(recyclerView);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
              super.onScrollStateChanged(recyclerView, newState);

              //RecyclerView滚动到底部自动加载数据
              tryLoadData(recyclerView);
            }
          };
  public int mBackTopPosition = 10; ///< 触发显示/隐藏“回到顶部”的position
  /**
   * Both callbacks return true to mark the event handled by this fragment.
   */
  private final SearchView.OnQueryTextListener mOnQueryTextListener =
          new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
              Logger.logFormat("onQueryTextChange()# %s", newText);
              // Clearing the text always re-searches so the unfiltered list returns, even when
              // live search is off.
              if (enableSearchOnQueryTextChange || TextUtils.isEmpty(newText)) {
                mSearchQueryText = newText;
                doSearchAndSort();
              }

              return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
              Logger.logFormat("onQueryTextSubmit()# %s", newText);

              mSearchView.clearFocus();

              // In live mode the text was already searched on change, so submit only calls the
              // doQueryTextSubmit hook; otherwise submit is what stores the query and searches.
              if (enableSearchOnQueryTextChange) {
                doQueryTextSubmit(newText);
              } else {
                mSearchQueryText = newText;
                doSearchAndSort();
              }

              return true;
            }
          };

  /**
   * Whether to enable swipe gestures
   */
  public boolean enableSwipe = false;

  /**
   * Perform a search & sort: the state is reset while keeping the search parameters, then loadData().
   */
  public void doSearchAndSort() {
    // keepSearch = true keeps mSearchQueryText and mSearchSortMode but resets selection, loading,
    // error and paging state and calls clear() before the new load.
    reset(null, true);

    loadData();
  }

  /**
   * Do something after the query text submit
   *
   * @param newText the submitted query text
   */
  public void doQueryTextSubmit(String newText) {
  }

  /**
   * Do the loadData
   */
  public void doLoadData() {
  }

  /**
   * Do the AsyncLoadData
   */
  public void AsyncLoadData() {
  }

  /**
   * setRecyclerView compares this result by identity with the RecyclerView's current adapter to
   * decide whether to install it.
   */
  public abstract RA getRecyclerViewAdapter();

  /**
   * Called at the end of every reset so loaded items are dropped before the next loadData.
   */
  public abstract void clear();

  /**
   * Looked up in initRecyclerView; the found view is used without a null check.
   */
  @IdRes
  public abstract int getRecyclerViewResId();

  /**
   * When the lookup finds no SwipeRefreshLayout, pull-to-refresh stays off and every later refresh
   * step returns early.
   */
  @IdRes
  public int getSwipeRefreshWidgetResId() {
    return 0;
  }

  @IdRes
  public int getBackTopViewStubResId() {
    return 0;
  }

  @IdRes
  public int getItemDetailContainerResId() {
    return 0;
  }

  /**
   * Runs from init in onCreate before the first reset, so the adapter already exists when clear()
   * is called.
   */
  public abstract void initRecyclerViewAdapter();

  /**
   * Looked up in onCreateOptionsMenu to find the menu item whose action view becomes mSearchView.
   */
  @IdRes
  public int getSearchViewMenuItemId() {
    return 0;
  }

  /**
   * setRecyclerView shows the empty placeholder only when this is true and hasMore is false.
   */
  public abstract boolean isEmpty();

  public int getDefaultSearchSort() {
    return SORT_NULL;
  }

  /**
   * Hook run from updateUI, after onCreateOptionsMenu has stored mMenu.
   */
  public void setMenuItem() {
  }

  public void preAddItem(@NonNull T item) {
  }

  /**
   * Background colour for left swipes, always passed to SimpleSwipeCallback; the right-swipe
   * colour is used only when getSwipeRightDrawable returns non-null.
   */
  @ColorInt
  public int getBackgroundLeftDrawable() {
    return 0;
  }

  public Drawable getSwipeLeftDrawable() {
    return null;
  }

  @ColorInt
  public int getBackgroundRightDrawable() {
    return 0;
  }

  public Drawable getSwipeRightDrawable() {
    return null;
  }

  /**
   * Invoked through SimpleSwipeCallback once an item is swiped away; the default does nothing.
   */
  @Override
  public void itemSwiped(int position, FastItem item, int direction) {
  }

  @Override
  public void onSwiping(SimpleSwipeCallback simpleSwipeCallback, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
  }

  /**
   * setView calls this in two-pane layouts with mCurrentItemId, which is -1 when nothing is
   * selected.
   */
  public void showItemDetailFragment(long id) {
  }

  public void showDetailActivity(long id) {
  }

  /**
   * Result of the ACTION_UP intercept; returning true makes the RecyclerView hand the rest of that
   * gesture to the listener instead of its children.
   */
  public boolean handleHeaderDecoration(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    return false;
  }

  /**
   * Subclass hooks run once per attach or detach cycle, inside the flagRecyclerViewListeners
   * guard.
   */
  public void innerSetRecyclerViewListeners() {
  }

  public void innerClearRecyclerViewListeners() {
  }

  /**
   * Undoes setRecyclerViewListeners and returns at once when nothing is attached.
   */
  private void clearRecyclerViewListeners() {
    if (!flagRecyclerViewListeners) {
      return;
    }

    mRecyclerView.removeOnScrollListener(mOnBackTopScrollListener);

    if (enableHeaderDecoration) {
      if (mOnHeaderDecorationItemTouchListener != null) {
        mRecyclerView.removeOnItemTouchListener(mOnHeaderDecorationItemTouchListener);
      }
      if (mHeaderDecoration != null) {
        mRecyclerView.removeItemDecoration(mHeaderDecoration);
      }
    }

    innerClearRecyclerViewListeners();

    flagRecyclerViewListeners = false;
  }

  /**
   * Inflates the stub, anchors the button to the centre of the RecyclerView and makes a tap scroll
   * back to position 0; the layout-params cast requires a CoordinatorLayout parent.
   */
  private void initBackTop(@NonNull View fragmentView) {
    ViewStub backTopVS = fragmentView.findViewById(getBackTopViewStubResId());
    if (backTopVS == null) {
      return;
    }

    // A ViewStub inflates only once, so the inflated button is kept in mBackTop for later shows
    // and hides.
    mBackTop = (FloatingActionButton) backTopVS.inflate();

    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mBackTop.getLayoutParams();
    lp.setAnchorId(mRecyclerView.getId());
    lp.anchorGravity = Gravity.CENTER;
    mBackTop.setLayoutParams(lp);

    mBackTop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RecyclerUtils.scrollToPosition(mRecyclerView, 0);
      }
    });
  }

  /**
   * Installs an ItemTouchHelper for left swipes, plus right swipes when a right drawable is
   * supplied, and stops the parent view from stealing horizontal drags.
   */
  private void initSwipe() {
    if (!enableSwipe) {
      return;
    }

    Drawable leftDrawable = getSwipeLeftDrawable();
    Drawable rightDrawable = getSwipeRightDrawable();
    SimpleSwipeCallback simpleSwipeCallback =
            new SimpleSwipeCallback(
                    this, //callback which will be called on swipe actions
                    leftDrawable, //set the swipe left drawable
                    ItemTouchHelper.LEFT, //the swipe direction
                    getBackgroundLeftDrawable() //the background color
            );
    if (rightDrawable != null) {
      simpleSwipeCallback
              .withBackgroundSwipeRight(getBackgroundRightDrawable())
              .withLeaveBehindSwipeRight(rightDrawable);
    }
    ItemTouchHelper touchHelper = new ItemTouchHelper(simpleSwipeCallback);
    touchHelper.attachToRecyclerView(mRecyclerView);

    //Keep the parent from intercepting move events, so that the swipe is not interrupted.
    mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      @Override
      public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Asks the parent not to intercept on every move; returning false still lets the
        // RecyclerView and ItemTouchHelper process the event.
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
          mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
      }

      @Override
      public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
      }
    });
  }

  /**
   * Pull-to-refresh does a full reset(null, false), so a typed query is replaced by the Intent
   * extra or null and the sort goes back to the default before reloading.
   */
  private void initSwipeRefreshLayout(@NonNull View fragmentView) {
    mSwipeRefreshLayout = fragmentView.findViewById(getSwipeRefreshWidgetResId());
    if (mSwipeRefreshLayout == null) {
      return;
    }

    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        reset(null, false);
        loadData();
      }
    });
    mSwipeRefreshLayout.setColorSchemeColors(
            Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW);
    mSwipeRefreshLayout.setProgressViewOffset(true, 50, 100);// 修改小圆圈出现的位置
    mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
  }

  public void init() {
    initRecyclerViewAdapter();
  }

  /**
   * Item animations are on only when swipe is enabled, at 500 ms for adds and removes; otherwise
   * the animator is removed.
   */
  public void initRecyclerView(@NonNull View fragmentView) {
    mRecyclerView = fragmentView.findViewById(getRecyclerViewResId());

    mRecyclerView.setHasFixedSize(true);

    if (enableSwipe == false) {
      mRecyclerView.setItemAnimator(null);
    } else {
      //Set the AlphaInAnimator which will handle the animations for us
      mRecyclerView.setItemAnimator(new AlphaInAnimator());
      mRecyclerView.getItemAnimator().setAddDuration(500);
      mRecyclerView.getItemAnimator().setRemoveDuration(500);
    }
  }

  /**
   * Expands the view when expansion is enabled or a query was restored; the IME shows Done in live
   * mode because text is already searched on change, and Search otherwise.
   */
  public void initSearchView() {
    if (enableSearchViewExpand
            || !TextUtils.isEmpty(mSearchQueryText)) {
      mSearchView.onActionViewExpanded();
    }
    mSearchView.setSubmitButtonEnabled(true);
    mSearchView.setImeOptions(enableSearchOnQueryTextChange ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_SEARCH);
    // R is androidx.appcompat.R here, so this id finds the SearchView's inner text field.
    TextView mSearchViewEditText = mSearchView.findViewById(R.id.search_src_text);
    if (mSearchViewEditText != null) {
      // Adds the no-extract flag so the keyboard does not open a fullscreen edit box in landscape.
      mSearchViewEditText.setImeOptions(mSearchViewEditText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }
  }

  /**
   * The hosting activity must be a BaseActivity because of the cast; initSwipe runs last because
   * it needs mRecyclerView from initRecyclerView.
   */
  public void initView(@NonNull View fragmentView) {
    mSearchView = ((BaseActivity) getActivity()).getSearchView();
    if (mSearchView != null) {
      initSearchView();
    }

    initSwipeRefreshLayout(fragmentView);

    //RecyclerView
    initRecyclerView(fragmentView);

    initSwipe();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    Logger.log("onCreate()#");

    super.onCreate(savedInstanceState);

    // init, reset and loadData run here, before any view exists; setRecyclerView returns early on
    // a null mRecyclerView, so the first display happens in onViewCreated.
    init();

    reset(savedInstanceState, false);

    loadData();
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    mMenu = menu;

    MenuItem searchMenuItem = menu.findItem(getSearchViewMenuItemId());
    if (searchMenuItem != null) {
      // A search view found in the menu replaces the one taken from the activity in initView.
      mSearchView = ((EmptySubmitSearchView) searchMenuItem.getActionView());
      if (mSearchView != null) {
        initSearchView();

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            return true;
          }

          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            // Posting defers setSearchView until after the expansion has been processed.
            mSearchView.post(new Runnable() {
              @Override
              public void run() {
                setSearchView();
              }
            });
            return true;
          }
        });
      }

      if (enableSearchViewExpand && !searchMenuItem.isActionViewExpanded()) {
        searchMenuItem.expandActionView();
      }
    }

    // updateUI does not read requestCode; this call runs setMenuItem now that mMenu is set.
    updateUI(-1);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPrepareOptionsMenu(@NonNull Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onDestroyOptionsMenu() {
    super.onDestroyOptionsMenu();

    // The listener is removed and the reference dropped so the search view no longer calls into
    // this fragment after the menu is gone.
    if (mSearchView != null) {
      mSearchView.setOnQueryTextListener(null);
      mSearchView = null;
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Logger.log("onCreateView()#");
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(@NonNull View fragmentView, @Nullable Bundle savedInstanceState) {
    Logger.log("onViewCreated()#");

    super.onViewCreated(fragmentView, savedInstanceState);

    initView(fragmentView);

    setView();

    updateUI(-1);
  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    Logger.log("onViewStateRestored()#");

    super.onViewStateRestored(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    Logger.log("onSaveInstanceState()#");

    // These three values are what reset reads back from savedInstanceState in onCreate.
    outState.putLong(KEY_CURRENT_DETAIL_ITEM_ID, mCurrentItemId);

    outState.putString(KEY_SEARCH_QUERY_TEXT, mSearchQueryText);
    outState.putInt(KEY_SEARCH_SORT_MODE, mSearchSortMode);

    super.onSaveInstanceState(outState);
    getParentFragmentManager()
            .beginTransaction()
            .setMaxLifecycle(this, Lifecycle.State.RESUMED);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    Logger.log("onAttach()#");
    super.onAttach(context);
  }

  @Override
  public void onStart() {
    Logger.log("onStart()#");
    super.onStart();
  }

  @Override
  public void onResume() {
    Logger.log("onResume()#");
    super.onResume();
  }

  @Override
  public void onPause() {
    Logger.log("onPause()#");
    super.onPause();
  }

  @Override
  public void onStop() {
    Logger.log("onStop()#");
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    Logger.log("onDestroyView()#");

    super.onDestroyView();

    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setOnRefreshListener(null);
      mSwipeRefreshLayout = null;
    }

    if (mRecyclerView != null) {
      // clearRecyclerViewListeners runs first so flagRecyclerViewListeners returns to false and a
      // recreated view gets its listeners again; clearOnScrollListeners alone would leave the flag
      // set.
      clearRecyclerViewListeners();
      mRecyclerView.clearOnScrollListeners();
      // The data adapter lives as long as the fragment, so detaching it releases the old view
      // hierarchy.
      mRecyclerView.setAdapter(null);
      mRecyclerView = null;
    }

    if (mBackTop != null) {
      mBackTop.setOnClickListener(null);
      mBackTop = null;
    }
  }

  @Override
  public void onDestroy() {
    Logger.log("onDestroy()#");
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    Logger.log("onDetach()#");
    super.onDetach();
  }

  /**
   * 复位本类成员变量：mCurrentItemId、“搜索”变量/“排序”变量（从savedInstanceState或Intent恢复）、
   * isLoading、errorMsg、hasMore，然后clear()
   *
   * @param savedInstanceState the saved state to restore from, or null
   * @param keepSearch         true to keep the current search query text and sort mode
   */
  public void reset(@Nullable Bundle savedInstanceState, boolean keepSearch) {
    if (savedInstanceState != null) {
      mCurrentItemId = savedInstanceState.getLong(KEY_CURRENT_DETAIL_ITEM_ID, -1L);
    } else {
      //mCurrentItemId为-1L表示没有选中的Item
      mCurrentItemId = -1L;
    }

    // With keepSearch false and no saved state, the query comes from the activity Intent, e.g. an
    // extra "abc" gives "abc" and the sort mode gives getDefaultSearchSort().
    if (!keepSearch) {
      if (savedInstanceState != null) {
        mSearchQueryText = savedInstanceState.getString(KEY_SEARCH_QUERY_TEXT, null);
        mSearchSortMode = savedInstanceState.getInt(KEY_SEARCH_SORT_MODE, getDefaultSearchSort());
      } else {
        mSearchQueryText = getActivity() != null && getActivity().getIntent() != null
                ? getActivity().getIntent().getStringExtra(KEY_SEARCH_QUERY_TEXT)
                : null;
        mSearchSortMode = getDefaultSearchSort();
      }
    }

    isLoading = false;
    errorMsg = null;
    // hasMore is reset to true so scroll-triggered paging and the data branch of setRecyclerView
    // apply to the fresh load.
    hasMore = true;

    clear();
  }

  /**
   * Shows a single ErrorItem carrying errorMsg; tapping it does a full reset and reload.
   */
  private void setErrorAdapter() {
    CardItemAdapter errorItemAdapter = new CardItemAdapter<>();
    ErrorItem errorItem = new ErrorItem();
    errorItem.message = errorMsg;
    errorItemAdapter.setItems(new ErrorItem[]{errorItem});
    FastAdapter errorFastAdapter = FastAdapter.with(errorItemAdapter);
    errorFastAdapter.withEventHook(new ErrorItem.OnClickHook() {
      @Override
      public void onClick(@NonNull View v, int position, @NonNull FastAdapter fastAdapter, @NonNull FastItem item) {
        reset(null, false);
        loadData();
      }
    });
    mRecyclerView.setAdapter(errorFastAdapter);
  }

  /**
   * Shows a single LoadingItem while a load runs with enableShowLoading on.
   */
  private void setLoadingAdapter() {
    CardItemAdapter loadingItemAdapter = new CardItemAdapter<>();
    loadingItemAdapter.setItems(new LoadingItem[]{new LoadingItem()});
    mRecyclerView.setAdapter(FastAdapter.with(loadingItemAdapter));
  }

  /**
   * Shows a single EmptyItem; tapping it does a full reset and reload, as on the error item.
   */
  private void setEmptyAdapter() {
    CardItemAdapter emptyItemAdapter = new CardItemAdapter<>();
    emptyItemAdapter.setItems(new EmptyItem[]{new EmptyItem()});
    FastAdapter emptyFastAdapter = FastAdapter.with(emptyItemAdapter);
    emptyFastAdapter.withEventHook(new EmptyItem.OnClickHook() {
      @Override
      public void onClick(@NonNull View v, int position, @NonNull FastAdapter fastAdapter, @NonNull FastItem item) {
        reset(null, false);
        loadData();
      }
    });
    mRecyclerView.setAdapter(emptyFastAdapter);
  }

  private void setSwipeRefreshLayout() {
    if (mSwipeRefreshLayout == null) {
      return;
    }

    // With the loading placeholder on, the pull spinner is stopped right away and pulling is
    // disabled while loading; otherwise the spinner keeps turning until isLoading is false.
    if (enableShowLoading) {
      if (mSwipeRefreshLayout.isRefreshing()) {
        mSwipeRefreshLayout.setRefreshing(false);
      }
      mSwipeRefreshLayout.setEnabled(!isLoading);
    } else {
      if (!isLoading
              && mSwipeRefreshLayout.isRefreshing()) {
        mSwipeRefreshLayout.setRefreshing(false);
      }
    }
  }

  /**
   * 设置{@code RecyclerView.Adapter<>}：按状态显示LoadingItem/ErrorItem/EmptyItem，
   * 否则设置封装在ScaleInAnimationAdapter内的数据Adapter
   */
  private void setRecyclerView() {
    if (mRecyclerView == null) {
      return;
    }

    //首先必须清理原有的监听器！
    mRecyclerView.removeOnScrollListener(mOnLoadMoreScrollListener);

    // States are checked as loading, then error, then empty (no more data and no items), then
    // data; e.g. hasMore true with no items still shows the data adapter, because more may arrive.
    if (isLoading) {
      // With the placeholder off, the current adapter stays on screen while loading, and only the
      // listeners are detached below.
      if (enableShowLoading) {
        setLoadingAdapter();
      }
    } else if (errorMsg != null) {
      setErrorAdapter();
    } else if (!hasMore
            && isEmpty()) {
      if (enableShowEmpty) {
        setEmptyAdapter();
      }
    } else {
      // Skips re-wrapping when the data adapter is already set directly or any AnimationAdapter is
      // installed, so an earlier wrap is kept.
      if (mRecyclerView.getAdapter() != getRecyclerViewAdapter()
              && !(mRecyclerView.getAdapter() instanceof AnimationAdapter)) {
        mRecyclerView.setAdapter(
                new ScaleInAnimationAdapter(getRecyclerViewAdapter()));
      }
      setRecyclerViewListeners();
      if (enableLoadMore) {
        // Safe to add on every pass because the listener was removed at the top of this method.
        mRecyclerView.addOnScrollListener(mOnLoadMoreScrollListener);
      }
      return;
    }

    // Each non-data state detaches the back-to-top and header listeners.
    clearRecyclerViewListeners();
  }

  /**
   * OnItemTouchListener for header decoration
   */
  @Nullable
  private RecyclerView.OnItemTouchListener mOnHeaderDecorationItemTouchListener;

  private void setRecyclerViewListeners() {
    if (flagRecyclerViewListeners) {
      return;
    }

    mRecyclerView.addOnScrollListener(mOnBackTopScrollListener);

    if (enableHeaderDecoration) {
      mOnHeaderDecorationItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
          if (e.getAction() == MotionEvent.ACTION_UP) {
            return handleHeaderDecoration(rv, e);
          }
          return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
      };
      mRecyclerView.addOnItemTouchListener(mOnHeaderDecorationItemTouchListener);
      mRecyclerView.addItemDecoration(mHeaderDecoration);
    }

    innerSetRecyclerViewListeners();

    flagRecyclerViewListeners = true;
  }

  /**
   * 设置SearchView、SwipeRefreshLayout、RecyclerView，双栏时显示当前Item的详情
   */
  public void setView() {
    // Pushes the query into the SearchView, syncs the refresh spinner, chooses the adapter and, in
    // two-pane layouts, shows the current item's detail.
    setSearchView();

    setSwipeRefreshLayout();

    //RecyclerView
    setRecyclerView();

    //is two pane
    if (isAdded()
            && enableTwoPane) {
      // The integer resource gives the panel count for the current configuration; more than one
      // means list and detail are shown side by side.
      if (getResources().getInteger(com.talmelix.flashcard.maker.memory.reminder.R.integer.fragment_list_panel_number) > 1) {
        showItemDetailFragment(mCurrentItemId);
      }
    }
  }

  public void setSearchView() {
    if (mSearchView != null
            && !TextUtils.equals(mSearchQueryText, mSearchView.getQuery())) {
      // The listener is removed while the text is set because setQuery reports a text change even
      // without submit, which would start another search.
      mSearchView.setOnQueryTextListener(null);
      mSearchView.setQuery(mSearchQueryText, false);
      mSearchView.setOnQueryTextListener(mOnQueryTextListener);
    }
  }

  public void loadData() {
    // isLoading is cleared only by reset here, and flag by updateUI; loadData calls exactly one of
    // the two load hooks.
    flag = true;
    isLoading = true;

    if (enableAsyncLoadData) {
      AsyncLoadData();
    } else {
      doLoadData();
    }
  }

  public void postLoadData() {
  }

  /**
   * Update the menu items and mark loading as finished.
   *
   * @param requestCode the request code of the update
   */
  public void updateUI(int requestCode) {
    setMenuItem();

    // Lowering flag lets tryLoadData start the next page on scroll.
    flag = false;
  }

  private void tryLoadData(@NonNull RecyclerView recyclerView) {
    // Runs only when no load is pending and more data is expected.
    if (flag == false
            && hasMore
    ) {
      int lastPosition = -1;

      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      if (layoutManager instanceof LinearLayoutManager) {
        lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
      } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
        if (gridLayoutManager != null) {
          int[] positionArray = new int[gridLayoutManager.getSpanCount()];
          gridLayoutManager.findLastVisibleItemPositions(positionArray);
          // Takes the largest last visible position across spans, e.g. {17, 19, 18} gives 19.
          lastPosition = positionArray[0];
          for (int position : positionArray) {
            if (lastPosition < position) {
              lastPosition = position;
            }
          }
        }
      }

      // Loads when the last item is visible, e.g. 20 items with last visible position 19 gives 19
      // + 1 == 20.
      if (recyclerView.getAdapter() != null
              && lastPosition + 1 == recyclerView.getAdapter().getItemCount()) {
        // flag is set before posting, so the second scroll callback of the same gesture does not
        // post another load; posting runs loadData outside the scroll callback.
        flag = true;
        recyclerView.post(new Runnable() {
          @Override
          public void run() {
            loadData();
          }
        });
      }
    }
  }

  /**
   * Builder-style setters returning this for chaining; each value is read on the next loadData or
   * setView, so setting them before onCreate covers the first load.
   */
  public BaseRecyclerViewFragment<RA, T> withEnableAsyncLoadData(boolean enableAsyncLoadData) {
    this.enableAsyncLoadData = enableAsyncLoadData;
    return this;
  }

  public BaseRecyclerViewFragment<RA, T> withPagingPageCount(int pagingPageCount) {
    this.mPagingPageCount = pagingPageCount;
    return this;
  }

  public BaseRecyclerViewFragment<RA, T> withEnableShowNoMore(boolean enableShowNoMore) {
    this.enableShowNoMore = enableShowNoMore;
    return this;
  }

  public BaseRecyclerViewFragment<RA, T> withEnableShowLoading(boolean enableShowLoading) {
    this.enableShowLoading = enableShowLoading;
    return this;
  }

  public BaseRecyclerViewFragment<RA, T> withEnableLoadMore(boolean enableLoadMore) {
    this.enableLoadMore = enableLoadMore;
    return this;
  }
}
