/*
 * Puts higher importance first: importance 3 sorts before 1, and equal importance compares as 0.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmCardItem;

import java.util.Comparator;

final class ImportanceDescendingComparator<T extends RealmCardItem> implements Comparator<T> {
    @Override
    public int compare(T lhs, T rhs) {
        int lhsPriority = lhs.getImportance();
        int rhsPriority = rhs.getImportance();
        return lhsPriority == rhsPriority ? 0 : (lhsPriority < rhsPriority ? 1 : -1);
    }
}
