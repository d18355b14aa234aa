/*
 * Binds one image row in a recycler list. onPreBindView paints a selection and pressed highlight
 * over the row, taken from the theme's primary color, and then loads imageUrl into the row's
 * ImageView with Glide. onViewRecycled cancels and clears that image when the row is recycled. The
 * nested ViewHolder finds the ImageView once per inflated view so both hooks can reach it
 * directly. The bound view must be a FrameLayout and the holder must be this ViewHolder, or the
 * casts throw ClassCastException.
 */
package com.talmelix.flashcard.item;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.itemtouch.Refreshable;

import androidx.appcompat.R;
import com.bumptech.glide.Glide;

import java.util.List;

import items.FastItem;

import drawables.StateDrawables;

import items.AbstractItem;

public final class SimpleImageItem extends AbstractItem implements Refreshable<SimpleImageItem, FastItem> {

    /**
     * URL that onPreBindView hands to Glide; it is also stored as the ImageView's tag while bound.
     */
    public String imageUrl;
    public boolean checked;

    @Override
    public void onPreBindView(RecyclerView.ViewHolder holder, List payloads) {
        // show selection highlighted just like native behavior
        holder.itemView.setSelected(selected);

        // resolve the theme's primary color for the selection highlight
        Context context = holder.itemView.getContext();
        TypedValue value = new TypedValue();
        // Stays 0 when colorPrimary doesn't resolve, so the highlight then has the chosen alpha
        // over black.
        int color;
        if (context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
            int resourceId = value.resourceId;
            // A nonzero resourceId means the attribute points to a color resource that must be
            // looked up; otherwise value.data already holds the color.
            color = resourceId != 0 ? ContextCompat.getColor(context, resourceId) : value.data;
        } else {
            color = 0;
        }
        holder.itemView.clearAnimation();
        FrameLayout itemView = (FrameLayout) holder.itemView;
        // Since & binds before |, this keeps the RGB of the primary color and forces alpha to 0x64
        // (100 of 255), e.g. 0xFF3F51B5 becomes 0x643F51B5.
        int highlightColor = color & 0xffffff | 0x64000000;
        StateListDrawable drawable = StateDrawables.createStateDrawable(context, highlightColor);
        // The pressed state uses a lower alpha of 0x32 (50 of 255) on the same RGB, e.g.
        // 0x643F51B5 becomes 0x323F51B5.
        ColorDrawable pressedDrawable = new ColorDrawable(highlightColor & 0xffffff | 0x32000000);
        // A StateListDrawable uses the first state set that matches, so this pressed entry only
        // shows when no state added earlier by createStateDrawable matches.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        itemView.setForeground(drawable);

        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.imageView.setTag(imageUrl);
        // Clearing the old bitmap and any pending Glide request first keeps a reused view from
        // showing the previous row's image while the new one loads.
        viewHolder.imageView.setImageBitmap(null);
        Glide.with(context).clear(viewHolder.imageView);
        Glide.with(context).load(imageUrl).into(viewHolder.imageView);
    }

    @Override
    public int getType() {
        // Every row of this item reports view type 0.
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return com.talmelix.flashcard.maker.memory.reminder.R.layout.item_simple_image;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // release the image to reduce memory usage in RecyclerView and ImageView
        ViewHolder viewHolder = (ViewHolder) holder;

        // Cancels any load still running so it cannot write into the view after it has been
        // recycled; the drawable and tag are reset afterwards.
        Glide.with(viewHolder.itemView.getContext()).clear(viewHolder.imageView);
        viewHolder.imageView.setImageDrawable(null);
        viewHolder.imageView.setTag(null);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View view) {
            super(view);

            // Looked up once per holder, so binding never needs findViewById.
            this.imageView = view.findViewById(com.talmelix.flashcard.maker.memory.reminder.R.id.iv_image);
        }
    }

    @Override
    public void refresh() {
    }
}
