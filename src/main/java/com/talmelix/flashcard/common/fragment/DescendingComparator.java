package com.talmelix.flashcard.common.fragment;

import java.util.Comparator;

import items.FastItem;

/**
 * The list fragments' default descending order: by item identifier.
 */
public final class DescendingComparator<Item extends FastItem> implements Comparator<Item> {
    @Override
    public int compare(Item lhs, Item rhs) {
        return Long.compare(rhs.getIdentifier(), lhs.getIdentifier());
    }
}
