/*
 * Seeds the Realm database with one deck and three cards, then opens the advanced screen from
 * home. The test checks that the two pager pages list the expected card titles, that the badge
 * shows the due count, and that the centre button opens the card editor. The helper page finds a
 * fragment by its type, and titles reads the card titles from a page's list.
 */
package com.talmelix.flashcard.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.MemoryDatabase;
import app.util.DateUtils;

import cc.brainbook.android.badgeview.QBadgeView;

import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.activity.DeckListActivityTest;
import com.talmelix.flashcard.fragment.QueryCardListFragment;
import com.talmelix.flashcard.fragment.TodayCardListFragment;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.launch.activity.AppLaunch;
import com.talmelix.flashcard.maker.memory.reminder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Collects titles only from rows that are laid out; rows without a title view are skipped.
     */
    private static List<String> titles(Fragment page) {
        // The list view inside the page is found with the helper from the deck list tests.
        RecyclerView list = DeckListActivityTest.list(page.getView());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Returns the first attached fragment of the given type, or null if there is none.
     */
    public static Fragment page(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void advancedListsShowTodaysAndQueriedCardsWithTheDueCountOnTheBadge() {
        Realm realm = MemoryDatabase.getRealm();
        MemoryDatabase db = MemoryDatabase.getInstance();
        RealmDeckItem deck = db.findDeck(realm, db.insertDeck(realm, 1L, 0, null, "Deck", false, false, 0, 0L, null));
        // new cards are due from the start of today
        db.insertCard(realm, 1L, "{\"spans\":[],\"text\":\"uno\"}", null, 3, deck, "One", null, 0L, 0, true);
        db.insertCard(realm, 2L, "{\"spans\":[],\"text\":\"dos\"}", null, 3, deck, "Two", null, 0L, 0, true);
        // and one for the day after tomorrow
        db.insertCard(realm, 3L, "{\"spans\":[],\"text\":\"tres\"}", null, 3, deck, "Three", null, 0L, 0, true);
        realm.beginTransaction();
        // Moving card 3 two days ahead keeps it off today's page.
        db.findCard(realm, 3L, false).setReviewDate(DateUtils.dayIndex(System.currentTimeMillis()) + 2);
        realm.commitTransaction();
        MemoryDatabase.closeRealm(realm);

        GuideActivity home = AppLaunch.home();
        home.findViewById(R.id.btn_advance).performClick();
        // AppLaunch.next starts the activity that the home screen's click asked for.
        MainActivity main = AppLaunch.next(home, MainActivity.class);
        ViewPager pager = main.findViewById(R.id.vp_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(List.of("One", "Two"), titles(page(main, TodayCardListFragment.class)));
        // Switching without a smooth scroll, then idling, lets the query page load its list.
        pager.setCurrentItem(1, false);
        AppLaunch.idle();
        // the query page's stored condition (the default one) takes every card
        assertEquals(List.of("Three", "One", "Two"), titles(page(main, QueryCardListFragment.class)));

        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int badgeNumber = 0;
        // The badge number is a private field and is read by reflection; if there were several
        // badges, the last one would win.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof QBadgeView) {
                badgeNumber = ReflectionHelpers.getField(decor.getChildAt(i), "mBadgeNumber");
            }
        }
        // Only cards 1 and 2 are due today, so the badge shows 2.
        assertEquals(2, badgeNumber);
        main.findViewById(R.id.fab_bottom_navigation_center).performClick();
        assertEquals(CardEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
