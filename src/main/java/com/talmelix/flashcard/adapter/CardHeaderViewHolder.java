/*
 * Plain view holder that only wraps the inflated header view.
 */
package com.talmelix.flashcard.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CardHeaderViewHolder extends RecyclerView.ViewHolder {
    public CardHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
