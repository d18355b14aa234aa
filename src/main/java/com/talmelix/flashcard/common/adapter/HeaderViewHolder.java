/*
 * Plain RecyclerView view holder wrapping an inflated header view, adding no state.
 */
package com.talmelix.flashcard.common.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
