/*
 * Stores a flashcard through Realm and also serves as a FastAdapter list row. Fields without
 * @Ignore are persisted; the @Ignore fields hold per-row UI state such as selection and swipe.
 * getViewHolder inflates item_card, and the nested ViewHolder looks up its views once. bindView
 * then either fills every view from the card or, when a payload is passed, only rewrites the swipe
 * countdown text, and unbindView clears the views for reuse. A swipe is recorded through
 * setSwipeState and setSwipeFinishCallback and is shown on the next full bind; the two click hooks
 * open the review or detail screen, and matchesQuery filters cards by a case-insensitive substring
 * search.
 */
package com.talmelix.flashcard.item;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import cc.brainbook.android.richeditortoolbar.span.block.CustomImageSpan;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.talmelix.flashcard.activity.CardDetailActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.mikepenz.fastadapter.FastAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import swipe.SwipeableItem;

import textutil.EditableUtils;

import reminder.notify.ReminderNotifier;
import reminder.notify.ReviewScheduler;

import items.FastItem;

import hook.ItemClickHook;

import app.util.HighlightBuilder;

/**
 * A Realm model that is also shown as an item in a RecyclerView.
 */
public class RealmCardItem extends RealmObject implements FastItem<RealmCardItem.ViewHolder>, SwipeableItem {
    // --- model fields ---
    @PrimaryKey
    public long identifier;

    /**
     * Plain text, compared in lower case by matchesQuery and shown in the title view, optionally
     * with highlighted matches.
     */
    public String title;
    /**
     * Rich-text JSON that RichEditorJsonHelper.toSpannable turns into an Editable before searching
     * or display; the first CustomImageSpan in it becomes the row thumbnail.
     */
    @RealmField("front")
    public String frontText;
    /**
     * Rich-text JSON like frontText; this row only searches it and never displays it.
     */
    @RealmField("back")
    public String backText;
    public String note;
    // comma-separated, lower case
    public String tags;
    /**
     * Index into the datetime_pattern string arrays used by formatDatetime: 0 shows no date, and
     * an index at or past the array length also gives no text.
     */
    @RealmField("datetime_length")
    public int datePatternIndex;
    /**
     * Milliseconds since the epoch, formatted either in the default time zone or in UTC, depending
     * on localTime.
     */
    @RealmField("datetime")
    public long timestamp;
    /**
     * True formats timestamp in the device's default time zone, false in UTC; the constructor sets
     * it to true.
     */
    @RealmField("is_zoned")
    public boolean localTime;
    /**
     * Star rating, 3 by default; when reviewDateDegree is nonzero it also picks the card stroke
     * color, from importance_5 for 5 or more down to importance_1 for 1, with the disabled color
     * below 1.
     */
    public int importance;

    // review state: the day schedule (day index, count, factor in percent, degree) and the
    // same-day schedule (ms of the day, count, factor, degree)
    @RealmField("review_date_factor")
    public int reviewDateFactor;
    @RealmField("review_date_count")
    public int reviewDateCount;
    @RealmField("review_date")
    public int reviewDate;
    @RealmField("review_time")
    public int reviewTime;
    /**
     * At 0 the row hides the remember progress bar and uses the neutral stroke color; above 0 it
     * shows the bar and colors the stroke by importance.
     */
    @RealmField("review_date_degree")
    public int reviewDateDegree;
    @RealmField("review_time_count")
    public int reviewTimeCount;
    @RealmField("review_time_factor")
    public int reviewTimeFactor;
    @RealmField("review_time_degree")
    public int reviewTimeDegree;

    /**
     * The constructor gives each new object an empty RealmList, so a freshly created card starts
     * with an empty list rather than null.
     */
    public RealmList<RealmCardItem> relates;
    /**
     * May be null; the deck view then shows empty text and matchesQuery skips the author check.
     */
    public RealmDeckItem deck;

    // --- other FastItem fields ---
    @Ignore
    public boolean enabled;
    /**
     * Copied onto itemView.setSelected on each full bind; the ViewHolder's state background
     * depends on that flag.
     */
    @Ignore
    public boolean selected;
    @Ignore
    public boolean draggable;
    /**
     * Defaults to true, so every new card can be swiped until withIsSwipeable(false) is called.
     */
    @Ignore
    public boolean swipeable = true;

