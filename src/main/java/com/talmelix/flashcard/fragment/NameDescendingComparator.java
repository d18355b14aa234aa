/*
 * Orders decks by name from Z to A by swapping the arguments to case-sensitive String.compareTo.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmDeckItem;

import java.util.Comparator;

public final class NameDescendingComparator implements Comparator<RealmDeckItem> {
	@Override
	public final int compare(RealmDeckItem o1, RealmDeckItem o2) {
		return o2.getDeckName().compareTo(o1.getDeckName());
	}
}
