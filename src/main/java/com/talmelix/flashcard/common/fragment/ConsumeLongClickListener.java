/*
 * Long-click listener that reports every long click as consumed by returning true, whatever the
 * item or position.
 */
package com.talmelix.flashcard.common.fragment;

import androidx.annotation.NonNull;

import items.FastItem;

import listeners.ItemLongClickListener;

/**
 * Consumes long clicks
 */
public final class ConsumeLongClickListener implements ItemLongClickListener {
    @Override
    public boolean onLongClick(@NonNull FastItem item, int position) {
        return true;
    }
}
