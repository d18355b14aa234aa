/*
 * Orders cards by getTimestamp from newest to oldest, returning 1 when lhs is older. Equal
 * timestamps compare as 0.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmCardItem;

import java.util.Comparator;

final class DateTimeDescendingComparator<T extends RealmCardItem> implements Comparator<T> {
    @Override
    public int compare(T lhs, T rhs) {
        long lhsTimestamp = lhs.getTimestamp();
        long rhsTimestamp = rhs.getTimestamp();
        return lhsTimestamp < rhsTimestamp ? 1 : (lhsTimestamp == rhsTimestamp ? 0 : -1);
    }
}
