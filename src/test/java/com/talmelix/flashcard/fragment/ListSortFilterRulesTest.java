/*
 * Checks the order that each card sort code gives, by sorting three hand-built cards with the
 * comparator a new, unattached CardListFragment returns for that code and comparing the resulting
 * identifiers. The card helper sets only the fields the comparators read, and sorted copies its
 * arguments, so the input order is a, b, c on every call.
 */
package com.talmelix.flashcard.fragment;

import static org.junit.Assert.assertEquals;

import app.util.DateUtils;

import com.talmelix.flashcard.item.RealmCardItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The orders of the card sort codes. */
@RunWith(RobolectricTestRunner.class)
public class ListSortFilterRulesTest {

    private static RealmCardItem card(long id, int importance, long datetime, int reviewDate, int reviewTime, int count, int factor) {
        RealmCardItem card = new RealmCardItem();
        card.setIdentifier(id);
        card.setImportance(importance);
        card.setTimestamp(datetime);
        card.setReviewDate(reviewDate);
        card.setReviewTime(reviewTime);
        card.setReviewDateCount(count);
        card.setReviewDateFactor(factor);
        return card;
    }

    private static List<Long> sorted(int code, RealmCardItem... cards) {
        List<RealmCardItem> list = new ArrayList<>(Arrays.asList(cards));
        // The comparator is asked for with null as its first argument; the code alone picks the
        // order.
        list.sort(new CardListFragment<RealmCardItem>().getComparator(null, code));
        List<Long> ids = new ArrayList<>();
        for (RealmCardItem card : list) {
            ids.add(card.getIdentifier());
        }
        return ids;
    }

    @Test
    public void eachCardSortCodeOrdersByItsField() {
        // Review days are set relative to today's day index, so the test does not depend on the
        // date it runs.
        int today = DateUtils.dayIndex(System.currentTimeMillis());
        RealmCardItem a = card(1, 2, 300, today, 900, 3, 0);
        RealmCardItem b = card(2, 5, 100, today, 1200, 1, 200);
        RealmCardItem c = card(3, 3, 200, today - 1, 0, 2, 100);
        assertEquals(Arrays.asList(2L, 3L, 1L), sorted(110, a, b, c)); // importance, highest first
        assertEquals(Arrays.asList(2L, 3L, 1L), sorted(112, a, b, c)); // date/time, oldest first
        assertEquals(Arrays.asList(1L, 3L, 2L), sorted(113, a, b, c)); // date/time, newest first
        // For 114, c's day is one earlier so it leads; a and b share today, and a's time 900 comes
        // before b's 1200.
        assertEquals(Arrays.asList(3L, 1L, 2L), sorted(114, a, b, c)); // review day then time, earliest first
        assertEquals(Arrays.asList(2L, 1L, 3L), sorted(115, a, b, c)); // review day then time, latest first
        assertEquals(Arrays.asList(2L, 3L, 1L), sorted(116, a, b, c)); // review count, fewest first
        assertEquals(Arrays.asList(1L, 3L, 2L), sorted(117, a, b, c)); // review factor, lowest first

        // remember degree: an unscheduled card (interval 0) before one kept for days
        RealmCardItem kept = card(4, 3, 0, today + 5, 0, 0, 100);
        kept.setReviewDateDegree(80);
        // Card a, with factor 0, comes first even though it is passed second.
        assertEquals(Arrays.asList(1L, 4L), sorted(111, kept, a));
    }
}
