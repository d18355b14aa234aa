/*
 * Orders cards by getReviewDateFactor, smallest first. Equal factors compare as 0, for example 0
 * against 0.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmCardItem;

import java.util.Comparator;

final class ReviewDateFactorAscendingComparator<T extends RealmCardItem> implements Comparator<T> {
    @Override
    public int compare(T lhs, T rhs) {
        int lhsPriority = lhs.getReviewDateFactor();
        int rhsPriority = rhs.getReviewDateFactor();
        return lhsPriority == rhsPriority ? 0 : (lhsPriority < rhsPriority ? -1 : 1);
    }
}
