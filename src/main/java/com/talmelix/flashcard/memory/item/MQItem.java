/*
 * A list row model for one deck's review statistics. The caller fills its public fields, and the
 * ViewHolder finds the radio button and four text views once. bindView copies the fields into
 * those views, while unbindView blanks them so a recycled row shows no earlier deck's values.
 * Identity for equals and hashCode is itemId alone. It stays RecyclerView.NO_ID until
 * withIdentifier sets it, so two items without an identifier compare equal.
 */
package com.talmelix.flashcard.memory.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.List;

import items.FastItem;

public final class MQItem implements FastItem<MQItem.ViewHolder> {
    public long itemId = RecyclerView.NO_ID;
    public boolean isSelected = false;

    public boolean isDeckEnabled;
    public String deckName;
    /**
     * MQFragment stores here the sum of both review_date_count and review_time_count for the deck.
     */
    public int totalReviewDateCount;
    public int averageReviewDateFactor;
    public int averageReviewTimeFactor;

    @Override
    public int getLayoutRes() {
        return R.layout.item_mq;
    }

    @Override
    public int getType() {
        // Every row uses the same single view type.
        return 0;
    }

    @Override
    public ViewHolder getViewHolder(@NonNull ViewGroup parent) {
        // Passing the parent with attach set to false applies the parent's layout params without
        // adding the view, which the RecyclerView does itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mq, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public long getIdentifier() {
        return itemId;
    }

    @Override
    public Object withIdentifier(long identifier) {
        itemId = identifier;
        return this;
    }

    @Override
    public Object withSetSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means only another MQItem can be equal. The cast to FastItem
        // then reads its identifier.
        if ((o == null) || (MQItem.class != o.getClass())) return false;

        return itemId == ((FastItem) o).getIdentifier();
    }

    @Override
    public int hashCode() {
        // Hashes the same itemId that equals compares, so equal items get equal hash codes.
        return ((Long) itemId).hashCode();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void attachToWindow(@NonNull ViewHolder holder) {
    }

    @Override
    public void unbindView(@NonNull ViewHolder holder) {
        // Unchecks and blanks every view before the holder is reused.
        ViewHolder.getDeckEnabledButton(holder).setChecked(false);
        ViewHolder.getDeckNameView(holder).setText(null);
        ViewHolder.getTotalReviewDateCountView(holder).setText(null);
        ViewHolder.getAverageReviewDateFactView(holder).setText(null);
        ViewHolder.getAverageReviewTimeFactView(holder).setText(null);
    }

    @Override
    public void bindView(@NonNull ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder.getDeckEnabledButton(holder).setChecked(isDeckEnabled);
        // Turns off all-caps so the deck name shows in its stored case.
        ViewHolder.getDeckNameView(holder).setAllCaps(false);
        ViewHolder.getDeckNameView(holder).setText(deckName);
        // Numbers go through String.valueOf, because setText with a bare int would be read as a
        // string resource id.
        ViewHolder.getTotalReviewDateCountView(holder).setText(String.valueOf(totalReviewDateCount));
        ViewHolder.getAverageReviewDateFactView(holder).setText(String.valueOf(averageReviewDateFactor));
        ViewHolder.getAverageReviewTimeFactView(holder).setText(String.valueOf(averageReviewTimeFactor));
    }

    @Override
    public void detachFromWindow(@NonNull ViewHolder holder) {
    }

    @Override
    public boolean failedToRecycle(@NonNull ViewHolder holder) {
        // Returning false lets the RecyclerView drop a holder it could not recycle.
        return false;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton mRadioButtonIsDeckEnable;
        private TextView mTextViewDeckName;
        private TextView mTextViewTotalReviewDateCount;
        private TextView mTextViewAverageReviewDateFact;
        private TextView mTextViewAverageReviewTimeFact;

        public ViewHolder(View view) {
            super(view);
            itemView.getContext();
            mRadioButtonIsDeckEnable = view.findViewById(R.id.rb_is_deck_enable);
            mTextViewDeckName = view.findViewById(R.id.tv_deck_name);
            mTextViewTotalReviewDateCount = view.findViewById(R.id.tv_total_review_date_count);
            mTextViewAverageReviewDateFact = view.findViewById(R.id.tv_average_review_date_fact);
            mTextViewAverageReviewTimeFact = view.findViewById(R.id.tv_average_review_time_fact);
        }

        /**
         * Static accessors give the item access to the holder's private views without making the
         * fields public.
         */
        public static RadioButton getDeckEnabledButton(ViewHolder holder) {
            return holder.mRadioButtonIsDeckEnable;
        }

        public static TextView getDeckNameView(ViewHolder holder) {
            return holder.mTextViewDeckName;
        }

        public static TextView getTotalReviewDateCountView(ViewHolder holder) {
            return holder.mTextViewTotalReviewDateCount;
        }

        public static TextView getAverageReviewDateFactView(ViewHolder holder) {
            return holder.mTextViewAverageReviewDateFact;
        }

        public static TextView getAverageReviewTimeFactView(ViewHolder holder) {
            return holder.mTextViewAverageReviewTimeFact;
        }
     }
}
