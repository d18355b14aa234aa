/*
 * Pairs one deck with its card list; no accessors are declared.
 */
package com.talmelix.flashcard.store.model;

import java.util.ArrayList;

public class StoreDeckCards {
    private StoreDeck deck;
    private ArrayList<StoreCard> cards;
}
