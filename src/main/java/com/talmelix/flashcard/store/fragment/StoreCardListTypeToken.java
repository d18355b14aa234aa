/*
 * Subclassing TypeToken keeps List<StoreCard> available at runtime for Gson's deserialisation.
 */
package com.talmelix.flashcard.store.fragment;

import com.talmelix.flashcard.store.model.StoreCard;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StoreCardListTypeToken extends TypeToken<List<StoreCard>> {

    public StoreCardListTypeToken() {
    }
}
