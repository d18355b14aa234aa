/*
 * Orders decks by name from A to Z using case-sensitive String.compareTo, for the ascending sort
 * mode.
 */
package com.talmelix.flashcard.fragment;

import com.talmelix.flashcard.item.RealmDeckItem;

import java.util.Comparator;

public final class NameAscendingComparator implements Comparator<RealmDeckItem> {
	@Override
	public final int compare(RealmDeckItem o1, RealmDeckItem o2) {
		return o1.getDeckName().compareTo(o2.getDeckName());
	}
}
