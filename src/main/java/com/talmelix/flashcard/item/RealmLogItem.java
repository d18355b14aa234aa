/*
 * Stores one review log as a Realm record and also serves as its FastAdapter row, inflating
 * item_log and filling a ViewHolder with the time, title, deck name, score and four review
 * numbers. bindView writes every field on each call and ignores payloads. unbindView clears the
 * same views, so a recycled holder starts empty. Equality and hashing go by the primary key id
 * through getLogId.
 */
package com.talmelix.flashcard.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import items.FastItem;

import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the deck item, this is not a SwipeableItem; swipeable here is a plain in-memory flag that
 * only drives isSelectable.
 */
public class RealmLogItem extends RealmObject implements FastItem<RealmLogItem.ViewHolder> {
    // region Attribute
    @PrimaryKey
    @RealmField("identifier")
    public long id;
    // 时间戳
    @RealmField("timestamp")
    public long logId;
    // 标题
    public String title;
    // 卡册名称
    public String deckName;
    // 本次成绩
    public int evaluation;
    /**
     * Stored and shown as plain integers; bindView prints each one with String.valueOf and does no
     * arithmetic on them.
     */
    public int reviewDateFact;
    public int reviewDateCount;
    public int reviewTimeFact;
    public int reviewTimeCount;
    /**
     * Not stored by Realm, so this flag and the two below exist only on the Java instance and
     * start from the constructor defaults.
     */
    @Ignore
    public boolean swipeable;

    // -----------
    @Ignore
    public boolean selected;

    @Ignore
    public boolean enabled;
    // endregion

    // region Constructor
    public RealmLogItem() {
        // The id starts at -1 until a real one is assigned, and the item starts enabled,
        // unselected and swipeable.
        setLogId(-1);
        this.enabled = true;
        this.selected = false;
        setSwipeable(true);
    }

    // endregion

    // region getter & setter
    public long getLogId() {
        // getLogId and setLogId use the primary key id, while getTimestamp and setTimestamp use
        // the field logId, which is stored in the column timestamp.
        return id;
    }

