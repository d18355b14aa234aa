/*
 * Holds the decks and cards of one import or export in two lists that start empty. Callers fill
 * them through the getters, which return the live lists, not copies.
 */
package com.talmelix.flashcard.import_export.model;

import java.util.ArrayList;
import java.util.List;

public class ImportExportData {

    private final List<ImportExportDeck> importExportDecks = new ArrayList<>();

    public final List<ImportExportDeck> getDecks() {
        return this.importExportDecks;
    }

    private final List<ImportExportCard> importExportCards = new ArrayList<>();

    public final List<ImportExportCard> getCards() {
        return this.importExportCards;
    }
    
}
