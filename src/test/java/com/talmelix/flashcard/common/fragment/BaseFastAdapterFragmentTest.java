/*
 * Exercises the list rules shared by the Realm-backed list fragments on the search history screen:
 * filtering, sorting, select-all, undoable delete and keeping the sort order across recreation.
 * setUp seeds five search items and starts the screen. The helpers lay the RecyclerView out at a
 * fixed size, read its rows, tap icons drawn on the list header with touch events at the icon's
 * rectangle, and click views in the latest popup. Filtering and sorting go through popups, so each
 * helper idles the main looper before the test reads rows.
 */
package com.talmelix.flashcard.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.tag.activity.SearchActivity;
import com.talmelix.flashcard.tag.item.RealmSearchItem;

import database.RealmHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The list kit's rules, on the search history screen (a BaseRealmFragment). */
@RunWith(RobolectricTestRunner.class)
public class BaseFastAdapterFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Realm realm;
    private ActivityController<SearchActivity> controller;

    @Before
    public void setUp() {
        realm = RealmHelper.getRealm();
        realm.beginTransaction();
        String[] texts = {"mango", "kiwi", "banana", "pecan", "plum"};
        for (int i = 0; i < texts.length; i++) {
            // Ids run 1 to 5 in this order, which is also the order rows show before any sort is
            // chosen.
            realm.createObject(RealmSearchItem.class, i + 1L).setText(texts[i]);
        }
        realm.commitTransaction();
        controller = Robolectric.buildActivity(SearchActivity.class, new Intent(context, SearchActivity.class)).setup();
        // Idling lets the list load its rows before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private RecyclerView list() {
        RecyclerView rv = controller.get().findViewById(R.id.rv_recycler_view);
        // Robolectric does not lay views out by itself, so measuring and laying out at 480 by 800
        // on each call makes the RecyclerView create children for the current data.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /** Shown rows, a selected one marked with *. */
    private List<String> rows() {
        RecyclerView rv = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_text)).getText() + (row.isSelected() ? "*" : ""));
        }
        return rows;
    }

    /** Taps an icon on the list's header (drawn over the first row). */
    private void tapHeader(int iconId) {
        RecyclerView rv = list();
        // The header is drawn over the first row rather than being its own child, so the list is
        // drawn once to let the header decoration place its icons before their rectangle is asked
        // for.
        rv.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        SearchActivity activity = controller.get();
        // The fragment is the one in the container whose id the activity exposes as mInflatedView.
        BaseRecyclerViewFragment<?, ?> fragment = (BaseRecyclerViewFragment<?, ?>) activity.getSupportFragmentManager().findFragmentById(activity.mInflatedView.getId());
        Rect icon = fragment.mHeaderDecoration.getHeaderChildRect(rv, 0, iconId);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap for the header's touch
        // handling.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY(), 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, icon.centerX(), icon.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickInPopup(int viewId) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the filter from the header and types the text. */
    private void filter(String text) {
        tapHeader(R.id.iv_filter_items);
        EditText filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.et_filter);
        filter.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sortingWhileFilteredOrdersTheShownAndTheHiddenRows() {
        filter("AN");
        // Matching ignores case: "AN" keeps mango, banana and pecan in their stored order, and the
        // toast reports the count.
        assertEquals(Arrays.asList("mango", "banana", "pecan"), rows());
        assertEquals("3 items", ShadowToast.getTextOfLatestToast());

        shadowOf(controller.get()).clickMenuItem(R.id.action_sort_all);
        pickInPopup(R.id.rb_sort_text_descending);
        assertEquals(Arrays.asList("pecan", "mango", "banana"), rows());

        filter("");
        // Clearing the filter shows all five already in descending order, so the sort also reached
        // the rows the filter hid.
        assertEquals(Arrays.asList("plum", "pecan", "mango", "kiwi", "banana"), rows());
    }

    @Test
    public void selectAllAndUndoableDeleteWorkOnTheShownRows() {
        filter("p");
        tapHeader(R.id.iv_select_all_items);
        // Select-all marks only the two shown rows, pecan and plum.
        assertEquals(Arrays.asList("pecan*", "plum*"), rows());

        tapHeader(R.id.iv_delete_selected_items);
        assertEquals(Arrays.asList(), rows());
        controller.get().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Undo from the snackbar brings both rows back, still selected.
        assertEquals(Arrays.asList("pecan*", "plum*"), rows());

        tapHeader(R.id.iv_delete_selected_items);
        // Idling five seconds lets the undo offer run out, after which the delete reaches Realm.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(realm.where(RealmSearchItem.class).equalTo("text", "plum").findFirst());
        assertNull(realm.where(RealmSearchItem.class).equalTo("text", "pecan").findFirst());
        // Only the two deleted rows are gone; the three hidden by the filter stay.
        assertEquals(3, realm.where(RealmSearchItem.class).count());
    }

    @Test
    public void chosenSortOrderSurvivesRecreation() {
        shadowOf(controller.get()).clickMenuItem(R.id.action_sort_all);
        pickInPopup(R.id.rb_sort_text_ascending);
        assertEquals(Arrays.asList("banana", "kiwi", "mango", "pecan", "plum"), rows());

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get());
        // Recreation builds a new activity and fragment, so the ascending order has to be kept
        // outside the destroyed ones.
        assertEquals(Arrays.asList("banana", "kiwi", "mango", "pecan", "plum"), rows());
    }
}
