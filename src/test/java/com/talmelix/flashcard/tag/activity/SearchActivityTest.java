/*
 * Drives the search history screen through Robolectric, with Realm as the store it reads and
 * writes. Each test seeds RealmSearchItem rows with seed, opens the screen with start, then acts
 * on its search box, list rows, sort popup or swipe callback. After each action it idles the main
 * looper so posted work runs before anything is checked. list and rows lay the RecyclerView out so
 * its rows can be read, and entry queries Realm again to see what the screen stored or deleted.
 * The Realm handle opened in setUp is shared by these helpers and closed after each test.
 */
package com.talmelix.flashcard.tag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.tag.item.RealmSearchItem;

import database.RealmHelper;

import io.realm.Realm;

import java.lang.reflect.Field;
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

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Realm realm;

    @Before
    public void setUp() {
        realm = RealmHelper.getRealm();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /** Search history entries stored in this order, the i-th last searched at 100 + i. */
    private void seed(String... texts) {
        // Realm writes must run inside a transaction; all seeded rows commit together at the end.
        realm.beginTransaction();
        for (int i = 0; i < texts.length; i++) {
            // Primary keys start at 1, one per text in argument order.
            RealmSearchItem item = realm.createObject(RealmSearchItem.class, i + 1L);
            item.setText(texts[i]);
            // With four texts, i = 0..3 gives 0, 3, 6, 9 mod 4 plus one, that is counts 1, 4, 3,
            // 2; with two texts the counts are 1 and 2.
            item.setCount(i * 3 % texts.length + 1);
            // Later arguments are newer, so a newest-first order reverses the argument order.
            item.setTimestamp(100 + i);
        }
        realm.commitTransaction();
    }

    private SearchActivity start(String queryText) {
        // A null query leaves the search box empty; a text opens the screen already filtered by
        // it.
        Intent intent = new Intent(context, SearchActivity.class).putExtra("search_query_text", queryText);
        // setup drives the activity through create, start and resume.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        // Runs what the screen posted while starting, such as loading the list, before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv_recycler_view);
        // Forces a measure and layout pass at a fixed 480 by 800 so the rows are bound when
        // getChildCount or findViewHolderForAdapterPosition reads them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /** The texts of the rows shown, a swiped row as its swipe text. */
    private static List<String> rows(Activity activity) {
        RecyclerView rv = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // A row whose swipe overlay is showing is read by its overlay text, such as the
            // countdown "Deleting (3s)".
            boolean swiped = row.findViewById(R.id.swipe_result_content).getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(swiped ? R.id.swiped_text : R.id.tv_text)).getText().toString());
        }
        return rows;
    }

    private RealmSearchItem entry(String text) {
        return realm.where(RealmSearchItem.class).equalTo("text", text).findFirst();
    }

    @Test
    public void submittedQueryIsRecordedLowerCasedAndReturned() throws InterruptedException {
        SearchActivity activity = start(null);
        // Submitting (second argument true) a query with padding and capitals checks that it is
        // trimmed and lower-cased, both in the result and in the stored entry.
        activity.getSearchView().setQuery("  Apple Pie ", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("apple pie", shadowOf(activity).getResultIntent().getStringExtra("search_query_text"));
        assertTrue(activity.isFinishing());
        RealmSearchItem entry = entry("apple pie");
        assertEquals(1, entry.getCount());
        long firstTime = entry.getTimestamp();
        assertTrue(firstTime > 0);

        // Waits a little so the clock moves and the second search's timestamp can be strictly
        // later.
        Thread.sleep(2);
        // A second screen, submitted with other capitals, must update the same entry rather than
        // add one.
        start(null).getSearchView().setQuery("APPLE pie", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, realm.where(RealmSearchItem.class).count());
        assertEquals(2, entry.getCount());
        assertTrue(entry.getTimestamp() > firstTime);
    }

    @Test
    public void clickedEntryIsReturnedAndCounted() {
        seed("mango", "banana");
        SearchActivity activity = start(null);
        // Position 1 is banana, seeded second with count 2, so the click raises it to 3.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("banana", shadowOf(activity).getResultIntent().getStringExtra("search_query_text"));
        assertEquals(3, entry("banana").getCount());
    }

    @Test
    public void historyIsListedInEachSortMode() {
        // searched 1, 4, 3 and 2 times
        seed("mango", "zany", "pecan", "banana");
        // With query "an", banana, zany and mango contain it at index 1 and pecan at index 3.
        // banana holds it twice, and zany is shorter than mango, which gives banana, zany, mango,
        // pecan.
        SearchActivity activity = start("an");
        // best match first: where the text is found, how often, how long
        assertEquals(Arrays.asList("banana", "zany", "mango", "pecan"), rows(activity));

        // Each mode starts from the state the previous one left; the popup is reopened from the
        // menu each time.
        int[] modes = {R.id.rb_sort_timestamp_descending, R.id.rb_sort_count_descending,
                R.id.rb_sort_text_ascending, R.id.rb_sort_text_descending, R.id.rb_sort_none};
        // Timestamps run 100 to 103 and counts are 1, 4, 3, 2 for mango, zany, pecan, banana. The
        // lists are then newest first, most searched first, A to Z, Z to A, and stored order.
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("banana", "pecan", "zany", "mango"),
                Arrays.asList("zany", "pecan", "banana", "mango"),
                Arrays.asList("banana", "mango", "pecan", "zany"),
                Arrays.asList("zany", "pecan", "mango", "banana"),
                Arrays.asList("mango", "zany", "pecan", "banana"));
        for (int i = 0; i < modes.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_sort_all);
            // The sort choices live in a popup window, reached through the last popup the
            // application shadow recorded.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(modes[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected.get(i), rows(activity));
        }
    }

    @Test
    public void typedTextFiltersTheHistoryWhateverItsCase() {
        seed("mango", "kiwi", "pecan");
        SearchActivity activity = start(null);
        // false only types the text, so the list filters without the query being submitted or the
        // screen finishing.
        activity.getSearchView().setQuery("AN", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("mango", "pecan"), rows(activity));

        // Clearing the text shows the whole history again in stored order.
        activity.getSearchView().setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("mango", "kiwi", "pecan"), rows(activity));
    }

    @Test
    public void swipedEntryIsDeletedUnlessUndone() throws Exception {
        // listed best match first, so the rows are not in the order they are stored in
        seed("grape", "apple");
        // apple holds the query at index 0 and grape at index 2, so apple comes first and grape
        // sits at position 1.
        SearchActivity activity = start("a");
        assertEquals(Arrays.asList("apple", "grape"), rows(activity));

        swipeLeft(activity, 1);
        assertEquals("Deleting (3s)", rows(activity).get(1));
        // Tapping the overlay's action during the countdown undoes the delete; idling four seconds
        // runs past the three-second countdown to show that nothing fires.
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.swiped_action).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("apple", "grape"), rows(activity));
        assertNotNull(entry("grape"));

        swipeLeft(activity, 1);
        // Without an undo the countdown runs out and the entry is gone from both the list and
        // Realm.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("apple"), rows(activity));
        assertEquals(null, entry("grape"));
        assertNotNull(entry("apple"));
    }

    /** What ItemTouchHelper does at the end of a swipe to the left. */
    private static void swipeLeft(Activity activity, int position) throws Exception {
        RecyclerView rv = list(activity);
        // ItemTouchHelper adds itself as an item decoration of the RecyclerView it is attached to,
        // so it is found by scanning them.
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The swipe callback sits in ItemTouchHelper's private mCallback field and is read
                // by reflection, so onSwiped can be called as a finished swipe would without
                // simulating touches.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(rv.getItemDecorationAt(i)))
                        .onSwiped(rv.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
        // Lets the adapter's posted reaction to the swipe run before the caller reads rows.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
