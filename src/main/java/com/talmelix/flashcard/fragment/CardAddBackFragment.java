package com.talmelix.flashcard.fragment;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.talmelix.flashcard.maker.memory.reminder.R;

/**
 * Back page of the add-card flow: the text and the reorderable image list of CardAddFragment.
 */
public class CardAddBackFragment extends CardAddFragment {

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_card_add_back;
    }

    @NonNull
    public static CardAddBackFragment newInstance() {
        return new CardAddBackFragment();
    }
}
