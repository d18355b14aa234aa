/*
 * List item for one store card that holds the card's fields and binds them to a two-sided card
 * view. A full bind, with an empty payload list, decodes the front and back rich editor JSON into
 * styled text and resolves file URIs in their spans. It also sets the rating, colours both card
 * outlines by importance and formats the optional date. A bind with any payload instead starts a
 * 3D flip between the front and back views, using animations kept in the holder's FlipHolder.
 * ViewHolder caches the child views and exposes them through static accessors.
 */
package com.talmelix.flashcard.store.item;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.brainbook.android.richeditortoolbar.helper.FileProviderAuthority;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

import com.google.android.material.card.MaterialCardView;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import animation.Rotate3dAnimation;

import items.FastItem;

import span.LinkTouchMovementMethod;

import app.concurrent.FlipInListener;
import app.concurrent.FlipOutListener;
import app.concurrent.FlipHolder;

public final class StoreCardItem implements FastItem<RecyclerView.ViewHolder> {

    /**
     * Stays -1 until an identifier is assigned; equality and hashing use only this value.
     */
    public long itemId = -1L;
    public String title;
    public String frontText;
    public String backText;
    /**
     * Values of 1 or more pick an outline colour step and 0 or less uses the disabled colour;
     * defaults to 3.
     */
    public int importance = 3;
    /**
     * Index into the datetime pattern arrays; 0 shows no date, and values outside 1 to the array
     * length minus one also leave the date empty.
     */
    public int dateFormat;
    /**
     * Epoch milliseconds that bindView formats.
     */
    public long dateMillis;
    public boolean selected = false;
    /**
     * When false the date is formatted in UTC instead of the device time zone.
     */
    public boolean useDefaultTimeZone = true;

    @Override
    public final int getType() {
        // Every StoreCardItem reports the same view type, 0.
        return 0;
    }

    @Override
    public final boolean isSelected() {
        return this.selected;
    }

    @Override
    public final long getIdentifier() {
        return this.itemId;
    }

    @Override
    public final Object withIdentifier(long identifier) {
        this.itemId = identifier;
        return this;
    }

