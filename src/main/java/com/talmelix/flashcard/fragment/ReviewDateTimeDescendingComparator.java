/*
 * Orders cards by review date, latest first, and by review time within the same date, latest
 * first. For example, date 10 at time 900 comes before date 10 at time 500, and date 10 comes
 * before date 9. Equal date and time compare as 0.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmCardItem;

import java.util.Comparator;

final class ReviewDateTimeDescendingComparator<T extends RealmCardItem> implements Comparator<T> {
    @Override
    public int compare(T lhs, T rhs) {
        if (lhs.getReviewDate() == rhs.getReviewDate()) {
            if (rhs.getReviewTime() != lhs.getReviewTime()) {
                return rhs.getReviewTime() < lhs.getReviewTime() ? -1 : 1;
            }
        } else {
            if (rhs.getReviewDate() != lhs.getReviewDate()) {
                return rhs.getReviewDate() < lhs.getReviewDate() ? -1 : 1;
            }
        }

        return 0;
    }
}
