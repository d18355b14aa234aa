/*
 * Orders objects by casting each to String and comparing them lexicographically.
 */
package com.talmelix.flashcard.setting.fragment;

import java.util.Comparator;

public final class StringComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return ((String)o1).compareTo((String)o2);
    }
}