    @Override
    public final Object withSetSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_store_card;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup view) {
        // Inflated without attaching, as RecyclerView attaches the holder's view itself.
        View item_view = LayoutInflater.from(view.getContext()).inflate(R.layout.item_store_card, view, false);
        return new StoreCardItem.ViewHolder(item_view);
    }

    @Override
    public final boolean failedToRecycle(@NonNull RecyclerView.ViewHolder holder) {
        StoreCardItem.ViewHolder viewHolder = (StoreCardItem.ViewHolder) holder;
        return false;
    }

    @Override
    public final void attachToWindow(@NonNull RecyclerView.ViewHolder holder) {
        StoreCardItem.ViewHolder viewHolder = (StoreCardItem.ViewHolder) holder;
    }

    @Override
    public final void detachFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        StoreCardItem.ViewHolder viewHolder = (StoreCardItem.ViewHolder) holder;
    }

    @Override
    public final void unbindView(@NonNull RecyclerView.ViewHolder holder) {
        StoreCardItem.ViewHolder viewHolder = (StoreCardItem.ViewHolder) holder;
        // Clears each view so a recycled holder shows no previous card's rating, date, title or
        // text.
        if (StoreCardItem.ViewHolder.getRatingBar(viewHolder) != null) { StoreCardItem.ViewHolder.getRatingBar(viewHolder).setRating(0.0F); }
        if (StoreCardItem.ViewHolder.getDatetimeView(viewHolder) != null) { StoreCardItem.ViewHolder.getDatetimeView(viewHolder).setText(null); }
        if (StoreCardItem.ViewHolder.getTitleView(viewHolder) != null) { StoreCardItem.ViewHolder.getTitleView(viewHolder).setText(null); }
        if (StoreCardItem.ViewHolder.getFrontTextView(viewHolder) != null) { StoreCardItem.ViewHolder.getFrontTextView(viewHolder).setText(null); }
        if (StoreCardItem.ViewHolder.getBackTextView(viewHolder) != null) { StoreCardItem.ViewHolder.getBackTextView(viewHolder).setText(null); }
    }

    @Override
    public final void bindView(@NonNull RecyclerView.ViewHolder holder, @NonNull List list) {
        StoreCardItem.ViewHolder viewHolder = (StoreCardItem.ViewHolder) holder;

        // A non-empty payload list means a partial rebind, like the one the fragment requests on
        // click; the card is flipped and its content is left as is.
        if ((list.size() > 0)) {
            final FlipHolder mFlipAnimationHelper = StoreCardItem.ViewHolder.getFlipAnimationHelper(viewHolder);
            // Setup FlipAnimationHelper
            mFlipAnimationHelper.pivotX = mFlipAnimationHelper.frontView.getWidth() / 2;
            // The pivot is the centre of the front view, e.g. a 400 by 300 view pivots at (200,
            // 150).
            mFlipAnimationHelper.pivotY = mFlipAnimationHelper.frontView.getHeight() / 2;
            // The animations are built once per holder and then reused, so they keep the pivot
            // measured on the first flip.
            if (mFlipAnimationHelper.frontAnimation == null) {
                float depth = 800;
                int duration = 600;
                // front animation: rotate from 0 to 90 degrees
                mFlipAnimationHelper.frontAnimation = new Rotate3dAnimation(0f, 90f,
                        mFlipAnimationHelper.pivotX, mFlipAnimationHelper.pivotY, depth, true);
                // Both animations last 600 ms, accelerate, and keep their final frame, so the view
                // stays turned edge-on when one ends.
                mFlipAnimationHelper.frontAnimation.setDuration(duration);
                mFlipAnimationHelper.frontAnimation.setFillAfter(true);
                mFlipAnimationHelper.frontAnimation.setInterpolator(new AccelerateInterpolator());
                mFlipAnimationHelper.frontAnimation.setAnimationListener(new FlipInListener(mFlipAnimationHelper));
                // back animation: rotate from 360 to 270 degrees
                mFlipAnimationHelper.backAnimation = new Rotate3dAnimation(360f, 270f,
                        mFlipAnimationHelper.pivotX, mFlipAnimationHelper.pivotY, depth, true);
                mFlipAnimationHelper.backAnimation.setDuration(duration);
                mFlipAnimationHelper.backAnimation.setFillAfter(true);
                mFlipAnimationHelper.backAnimation.setInterpolator(new AccelerateInterpolator());
                mFlipAnimationHelper.backAnimation.setAnimationListener(new FlipOutListener(mFlipAnimationHelper));
            }
            // start only when no flip animation is running
            if (((!mFlipAnimationHelper.frontAnimation.hasStarted()) || (mFlipAnimationHelper.frontAnimation.hasEnded()))
                    && ((!mFlipAnimationHelper.backAnimation.hasStarted()) || (mFlipAnimationHelper.backAnimation.hasEnded()))) {
                // update flipped flag
                mFlipAnimationHelper.flipped = !mFlipAnimationHelper.flipped;

                // The guard above lets a flip start only when neither animation is running, so
                // taps during a flip are ignored. One tap sets flipped to true and plays the front
                // animation (0 to 90 degrees); the next sets it false and plays the back animation
                // (360 to 270 degrees); both run on the front view.
                mFlipAnimationHelper.frontView.startAnimation(mFlipAnimationHelper.flipped ? mFlipAnimationHelper.frontAnimation : mFlipAnimationHelper.backAnimation);
            }
        } else {
            // Full bind: the JSON strings were built from the card's HTML by
            // StoreCardListCallback.
            Context context = viewHolder.itemView.getContext();

            Editable _front = (Editable) RichEditorJsonHelper.fromJson(this.frontText);
            Editable _back = (Editable) RichEditorJsonHelper.fromJson(this.backText);

            StoreCardItem.ViewHolder.getFrontTextView(viewHolder).setText(_front);
            StoreCardItem.ViewHolder.getBackTextView(viewHolder).setText(_back);
            StoreCardItem.ViewHolder.setTextWithSpans(viewHolder, context, StoreCardItem.ViewHolder.getFrontTextView(viewHolder));
            StoreCardItem.ViewHolder.setTextWithSpans(viewHolder, context, StoreCardItem.ViewHolder.getBackTextView(viewHolder));

            // Importance is used directly as the rating, so an importance of 4 gives a rating of 4
            // and the importance_4 outline.
            StoreCardItem.ViewHolder.getRatingBar(viewHolder).setRating(this.importance);
            int color;
            // Thresholds are checked from the top down, so 7 still maps to importance_5 and -2 to
            // the disabled colour.
            if (this.importance >= 5) {
                color = R.color.importance_5;
            } else if (this.importance >= 4) {
                color = R.color.importance_4;
            } else if (this.importance >= 3) {
                color = R.color.importance_3;
            } else if (this.importance >= 2) {
                color = R.color.importance_2;
            } else if (this.importance >= 1) {
                color = R.color.importance_1;
            } else {
                color = R.color.material_on_surface_disabled;
            }
            ((MaterialCardView) StoreCardItem.ViewHolder.getFrontContentView(viewHolder)).setStrokeColor(ContextCompat.getColor(context, color));
            ((MaterialCardView) StoreCardItem.ViewHolder.getBackContentView(viewHolder)).setStrokeColor(ContextCompat.getColor(context, color));

            // 时间显示
            String dateFormatString = null;
            // With dateFormat 0, dateFormatString stays null and the date view is cleared.
            if (this.dateFormat != 0) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(this.dateMillis);
                // The range check uses the length of datetime_pattern. The pattern comes from
                // datetime_pattern_g when the date is BC or its year is below 1000, otherwise from
                // datetime_pattern; e.g. dateFormat 2 on a year-2020 date uses
                // datetime_pattern[2].
                if ((this.dateFormat > 0) && (this.dateFormat < context.getResources().getStringArray(R.array.datetime_pattern).length)) {
                    String pattern = context.getResources().getStringArray(
                            ((calendar.get(Calendar.ERA) == GregorianCalendar.BC)
                                    || (calendar.get(Calendar.YEAR) < 1000))
                                    ? R.array.datetime_pattern_g
                                    : R.array.datetime_pattern)[this.dateFormat];
                    if (pattern != null) {
                        // 当前语言下的时间文本
                        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
                        // With useDefaultTimeZone false, a dateMillis of 0 is formatted as
                        // midnight on 1 January 1970 in UTC.
                        formatter.setTimeZone(this.useDefaultTimeZone ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
                        dateFormatString = formatter.format(this.dateMillis);
                    }
                }
            }
            // Set even when null, so a date from an earlier bind is cleared.
            StoreCardItem.ViewHolder.getDatetimeView(viewHolder).setText(dateFormatString);
            StoreCardItem.ViewHolder.getTitleView(viewHolder).setText(this.title);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StoreCardItem)) {
            return false;
        } else {
            StoreCardItem item = (StoreCardItem) other;
            // Only itemId is compared, so two items with the same id are equal even if their text
            // differs, and items still at -1 all equal each other.
            return this.itemId == item.itemId;
        }
    }

    @Override
    public final int hashCode() {
        // Matches equals, which also uses only itemId.
        return Long.valueOf(this.itemId).hashCode();
    }

    /**
     * Holds the card's front and back content views and their children, looked up once when the
     * holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View mViewItemContentFront;
        private final View mViewItemContentBack;
        private final RatingBar mRatingBar;
        private final TextView mTextViewDatetime;
        private final TextView mTextViewTitle;
        private final TextView mTextViewFront;
        private final TextView mTextViewBack;

        private final FlipHolder flipAnimationHelper;

        public ViewHolder(View view) {
            super(view);
            itemView.getContext();

            mViewItemContentFront = view.findViewById(R.id.item_content_front);
            mViewItemContentBack = view.findViewById(R.id.item_content_back);
            // Rating, date, title and front text are looked up inside the front content view, and
            // the back text inside the back content view.
            mRatingBar = mViewItemContentFront.findViewById(R.id.rb_importance);
            mTextViewDatetime = mViewItemContentFront.findViewById(R.id.tv_datetime);
            mTextViewTitle = mViewItemContentFront.findViewById(R.id.tv_title);
            mTextViewFront = mViewItemContentFront.findViewById(R.id.tv_front);
            mTextViewBack = mViewItemContentBack.findViewById(R.id.tv_back);

            // link movement method without focus and click handling
            mTextViewFront.setMovementMethod(LinkTouchMovementMethod.getInstance());
            mTextViewFront.setFocusable(false);
            mTextViewFront.setClickable(false);
            mTextViewFront.setLongClickable(false);

            // Setting a movement method makes TextView keep its text as a Spannable, which the
            // cast in postSetText relies on.
            mTextViewBack.setMovementMethod(LinkTouchMovementMethod.getInstance());
            mTextViewBack.setFocusable(false);
            mTextViewBack.setClickable(false);
            mTextViewBack.setLongClickable(false);

            // There is one FlipHolder per holder, so the flip state and animations stay with this
            // view holder across rebinds for different items.
            flipAnimationHelper = new FlipHolder(itemView, mViewItemContentFront, mViewItemContentBack);
        }

        /**
         * The static accessors let the item's bind and unbind code reach the private views.
         */
        public static FlipHolder getFlipAnimationHelper(ViewHolder view) {
            return view.flipAnimationHelper;
        }

        public static RatingBar getRatingBar(ViewHolder view) {
            return view.mRatingBar;
        }

        public static TextView getBackTextView(ViewHolder view) {
            return view.mTextViewBack;
        }

        public static TextView getDatetimeView(ViewHolder view) {
            return view.mTextViewDatetime;
        }

        public static TextView getFrontTextView(ViewHolder view) {
            return view.mTextViewFront;
        }

        public static TextView getTitleView(ViewHolder view) {
            return view.mTextViewTitle;
        }

        public static View getBackContentView(ViewHolder view) {
            return view.mViewItemContentBack;
        }

        public static View getFrontContentView(ViewHolder view) {
            return view.mViewItemContentFront;
        }

        /**
         * Must run after setText, because the spans resolved are those of the view's current text.
         */
        public static void setTextWithSpans(ViewHolder viewHolder, Context context, TextView textView) {
            viewHolder.postSetText(context, textView);
        }

        /**
         * Processes the spans of the text already set on the view, using the app's share file authority.
         */
        private void postSetText(Context context, @NonNull final TextView view) {
            // The authority is the package name plus .file.path.share, e.g. a.b becomes
            // a.b.file.path.share.
            RichEditorJsonHelper.resolveFileUris(context, (Spannable) view.getText(), new FileProviderAuthority(context.getPackageName() + ".file.path.share"));
        }

    }

}
