package com.talmelix.flashcard.common.fragment;

import java.util.Comparator;

import items.FastItem;

/**
 * The list fragments' default ascending order: by item identifier.
 */
public final class AscendingComparator<Item extends FastItem> implements Comparator<Item> {
    @Override
    public int compare(Item lhs, Item rhs) {
        return Long.compare(lhs.getIdentifier(), rhs.getIdentifier());
    }
}
