/*
 * Orders search items by text in ascending String.compareTo order, which is case-sensitive; both
 * raw arguments are cast to RealmSearchItem.
 */
package com.talmelix.flashcard.tag.fragment;

import com.talmelix.flashcard.tag.item.RealmSearchItem;

import java.util.Comparator;

public final class TextAscendingComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        return ((RealmSearchItem)lhs).getText().compareTo(((RealmSearchItem)rhs).getText());
    }
}
