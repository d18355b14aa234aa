/*
 * Orders cards by getTimestamp from oldest to newest. Explicit comparisons avoid the overflow that
 * subtracting two long values could cause.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmCardItem;

import java.util.Comparator;

final class DateTimeAscendingComparator<T extends RealmCardItem> implements Comparator<T> {
    @Override
    public int compare(T lhs, T rhs) {
        long lhsTimestamp = lhs.getTimestamp();
        long rhsTimestamp = rhs.getTimestamp();
        return lhsTimestamp < rhsTimestamp ? -1 : (lhsTimestamp == rhsTimestamp ? 0 : 1);
    }
}
