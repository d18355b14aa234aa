/*
 * Persisted fields (identifier, text, count, timestamp, type) sit alongside @Ignore fields that
 * hold only per-instance list state: selection, swipeability, swipe state and the swipe finish
 * callback. bindView either refreshes just the countdown label from a payload, or fully binds one
 * of two layers: the swipe result layer when swipeState is non-zero, or the text and count layer
 * otherwise. On each full bind the item's finish callback is copied into the ViewHolder, where the
 * undo control runs it. unbindView drops that callback and the text, so a recycled holder keeps
 * nothing from the last entry.
 */
package com.talmelix.flashcard.tag.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.List;
import java.util.Locale;

import app.util.HighlightBuilder;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import items.FastItem;

import swipe.SwipeableItem;

/**
 * One entry of the search history, stored in the search Realm (database.RealmHelper) and shown
 * as its own row (item_search): the lower-cased text, how often it was searched, when last, and
 * the list (type: index of the item adapter) it is in.
 */
public class RealmSearchItem extends RealmObject implements FastItem<RealmSearchItem.ViewHolder>, SwipeableItem {

    /**
     * Queried on every full bind rather than once, so the highlighted text can change between
     * binds without touching this entry.
     */
    public interface HighlightProvider {
        String getHighLightText();
    }

    /** Stored under the name the list fragments query rows by. */
    @PrimaryKey
    private long identifier;
    private String text;
    private int count;
    private long timestamp;
    private int type;

    /** Supplies the text to highlight on each full bind. */
    @Ignore
    public HighlightProvider highlightProvider;
    /** Set when this entry was created by the current search. */
    @Ignore
    public boolean newlyCreated;
    /**
     * Not stored in Realm, so it lives only on this object instance.
     */
    @Ignore
    private boolean selected;
    @Ignore
    private boolean swipeable = true;
    /** 0 shows the entry; 4 (swiped left) shows the delete countdown, any other the move one. */
    @Ignore
    private int swipeState;
    @Ignore
    private Runnable swipeFinishCallback;

    /**
     * Reads the same field as getIdentifier; setId and withIdentifier both write it.
     */
    public long getId() {
        return identifier;
    }

    public void setId(long id) {
        identifier = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // region list row

    /** The index of the item adapter that lists this entry. */
    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }

    @Override
    public Object withIdentifier(long identifier) {
        this.identifier = identifier;
        return this;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public Object withSetSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public boolean isSelectable() {
        // Selectable whatever the swipe state or swipeable flag.
        return true;
    }

    @Override
    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    public Object withIsSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    @Override
    public int getSwipeState() {
        return swipeState;
    }

    @Override
    public void setSwipeState(int swipeState) {
        this.swipeState = swipeState;
    }

    @Override
    public void setSwipeFinishCallback(Runnable callback) {
        swipeFinishCallback = callback;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_search;
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false, because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false));
    }

    /**
     * A payload is the seconds left of a swipe countdown; without one the row is bound in full.
     */
    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        // Only the first payload is read; a null first payload falls through to a full bind. For
        // example, a payload of 3 with swipeState 4 shows the delete text followed by " (3s)".
        if (!payloads.isEmpty() && payloads.get(0) != null) {
            holder.swipedText.setText(String.format(Locale.getDefault(), "%s (%ss)", swipedText(context), payloads.get(0)));
            return;
        }
        // Exactly one of the two layers is visible: the swipe result layer for any non-zero
        // swipeState, otherwise the normal content.
        holder.swipeResultContent.setVisibility(swipeState != 0 ? View.VISIBLE : View.GONE);
        holder.itemContent.setVisibility(swipeState != 0 ? View.GONE : View.VISIBLE);
        // Refreshed on every full bind, so the undo control runs the callback of whichever entry
        // is bound now, not one from an earlier bind.
        holder.swipeFinishCallback = swipeFinishCallback;
        if (swipeState != 0) {
            holder.swipedText.setText(swipedText(context));
            holder.swipedAction.setText(R.string.action_undo);
            // swipeState 4 selects the delete colour; every other non-zero state selects the
            // switch colour, matching swipedText.
            holder.swipeResultContent.setBackgroundColor(ContextCompat.getColor(context, swipeState == 4
                    ? R.color.swiped_text_delete_background_color : R.color.swiped_text_switch_background_color));
            return;
        }
        holder.itemView.setSelected(selected);
        // 0 is transparent, which clears the selected colour that a recycled holder may still
        // carry.
        holder.itemView.setBackgroundColor(selected ? ContextCompat.getColor(context, R.color.selected_background_color) : 0);
        // The plain text is used whenever highlight is null, either because no provider is set or
        // because build gave null.
        HighlightBuilder highlight = highlightProvider == null ? null
                : new HighlightBuilder(context, text, highlightProvider.getHighLightText()).build();
        if (highlight != null) {
            holder.text.setText(highlight.getSpannable());
        } else {
            holder.text.setText(text);
        }
        holder.count.setText(context.getString(R.string.search_count, count));
    }

    /**
     * The label depends only on whether swipeState is 4, so both the countdown path and the full
     * bind use the same wording.
     */
    private String swipedText(Context context) {
        return context.getString(swipeState == 4 ? R.string.swiped_text_delete : R.string.swiped_text_switch);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // Clearing the callback keeps a recycled holder from running the previous entry's
        // callback.
        holder.swipeFinishCallback = null;
        holder.text.setText(null);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View itemContent;
        final View swipeResultContent;
        final TextView text;
        final TextView count;
        final TextView swipedText;
        final TextView swipedAction;
        Runnable swipeFinishCallback;

        public ViewHolder(@NonNull View view) {
            super(view);
            itemContent = view.findViewById(R.id.item_content);
            swipeResultContent = view.findViewById(R.id.swipe_result_content);
            text = view.findViewById(R.id.tv_text);
            count = view.findViewById(R.id.tv_count);
            swipedText = view.findViewById(R.id.swiped_text);
            swipedAction = view.findViewById(R.id.swiped_action);
            // the undo control of a swiped row
            swipedAction.setOnClickListener(v -> {
                // Null after unbindView, so a tap between unbind and the next full bind does
                // nothing.
                if (swipeFinishCallback != null) {
                    swipeFinishCallback.run();
                }
            });
        }
    }

    // endregion
}
