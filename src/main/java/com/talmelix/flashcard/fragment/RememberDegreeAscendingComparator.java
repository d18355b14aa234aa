/*
 * Orders cards by ReviewScheduler.computeIntervalForNow, smallest result first. The value is
 * computed again for both cards on every comparison, and equal results compare as 0.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmCardItem;

import java.util.Comparator;

import reminder.notify.ReviewScheduler;

final class RememberDegreeAscendingComparator<T extends RealmCardItem> implements Comparator<T> {
    @Override
    public int compare(T lhs, T rhs) {
        int lhsPriority = ReviewScheduler.computeIntervalForNow(lhs);
        int rhsPriority = ReviewScheduler.computeIntervalForNow(rhs);
        return lhsPriority == rhsPriority ? 0 : (lhsPriority < rhsPriority ? -1 : 1);
    }
}
