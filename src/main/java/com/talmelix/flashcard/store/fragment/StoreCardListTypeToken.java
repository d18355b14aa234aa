package com.talmelix.flashcard.store.fragment;

import com.talmelix.flashcard.store.model.StoreCard;

import java.util.List;

import p6.a_2;

/**
 * Subclassing keeps List<StoreCard> as a type argument in the class signature, where reflection
 * can read it despite erasure.
 */
class StoreCardListTypeToken extends a_2<List<StoreCard>> {

    public StoreCardListTypeToken() {
    }
}