    /**
     * One-shot flag: a full bind with a nonzero swipeDirection installs the swipe action and then
     * clears it.
     */
    @Ignore
    public boolean swiped;
    /**
     * 0 means not swiped and shows the normal content; ItemTouchHelper.LEFT shows the delete text
     * and color; any other nonzero value shows the switch text and color.
     */
    @Ignore
    public int swipeDirection;
    /**
     * Set through setSwipeFinishCallback and passed to the holder on each full bind.
     */
    @Ignore
    public Runnable swipedAction;

    /**
     * When set, each full bind colors every case-insensitive, literal occurrence of the provider's
     * text in the title.
     */
    @Ignore
    public HighlightTextProvider highlightProvider;

    // the index of the item adapter that lists the card
    public int type;

    /**
     * Attached to the review button through onBind. A click starts the review screen for this
     * card, unless the card still has the -1 identifier that the constructor assigns.
     */
    public static final class StudyClickListener extends ItemClickHook {
        @Override
        public void onClick(@NonNull View v, int position, @NonNull FastAdapter fastAdapter, @NonNull FastItem item) {
            RealmCardItem cardItem = (RealmCardItem) item;
            if (cardItem.getIdentifier() != -1L) {
                ReminderNotifier.startReviewActivity(v.getContext(), cardItem.getIdentifier(), 0L, false);
            }
        }

        /**
         * Returns the review button for this class's holders and null for holders of any other
         * item type, so the hook attaches only to card rows.
         */
        @Nullable
        @Override
        public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof ViewHolder) {
                return ((ViewHolder) viewHolder).getReviewButton();
            }

