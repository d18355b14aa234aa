/*
 * Orders cards by review date, earliest first, and by review time within the same date. For
 * example, date 10 at time 500 comes before date 10 at time 900, and any card on date 9 comes
 * before date 10 whatever its time. Equal date and time compare as 0.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmCardItem;

import java.util.Comparator;

final class ReviewDateTimeAscendingComparator<T extends RealmCardItem> implements Comparator<T> {
    @Override
    public int compare(T lhs, T rhs) {
        if (lhs.getReviewDate() == rhs.getReviewDate()) {
            if (lhs.getReviewTime() != rhs.getReviewTime()) {
                return lhs.getReviewTime() < rhs.getReviewTime() ? -1 : 1;
            }
        } else {
            if (lhs.getReviewDate() != rhs.getReviewDate()) {
                return lhs.getReviewDate() < rhs.getReviewDate() ? -1 : 1;
            }
        }

        return 0;
    }
}