    public void setLogId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return logId;
    }

    public void setTimestamp(long logId) {
        this.logId = logId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeckName() {
        return deckName;
    }

    public void setDeckName(String deckName) {
        this.deckName = deckName;
    }

    public int getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    public int getReviewDateFact() {
        return reviewDateFact;
    }

    public void setReviewDateFact(int reviewDateFact) {
        this.reviewDateFact = reviewDateFact;
    }

    public int getReviewDateCount() {
        return reviewDateCount;
    }

    public void setReviewDateCount(int reviewDateCount) {
        this.reviewDateCount = reviewDateCount;
    }

    public int getReviewTimeFact() {
        return reviewTimeFact;
    }

    public void setReviewTimeFact(int reviewTimeFact) {
        this.reviewTimeFact = reviewTimeFact;
    }

    public int getReviewTimeCount() {
        return reviewTimeCount;
    }

    public void setReviewTimeCount(int reviewTimeCount) {
        this.reviewTimeCount = reviewTimeCount;
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public final boolean isSelectable() {
        return isSwipeable();
    }

    @Override
    public final int getType() {
        // Every log row reports type 0, so all of them share one view type and one layout.
        return 0;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final boolean isSelected() {
        return this.selected;
    }

    @Override
    public final Object withSetSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    // endregion

    @Override
    public final long getIdentifier() {
        return getLogId();
    }

    @Override
    public final Object withIdentifier(long timestamp) {
        // Sets the primary key id despite the parameter name, so getIdentifier, equals and
        // hashCode follow it.
        setLogId(timestamp);
        return this;
    }

    @Override
    public final int getLayoutRes() {
        // Return the layout to use
        return R.layout.item_log;
    }

    @Override
    public final ViewHolder getViewHolder(@NonNull ViewGroup parent) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
        return new ViewHolder(v);
    }

    @Override
    public final void attachToWindow(@NonNull ViewHolder holder) {
    }

    @Override
    public final void detachFromWindow(@NonNull ViewHolder holder) {
    }

    @Override
    public final boolean failedToRecycle(@NonNull ViewHolder holder) {
        return false;
    }

    @Override
    public final void bindView(@NonNull ViewHolder viewHolder, @NonNull List<Object> payloads) {
        // bind data
        //根据是否选中显示背景
        viewHolder.itemView.setSelected(this.selected);
        // Reads the timestamp as epoch milliseconds and shows month, day, hour and minute in the
        // default locale, without the year; a new SimpleDateFormat is built on each bind.
        ViewHolder.getTimestampView(viewHolder).setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(getTimestamp())));
        ViewHolder.getTitlePlusDatetimeView(viewHolder).setText(getTitle());
        ViewHolder.getDeckNameView(viewHolder).setText(getDeckName());
        // The numbers go through String.valueOf because setText with an int would be read as a
        // string resource id.
        ViewHolder.getEvaluationView(viewHolder).setText(String.valueOf(getEvaluation()));

        ViewHolder.getReviewDateCountView(viewHolder).setText(String.valueOf(getReviewDateCount()));
        ViewHolder.getReviewDateFactView(viewHolder).setText(String.valueOf(getReviewDateFact()));

        ViewHolder.getReviewTimeCountView(viewHolder).setText(String.valueOf(getReviewTimeCount()));
        ViewHolder.getReviewTimeFactView(viewHolder).setText(String.valueOf(getReviewTimeFact()));
    }

    @Override
    public final void unbindView(@NonNull ViewHolder viewHolder) {
        // Clears every text that bindView sets; the selected state is left for the next bind to
        // set.
        ViewHolder.getTimestampView(viewHolder).setText(null);
        ViewHolder.getTitlePlusDatetimeView(viewHolder).setText(null);
        ViewHolder.getDeckNameView(viewHolder).setText(null);
        ViewHolder.getEvaluationView(viewHolder).setText(null);
        ViewHolder.getReviewDateFactView(viewHolder).setText(null);
        ViewHolder.getReviewDateCountView(viewHolder).setText(null);
        ViewHolder.getReviewTimeFactView(viewHolder).setText(null);
        ViewHolder.getReviewTimeCountView(viewHolder).setText(null);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Both objects must pass RealmObject.isValid before ids are compared; otherwise they are
        // unequal even with the same id. hashCode uses id only.
        if (!RealmObject.isValid(this) || !(o instanceof RealmLogItem)) return false;
        RealmLogItem that = (RealmLogItem) o;
        if (!RealmObject.isValid(that)) return false;
        return this.getLogId() == that.getLogId();
    }

    @Override
    public final int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, so the default id of -1 hashes to 0.
        return Long.valueOf(getLogId()).hashCode();
    }

    // region View Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextViewTimestamp;
        private final TextView mTextViewTitlePlusDatetime;
        private final TextView mTextViewDeckName;
        private final TextView mTextViewEvaluation;
        private final TextView mTextViewReviewDateCount;
        private final TextView mTextViewReviewDateFact;
        private final TextView mTextViewReviewTimeCount;
        private final TextView mTextViewReviewTimeFact;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.getContext();

            // Each text view is looked up once here, so bindView and unbindView reach them through
            // the static getters without searching again.
            mTextViewTimestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
            mTextViewTitlePlusDatetime = (TextView) itemView.findViewById(R.id.tv_title_plus_datetime);
            mTextViewDeckName = (TextView) itemView.findViewById(R.id.tv_deck_name);
            mTextViewEvaluation = (TextView) itemView.findViewById(R.id.tv_evaluation);

            mTextViewReviewDateFact = itemView.findViewById(R.id.tv_review_date_fact);
            mTextViewReviewDateCount = itemView.findViewById(R.id.tv_review_date_count);

            mTextViewReviewTimeFact = itemView.findViewById(R.id.tv_review_time_fact);
            mTextViewReviewTimeCount = itemView.findViewById(R.id.tv_review_time_count);
        }

        public static TextView getTimestampView(ViewHolder viewHolder) {
            return viewHolder.mTextViewTimestamp;
        }

        public static TextView getTitlePlusDatetimeView(ViewHolder viewHolder) {
            return viewHolder.mTextViewTitlePlusDatetime;
        }

        public static TextView getDeckNameView(ViewHolder viewHolder) {
            return viewHolder.mTextViewDeckName;
        }

        public static TextView getEvaluationView(ViewHolder viewHolder) {
            return viewHolder.mTextViewEvaluation;
        }

        public static TextView getReviewDateCountView(ViewHolder viewHolder) {
            return viewHolder.mTextViewReviewDateCount;
        }

        public static TextView getReviewDateFactView(ViewHolder viewHolder) {
            return viewHolder.mTextViewReviewDateFact;
        }

        public static TextView getReviewTimeCountView(ViewHolder viewHolder) {
            return viewHolder.mTextViewReviewTimeCount;
        }

        public static TextView getReviewTimeFactView(ViewHolder viewHolder) {
            return viewHolder.mTextViewReviewTimeFact;
        }
    }
    // endregion
}
