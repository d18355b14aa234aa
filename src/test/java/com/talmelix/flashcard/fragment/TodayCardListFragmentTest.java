/*
 * Seeds an in-memory Realm with one deck of four cards whose review days are today, today,
 * yesterday and tomorrow, then builds MainActivity and checks its today page. Only the two cards
 * due today are listed, and the one with the later review time comes first. The header decoration
 * labels the list. A left swipe keeps the card in both the database and the list. The options menu
 * opens CardListActivity.
 */
package com.talmelix.flashcard.fragment;

import static com.talmelix.flashcard.activity.DeckListActivityTest.idle;
import static com.talmelix.flashcard.activity.DeckListActivityTest.list;
import static com.talmelix.flashcard.activity.DeckListActivityTest.row;
import static com.talmelix.flashcard.activity.DeckListActivityTest.swipeLeft;
import static com.talmelix.flashcard.activity.DeckListActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.MemoryDatabase;
import app.util.DateUtils;
import app.util.PrefsUtils;

import com.talmelix.flashcard.activity.CardListActivity;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.main.activity.MainActivity;
import com.talmelix.flashcard.main.activity.MainActivityTest;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodayCardListFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Realm realm;

    @Before
    public void setUp() {
        // The tour-guide preference is written in setUp, so it is already in place when the test
        // builds MainActivity.
        PrefsUtils.putBoolean(context, "key_show_tour_guide", false);
        realm = MemoryDatabase.getRealm();
        MemoryDatabase db = MemoryDatabase.getInstance();
        db.insertDeck(realm, 11, 0, null, "Spanish", false, false, 0, 0, null);
        // Review dates are day indexes, so yesterday and tomorrow are simply today minus one and
        // today plus one.
        int today = DateUtils.dayIndex(System.currentTimeMillis());
        realm.beginTransaction();
        String[] fronts = {"hola", "adios", "gracias", "mañana"};
        // Cards 101 to 104 get these days in order, so only 101 (hola) and 102 (adios) are due
        // today.
        int[] days = {today, today, today - 1, today + 1};
        for (int i = 0; i < fronts.length; i++) {
            // Each front is rich-text JSON with no spans, and the card id is 101 plus its position
            // in the arrays.
            db.insertCard(realm, 101 + i, "{\"spans\":[],\"text\":\"" + fronts[i] + "\"}", "{\"spans\":[],\"text\":\"b\"}", 3,
                    db.findDeck(realm, 11), "", "", 0L, 0, true);
            RealmCardItem card = db.findCard(realm, 101 + i, false);
            card.setReviewDate(days[i]);
            // Review times are milliseconds into the day: hola is at 8 hours and the rest at 9
            // hours, so adios (9h) should be listed before hola (8h).
            card.setReviewTime(i == 0 ? 8 * 3600000 : 9 * 3600000);
        }
        realm.commitTransaction();
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    @Test
    public void listsTodaysCardsLatestTimeFirstUnderItsHeaderWithoutSwipe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        idle();
        CardListFragment<?> today = (CardListFragment<?>) MainActivityTest.page(main, TodayCardListFragment.class);
        View page = today.getView();
        // gracias (yesterday) and mañana (tomorrow) are absent, and adios precedes hola because
        // its review time is later.
        assertEquals(Arrays.asList("adios", "hola"), texts(page, R.id.tv_front));

        // The header view holder is created and bound for position 0 directly through the adapter,
        // without drawing the decoration.
        RecyclerView.ViewHolder header = today.mHeaderDecorationAdapter.onCreateHeaderViewHolder(list(page));
        today.mHeaderDecorationAdapter.onBindHeaderViewHolder(header, 0);
        assertEquals("Today's reviews", ((TextView) header.itemView.findViewById(R.id.tv_type)).getText().toString());

        // After a left swipe on hola, card 101 must still exist and the row order must be
        // unchanged.
        swipeLeft(today, row(page, R.id.tv_front, "hola"), false);
        assertNotNull(MemoryDatabase.getInstance().findCard(realm, 101, false));
        assertEquals(Arrays.asList("adios", "hola"), texts(page, R.id.tv_front));

        // only this list offers the whole card list
        assertTrue(today.mMenu.findItem(R.id.action_card_list).isVisible());
        // The click goes through the activity's menu handling, and the next started activity must
        // be CardListActivity.
        shadowOf(main).clickMenuItem(R.id.action_card_list);
        assertEquals(CardListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
