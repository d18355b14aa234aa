/*
 * Orders cards by getReviewDateCount, fewest first. Equal counts compare as 0, for example two
 * cards with count 2.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmCardItem;

import java.util.Comparator;

final class ReviewDateCountAscendingComparator<T extends RealmCardItem> implements Comparator<T> {
    @Override
    public int compare(T lhs, T rhs) {
        int lhsPriority = lhs.getReviewDateCount();
        int rhsPriority = rhs.getReviewDateCount();
        return lhsPriority == rhsPriority ? 0 : (lhsPriority < rhsPriority ? -1 : 1);
    }
}
