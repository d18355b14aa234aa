/*
 * Long-click listener for image items that always reports the event as consumed; the card add
 * fragment uses it after its pre-long-click handler.
 */
package com.talmelix.flashcard.fragment;

import androidx.annotation.NonNull;

import com.talmelix.flashcard.item.SimpleImageItem;

import listeners.ItemLongClickListener;

public final class ConsumeLongClickListener
        implements ItemLongClickListener<SimpleImageItem>
{
    @Override
    public boolean onLongClick(@NonNull SimpleImageItem item, int pos)
    {
        return true;
    }
}