            return null;
        }
    }

    /**
     * Attached to the detail button. A click opens CardDetailActivity, passing the identifier
     * under "key_item_id", with the same -1 guard as the review hook.
     */
    public static final class DetailClickListener extends ItemClickHook {
        @Override
        public void onClick(@NonNull View v, int position, @NonNull FastAdapter fastAdapter, @NonNull FastItem item) {
            RealmCardItem cardItem = (RealmCardItem) item;
            if (cardItem.getIdentifier() != -1L) {
                Intent intent = new Intent(v.getContext(), CardDetailActivity.class);
                intent.putExtra("key_item_id", cardItem.getIdentifier());
                v.getContext().startActivity(intent);
            }
        }

        @Nullable
        @Override
        public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof ViewHolder) {
                return ((ViewHolder) viewHolder).getDetailButton();
            }

            return null;
        }
    }

    /**
     * Sets the defaults: importance 3, local-time formatting, zeroed review counters and an empty
     * relates list. The identifier -1 marks a card without a key, and both click hooks check for
     * it before acting.
     */
    public RealmCardItem() {
        setImportance(3); // importance
        setLocalTime(true); // local time
        setReviewDateDegree(0); // review date degree
        setReviewDateCount(0); // review date count
        setReviewTime(0); // review time
        setReviewTimeCount(0); // review time count
        setRelates(new RealmList<>()); // related cards

        setIdentifier(-1L); // id
        enabled = true;
        selected = false;
        draggable = true;

        setType(0); // view type
    }

    /**
     * A null or empty query matches every card. Otherwise the query is lowercased and checked, in
     * order, against the title, front, back, note and deck author, returning true at the first
     * hit. For example, the query "Cell" matches the title "Cell biology" because both sides
     * become "cell".
     */
    public boolean matchesQuery(CharSequence query) {
        if (query == null || query.length() == 0) {
            return true;
        }

        // Only the query is lowercased here; each field is lowercased at comparison time, which
        // makes the whole match case-insensitive.
        query = query.toString().toLowerCase();

        if (!TextUtils.isEmpty(getTitle()) && getTitle().toLowerCase().contains(query)) {
            return true;
        }

        if (!TextUtils.isEmpty(getFrontText())) {
            // The cast to Editable is needed because EditableUtils.replaceSpecialChars changes the
            // text in place, swapping special characters for spaces before the plain string is
            // searched.
            Editable frontText = (Editable) RichEditorJsonHelper.toSpannable(getFrontText());
            EditableUtils.replaceSpecialChars(frontText, " ");
            if (frontText.toString().toLowerCase().contains(query)) {
                return true;
            }
        }

        if (!TextUtils.isEmpty(getBackText())) {
            Editable backText = (Editable) RichEditorJsonHelper.toSpannable(getBackText());
            EditableUtils.replaceSpecialChars(backText, " ");
            if (backText.toString().toLowerCase().contains(query)) {
                return true;
            }
        }

        if (!TextUtils.isEmpty(getNote()) && getNote().toLowerCase().contains(query)) {
            return true;
        }

        // The author is read from the linked deck, so a card without a deck can only match through
        // its own fields.
        if (getDeck() != null && !TextUtils.isEmpty(getDeck().getAuthor()) && getDeck().getAuthor().toLowerCase().contains(query)) {
            return true;
        }

        return false;
    }

    @Override
    public RealmCardItem withSetSelected(boolean selectable) {
        selected = selectable;
        return this;
    }

    @Override
    public RealmCardItem withIdentifier(long identifier) {
        setIdentifier(identifier);
        return this;
    }

    /**
     * Sets the one-shot swiped flag that the next full bind reads.
     */
    public RealmCardItem withSwiped(boolean swiped) {
        this.swiped = swiped;
        return this;
    }

    @Override
    public void setSwipeState(int swipeState) {
        this.swipeDirection = swipeState;
    }

    @Override
    public void setSwipeFinishCallback(Runnable swipedAction) {
        this.swipedAction = swipedAction;
    }

    @Override
    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    public RealmCardItem withIsSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSwiped() {
        return swiped;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getSwipeState() {
        return swipeDirection;
    }

    public boolean isDraggable() {
        return draggable;
    }

    @NonNull
    @Override
    public ViewHolder getViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void bindView(@NonNull ViewHolder viewHolder, @NonNull List<Object> payloads) {
        // Non-empty payloads mean a partial refresh: only the swiped label is rewritten as
        // "<swiped text> (<first payload>s)". For example, swiped text "X" with payload 3 gives "X
        // (3s)". The swiped text comes from the last full bind.
        if (payloads.size() > 0) {
            if (viewHolder.getSwipedView() != null) {
                viewHolder.getSwipedView().setText(String.format("%s (%ss)", viewHolder.getSwipedText(), payloads.get(0)));
            }
        } else {
            Context context = viewHolder.itemView.getContext();

            // Exactly one of the two panels is visible: the swipe result panel when swipeDirection
            // is nonzero, the normal content otherwise.
            if (viewHolder.getSwipeResultContent() != null) {
                viewHolder.getSwipeResultContent().setVisibility(swipeDirection != 0 ? View.VISIBLE : View.GONE);
            }
            if (viewHolder.getItemContent() != null) {
                viewHolder.getItemContent().setVisibility(swipeDirection == 0 ? View.VISIBLE : View.GONE);
            }

            // A row flagged swiped but with direction 0 still gets the swipe runnable installed,
            // without the swipe texts or colors.
            if (swiped || swipeDirection != 0) {
                if (swipeDirection != 0) {
                    String undoText = context.getString(R.string.action_undo);
                    // LEFT selects the delete wording; every other nonzero direction selects the
                    // switch wording. The text is stored on the holder so that payload binds can
                    // reuse it.
                    viewHolder.setSwipedText(context.getString(swipeDirection == ItemTouchHelper.LEFT ? R.string.swiped_text_delete : R.string.swiped_text_switch));
                    if (viewHolder.getSwipeResultContent() != null) {
                        viewHolder.getSwipeResultContent().setBackgroundColor(ContextCompat.getColor(context,
                                swipeDirection == ItemTouchHelper.LEFT ? R.color.swiped_text_delete_background_color : R.color.swiped_text_switch_background_color));
                    }
                    if (viewHolder.getSwipedActionView() != null) {
                        viewHolder.getSwipedActionView().setText(undoText != null ? undoText : "");
                    }
                    if (viewHolder.getSwipedView() != null) {
                        viewHolder.getSwipedView().setText(viewHolder.getSwipedText() != null ? viewHolder.getSwipedText() : "");
                    }
                }

                // Installing the runnable on the holder is what lets a tap on the swipe action
                // view call back into the item's owner.
                viewHolder.setSwipedActionRunnable(swipedAction);
                // Clearing the flag only after a directional bind makes it apply to a single bind.
                if (swipeDirection != 0) {
                    swiped = false;
                }
            }

            // Card content is filled only for unswiped rows; while swiped, the content panel stays
            // hidden and is not refreshed.
            if (swipeDirection == 0) {
                viewHolder.itemView.setSelected(selected);

                // Parsed once and used both for the thumbnail search and for the displayed front
                // text.
                Editable frontText = (Editable) RichEditorJsonHelper.toSpannable(getFrontText());
                boolean emptyFrontText = TextUtils.isEmpty(frontText);
                // The first image of the front text is used as the thumbnail
                CustomImageSpan customImageSpan = null;
                if (!emptyFrontText) {
                    // nextSpanTransition jumps from one CustomImageSpan boundary to the next, so
                    // the loop visits span ranges instead of single characters and stops at the
                    // first range that holds an image. With text "ab", an image, then "c", it
                    // stops at the image's range.
                    int end = frontText.length();
                    int next;
                    for (int i = 0; i < end; i = next) {
                        next = frontText.nextSpanTransition(i, end, CustomImageSpan.class);
                        CustomImageSpan[] spans = frontText.getSpans(i, next, CustomImageSpan.class);
                        if (spans != null && spans.length > 0) {
                            customImageSpan = spans[0];
                            break;
                        }
                    }
                }
                // Cancelling any pending Glide request on the recycled ImageView first keeps an
                // earlier card's image from landing on this row.
                Glide.with(context).clear(viewHolder.getThumbnail());
                if (customImageSpan == null) {
                    viewHolder.getThumbnail().setImageDrawable(null);
                } else {
                    // Loads the span's source with DiskCacheStrategy.ALL, so both the original and
                    // the resized image are cached on disk.
                    Glide.with(context).load(customImageSpan.getSource()).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.getThumbnail());
                }
                // The replacement runs after the thumbnail search and before the text is shown.
                EditableUtils.replaceSpecialChars(frontText, " ");
                viewHolder.getFrontView().setText(frontText);
                // Must follow setText, because it reads textView.getText() back as a Spannable and
                // resolves file URIs inside it.
                viewHolder.applyPostSetText(context, viewHolder.getFrontView());

                if (highlightProvider != null) {
                    String highLightText = highlightProvider.getHighLightText();
                    String title = getTitle();
                    HighlightBuilder highlighter = new HighlightBuilder(context, title, highLightText);
                    // When the title or the highlight text is empty, the builder is dropped and
                    // the plain title is shown.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(highlighter.pattern)) {
                        highlighter.spannable = new SpannableStringBuilder(highlighter.text);
                        // Case-insensitive, literal match of the highlight text
                        Matcher matcher = Pattern.compile(Pattern.quote(highlighter.pattern), Pattern.CASE_INSENSITIVE).matcher(highlighter.spannable);
                        // highlightColor first holds a color resource id and is replaced here by
                        // the resolved color value, so this runs once per builder, before any span
                        // is added.
                        highlighter.highlightColor = highlighter.context.getResources().getColor(highlighter.highlightColor);
                        // Each match gets its own span. For example, pattern "an" in "Banana"
                        // colors characters 1–3 and 3–5.
                        while (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            highlighter.spannable.setSpan(new ForegroundColorSpan(highlighter.highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        highlighter = null;
                    }
                    CharSequence titleText = null;
                    if (highlighter != null) {
                        if (highlighter.spannable != null) {
                            titleText = highlighter.spannable;
                        }
                    } else {
                        titleText = getTitle();
                    }
                    viewHolder.getTitleView().setText(titleText);
                } else {
                    viewHolder.getTitleView().setText(getTitle());
                }

                // The importance value is passed straight to the RatingBar as the star rating.
                viewHolder.getRatingBar().setRating(getImportance());
                // formatDatetime may return null, which leaves the date view empty.
                viewHolder.getDatetimeView().setText(formatDatetime(context));
                viewHolder.getDeckView().setText(getDeck() != null ? getDeck().getDeckName() : "");
                // INVISIBLE rather than GONE, so the layout keeps the same space whether or not
                // the bar shows.
                viewHolder.getProgressBar().setVisibility(getReviewDateDegree() > 0 ? View.VISIBLE : View.INVISIBLE);
                if (getReviewDateDegree() > 0) {
                    // The scheduler's value is floored and clamped to 0–100 for the bar. For
                    // example, 137.4 becomes 137 and then 100, and -2.5 becomes -3 and then 0.
                    int rememberDegree = (int) Math.floor(ReviewScheduler.computeIntervalForNow(this));
                    viewHolder.getProgressBar().setProgress(rememberDegree >= 0 ? Math.min(rememberDegree, 100) : 0);
                }
                if (viewHolder.getItemContent() != null) {
                    // A degree of 0 always gives the neutral stroke. Otherwise importance picks
                    // the color from the highest threshold it reaches; for example, importance 4
                    // with degree 2 gives importance_4.
                    int importanceColorId = getReviewDateDegree() == 0 ? R.color.material_on_surface_stroke
                            : (getImportance() >= 5) ? R.color.importance_5
                            : (getImportance() >= 4) ? R.color.importance_4
                            : (getImportance() >= 3) ? R.color.importance_3
                            : (getImportance() >= 2) ? R.color.importance_2
                            : (getImportance() >= 1) ? R.color.importance_1 : R.color.material_on_surface_disabled;
                    ((MaterialCardView) viewHolder.getItemContent()).setStrokeColor(ContextCompat.getColor(context, importanceColorId));
                }
            }
        }
    }

    @Override
    public void attachToWindow(@NonNull ViewHolder holder) {
    }

    @Override
    public void detachFromWindow(@NonNull ViewHolder holder) {
    }

    @Override
    public boolean failedToRecycle(@NonNull ViewHolder holder) {
        return false;
    }

    @Override
    public void unbindView(@NonNull ViewHolder viewHolder) {
        if (viewHolder.getThumbnail() != null) viewHolder.getThumbnail().setImageDrawable(null);
        if (viewHolder.getRatingBar() != null) viewHolder.getRatingBar().setRating(0);
        if (viewHolder.getProgressBar() != null) viewHolder.getProgressBar().setProgress(0);
        if (viewHolder.getFrontView() != null) viewHolder.getFrontView().setText(null);
        if (viewHolder.getDeckView() != null) viewHolder.getDeckView().setText(null);
        if (viewHolder.getTitleView() != null) viewHolder.getTitleView().setText(null);
        if (viewHolder.getDatetimeView() != null) viewHolder.getDatetimeView().setText(null);

        if (viewHolder.getSwipedText() != null) viewHolder.setSwipedText(null);
        if (viewHolder.getSwipedActionView() != null)
            viewHolder.getSwipedActionView().setText(null);
        if (viewHolder.getSwipedView() != null) viewHolder.getSwipedView().setText(null);
        if (viewHolder.getSwipedActionRunnable() != null) viewHolder.setSwipedActionRunnable(null);
    }

    @Nullable
    public String formatDatetime(@NonNull Context context) {
        if (getDatePatternIndex() == 0) {
            return null;
        }

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(getTimestamp());
        String pattern = null;
        if (getDatePatternIndex() > 0 && getDatePatternIndex() < context.getResources().getStringArray(R.array.datetime_pattern).length) {
            pattern = context.getResources().getStringArray((calendar.get(GregorianCalendar.ERA) == GregorianCalendar.BC
                    || calendar.get(GregorianCalendar.YEAR) < 1000) ? R.array.datetime_pattern_g : R.array.datetime_pattern)[getDatePatternIndex()];
        }
        if (pattern == null) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // The time zone applies only to formatting; the era and year check above uses a
        // GregorianCalendar in the default zone.
        sdf.setTimeZone(isLocalTime() ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));

        return sdf.format(getTimestamp());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (RealmObject.isValid(this) && obj instanceof RealmCardItem && RealmObject.isValid((RealmObject) obj)) {
            return getIdentifier() == ((RealmCardItem) obj).getIdentifier();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getIdentifier()).hashCode();
    }

    /**
     * The list item id is the Realm primary key.
     */
    public long getItemId() {
        return getIdentifier();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_card;
    }

    // --- Realm accessors ---

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setFrontText(String frontText) {
        this.frontText = frontText;
    }

    public String getFrontText() {
        return frontText;
    }

    public void setBackText(String backText) {
        this.backText = backText;
    }

    public String getBackText() {
        return backText;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setDatePatternIndex(int datePatternIndex) {
        this.datePatternIndex = datePatternIndex;
    }

    public int getDatePatternIndex() {
        return datePatternIndex;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLocalTime(boolean localTime) {
        this.localTime = localTime;
    }

    public boolean isLocalTime() {
        return localTime;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public int getImportance() {
        return importance;
    }

    public void setReviewDateFactor(int reviewDateFactor) {
        this.reviewDateFactor = reviewDateFactor;
    }

    public int getReviewDateFactor() {
        return reviewDateFactor;
    }

    public void setReviewDateCount(int reviewDateCount) {
        this.reviewDateCount = reviewDateCount;
    }

    public int getReviewDateCount() {
        return reviewDateCount;
    }

    public int getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(int reviewDate) {
        this.reviewDate = reviewDate;
    }

    public void setReviewTime(int reviewTime) {
        this.reviewTime = reviewTime;
    }

    public int getReviewTime() {
        return reviewTime;
    }

    public void setReviewDateDegree(int reviewDateDegree) {
        this.reviewDateDegree = reviewDateDegree;
    }

    public int getReviewDateDegree() {
        return reviewDateDegree;
    }

    public void setReviewTimeCount(int reviewTimeCount) {
        this.reviewTimeCount = reviewTimeCount;
    }

    public int getReviewTimeCount() {
        return reviewTimeCount;
    }

    public int getReviewTimeFactor() {
        return reviewTimeFactor;
    }

    public void setReviewTimeFactor(int reviewTimeFactor) {
        this.reviewTimeFactor = reviewTimeFactor;
    }

    public int getReviewTimeDegree() {
        return reviewTimeDegree;
    }

    public void setReviewTimeDegree(int reviewTimeDegree) {
        this.reviewTimeDegree = reviewTimeDegree;
    }

    public void setRelates(RealmList<RealmCardItem> relates) {
        this.relates = relates;
    }

    public RealmList<RealmCardItem> getRelates() {
        return relates;
    }

    public void setDeck(RealmDeckItem deck) {
        this.deck = deck;
    }

    public RealmDeckItem getDeck() {
        return deck;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Every view is looked up once in the constructor and reused for each card bound to this
         * holder.
         */
        private final View mViewItemContent;
        private final View mViewSwipeResultContent;
        private final ImageButton mImageButtonDetail;
        private final ImageButton mImageButtonReview;
        private final ImageView mImageThumbnail;
        private final RatingBar mRatingBar;
        private final TextView mTextViewTitle;
        private final TextView mTextViewFront;
        private final ProgressBar mProgressBarRememberDegree;
        private final TextView mTextViewDeck;
        private final TextView mTextViewDatetime;
        private final TextView mTextViewSwiped;
        private final TextView mTextViewSwipedAction;

        /**
         * Set during a full bind and read back by later payload binds to build the countdown
         * label.
         */
        private CharSequence mSwipedText = null;
        private Runnable mSwipedActionRunnable;

        /**
         * Looks up the swipe panel and the content panel first, then finds their children inside
         * each one. The action view's listener reads mSwipedActionRunnable at click time, so it
         * runs whatever bindView installed most recently.
         */
        public ViewHolder(View view) {
            super(view);

            mViewSwipeResultContent = view.findViewById(R.id.swipe_result_content);
            mTextViewSwiped = mViewSwipeResultContent.findViewById(R.id.swiped_text);
            mTextViewSwipedAction = mViewSwipeResultContent.findViewById(R.id.swiped_action);
            mTextViewSwipedAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // calling the action callback
                    if (mSwipedActionRunnable != null) {
                        mSwipedActionRunnable.run();
                    }
                }
            });

            mViewItemContent = view.findViewById(R.id.item_content);
            mTextViewFront = mViewItemContent.findViewById(R.id.tv_front);
            // The link movement method handles link spans, while focus, click and long-click are
            // turned off on the text view itself.
            mTextViewFront.setMovementMethod(span.LinkTouchMovementMethod.getInstance());
            mTextViewFront.setFocusable(false);
            mTextViewFront.setClickable(false);
            mTextViewFront.setLongClickable(false);

            // Background shown when the item is selected
            Context context = view.getContext();
            int color = ContextCompat.getColor(context, R.color.selected_background_color);
            // The background is a state drawable built from the selected color; bindView toggles
            // itemView.setSelected to match the item's selected flag.
            ViewCompat.setBackground(itemView, drawables.StateDrawables.createStateDrawable(context, color));

            mImageButtonDetail = mViewItemContent.findViewById(R.id.btn_detail);
            mImageButtonReview = mViewItemContent.findViewById(R.id.btn_review);
            mImageThumbnail = mViewItemContent.findViewById(R.id.iv_thumbnail);
            mRatingBar = mViewItemContent.findViewById(R.id.rb_importance);
            mTextViewTitle = mViewItemContent.findViewById(R.id.tv_title);
            mTextViewDeck = mViewItemContent.findViewById(R.id.tv_deck);
            mTextViewDatetime = mViewItemContent.findViewById(R.id.tv_datetime);
            mProgressBarRememberDegree = mViewItemContent.findViewById(R.id.pb_remember_degree);
        }

        public View getItemContent() {
            return mViewItemContent;
        }

        public View getSwipeResultContent() {
            return mViewSwipeResultContent;
        }

        public ImageButton getDetailButton() {
            return mImageButtonDetail;
        }

        public ImageButton getReviewButton() {
            return mImageButtonReview;
        }

        public ImageView getThumbnail() {
            return mImageThumbnail;
        }

        public RatingBar getRatingBar() {
            return mRatingBar;
        }

        public ProgressBar getProgressBar() {
            return mProgressBarRememberDegree;
        }

        public TextView getTitleView() {
            return mTextViewTitle;
        }

        public TextView getFrontView() {
            return mTextViewFront;
        }

        public TextView getDeckView() {
            return mTextViewDeck;
        }

        public TextView getDatetimeView() {
            return mTextViewDatetime;
        }

        public TextView getSwipedView() {
            return mTextViewSwiped;
        }

        public TextView getSwipedActionView() {
            return mTextViewSwipedAction;
        }

        public CharSequence getSwipedText() {
            return mSwipedText;
        }

        public Runnable getSwipedActionRunnable() {
            return mSwipedActionRunnable;
        }

        public void setSwipedText(CharSequence text) {
            mSwipedText = text;
        }

        public void setSwipedActionRunnable(Runnable runnable) {
            mSwipedActionRunnable = runnable;
        }

        /**
         * Resolves file URIs in the spannable using the authority "<package
         * name>.file.path.share".
         */
        private void postSetText(Context context, @NonNull TextView textView) {
            RichEditorJsonHelper.resolveFileUris(context, (Spannable) textView.getText()
                    , new cc.brainbook.android.richeditortoolbar.helper.FileProviderAuthority(context.getPackageName() + ".file.path.share"));
        }

        /**
         * Only delegates to postSetText; bindView calls it right after setting the front text.
         */
        private void applyPostSetText(Context context, @NonNull TextView textView) {
            postSetText(context, textView);
        }
    }

    /**
     * Supplies the text to highlight in titles; it is read on every full bind, so a change shows
     * only after the rows are bound again.
     */
    public interface HighlightTextProvider {
        String getHighLightText();
    }
}
