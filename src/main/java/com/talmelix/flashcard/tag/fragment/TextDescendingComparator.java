/*
 * Orders search items by text in descending order by swapping the arguments to String.compareTo;
 * both are cast to RealmSearchItem.
 */
package com.talmelix.flashcard.tag.fragment;

import com.talmelix.flashcard.tag.item.RealmSearchItem;

import java.util.Comparator;

public final class TextDescendingComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        return ((RealmSearchItem)rhs).getText().compareTo(((RealmSearchItem)lhs).getText());
    }
}
