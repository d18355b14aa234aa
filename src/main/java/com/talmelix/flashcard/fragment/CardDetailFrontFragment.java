/*
 * Shows the front side of a saved card: rich text, title, rating, deck, tags, date/time and
 * spaced-review statistics. It uses the same hasResetViewInInit handshake as the back fragment:
 * initView does one full reset and sets the flag, and the following onResume consumes it. Later
 * resumes refill every view from mItem. Each tag becomes a clickable chip that opens the card list
 * searched by that tag. The review button starts a review of this card. Several views are
 * null-checked because a layout may leave them out.
 */
package com.talmelix.flashcard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.SizeUtils;
import app.util.DateUtils;
import app.util.DisplayUtils;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

import com.google.android.flexbox.FlexboxLayout;
import com.talmelix.flashcard.activity.CardListActivity;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.ArrayList;

import reminder.notify.ReviewScheduler;

import reminder.notify.ReminderNotifier;

import span.LinkTouchMovementMethod;

import log.Logger;

public class CardDetailFrontFragment extends CardFragment implements View.OnClickListener {
    private TextView mTextViewFront;
    private CheckBox mCheckBoxIsZoned;
    private TextView mTextViewDatetime;

    private TextView mTextViewTitle;
    public RatingBar mRatingBar;
    private TextView mTextViewDeckName;

    /**
     * Set after the first reset in initView, so the onResume that follows skips a second,
     * identical redraw.
     */
    public boolean hasResetViewInInit;

    private FlexboxLayout mFlexboxLayout;

    private ProgressBar mProgressBarRememberDegree;

    private ImageButton mImageButtonReview;
    private RelativeLayout mRelativeLayout;
    private TextView mTextViewReviewDate;
    private TextView mTextViewReviewDateCount;
    private TextView mTextViewReviewDateFactor;

    private TextView mTextViewReviewTime;
    private TextView mTextViewReviewTimeCount;
    private TextView mTextViewReviewTimeFactor;


    @NonNull
    public static CardDetailFrontFragment newInstance(long cardId) {
        return ((CardDetailFrontFragment) new CardDetailFrontFragment().withItemId(cardId));
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_card_detail_front;
    }

    /**
     * Each chip uses this fragment as its click listener, which turns a tap into a tag search in
     * onClick.
     */
    @NonNull
    private TextView createBaseFlexItemTextView(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setBackgroundResource(R.drawable.shape_tag);
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mTextViewFront = view.findViewById(R.id.tv_front);
        // 支持富文本中的超链接点击
        mTextViewFront.setMovementMethod(LinkTouchMovementMethod.getInstance());


        mRatingBar = view.findViewById(R.id.rb_importance);
        mTextViewDeckName = view.findViewById(R.id.tv_deck_name);
        mTextViewTitle = view.findViewById(R.id.tv_title);
        mFlexboxLayout = view.findViewById(R.id.container_quiz);
        mTextViewDatetime = view.findViewById(R.id.tv_datetime);
        mCheckBoxIsZoned = view.findViewById(R.id.cb_is_zoned);

        mProgressBarRememberDegree = view.findViewById(R.id.pb_remember_degree);

        mImageButtonReview = view.findViewById(R.id.btn_review);

        mRelativeLayout = view.findViewById(R.id.rl_review_date_time);
        // The six review labels are looked up only if the review container exists; otherwise they
        // stay null and are skipped in resetView.
        if (mRelativeLayout != null) {
            mTextViewReviewDate = mRelativeLayout.findViewById(R.id.tv_review_date);
            mTextViewReviewDateCount = mRelativeLayout.findViewById(R.id.tv_review_date_count);
            mTextViewReviewDateFactor = mRelativeLayout.findViewById(R.id.tv_review_date_factor);

            mTextViewReviewTime = mRelativeLayout.findViewById(R.id.tv_review_time);
            mTextViewReviewTimeCount = mRelativeLayout.findViewById(R.id.tv_review_time_count);
            mTextViewReviewTimeFactor = mRelativeLayout.findViewById(R.id.tv_review_time_factor);
        }

        resetView(view, savedInstanceState);
        hasResetViewInInit = true;
    }

    public TextView getTextViewFront() {
        return mTextViewFront;
    }

    public TextView getTextViewTitle() {
        return mTextViewTitle;
    }

    @Override
    public void resetView(@Nullable View view, @Nullable Bundle savedInstanceState) {
        // When the flag is set, this call only clears it and leaves the views untouched.
        if (hasResetViewInInit) {
            hasResetViewInInit = false;

            return;
        } else {
            super.resetView(view, savedInstanceState);
        }

        // 初始化布局
        if (mItem != null) {
            if (!TextUtils.isEmpty(mItem.getFrontText())) {
                mTextViewFront.setText(RichEditorJsonHelper.fromJson(mItem.getFrontText()));
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    RichEditorJsonHelper.loadImageSpans(getActivity(), mTextViewFront, getActivity().getPackageName() + ".file.path.share");
                }
            }

            mRatingBar.setRating(mItem.getImportance());
            if (mTextViewDeckName != null) {
                String deckName = "";
                // A card with no deck shows an empty name. Deck id -998 shows the default-deck
                // hint string. Any other deck shows its stored name.
                if (mItem.getDeck() == null) {
                    deckName = "";
                } else if (mItem.getDeck().getDeckId() == -998L) {
                    deckName = getString(R.string.card_edit_front_fragment_hint_default_deck);
                } else {
                    deckName = mItem.getDeck().getDeckName();
                }
                mTextViewDeckName.setText(deckName);
            }
            mTextViewTitle.setText(mItem.getTitle());
            // 初始化标签容器所有tag
            if (mFlexboxLayout != null) {
                // Old chips are removed first, so repeated resumes do not pile up duplicate tags.
                mFlexboxLayout.removeAllViews();
                ArrayList<String> tagList = SizeUtils.splitToList(mItem.getTags());
                for (String tag : tagList) {
                    TextView textView = createBaseFlexItemTextView(tag);
                    // Sets the layout params so we can set margins.
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The same 8dp margin goes on all four sides of every chip.
                    int margin = DisplayUtils.dp2px(getContext(), 8.0F);
                    params.setMargins(margin, margin, margin, margin);
                    mFlexboxLayout.addView(textView, params);
                }
            }

            if ((getActivity() != null) && (!getActivity().isFinishing())) {
                if (mTextViewDatetime != null) {
                    mTextViewDatetime.setText(mItem.formatDatetime(getActivity()));
                }
            }
            if (mCheckBoxIsZoned != null) {
                // The zone checkbox is hidden only when the datetime text exists and is empty. If
                // the layout has no datetime view, the checkbox stays visible.
                mCheckBoxIsZoned.setVisibility(mTextViewDatetime != null && TextUtils.isEmpty(mTextViewDatetime.getText())
                        ? View.GONE : View.VISIBLE);
                mCheckBoxIsZoned.setChecked(mItem.isLocalTime());
            }

            if (mProgressBarRememberDegree != null) {
                // 显示复习进度条
                mProgressBarRememberDegree.setVisibility(
                        (mItem.getReviewDateFactor() > 0) ? View.VISIBLE : View.INVISIBLE);

                // 设置复习进度（限定在0到100）
                if (mItem.getReviewDateFactor() > 0) {
                    // The value is floored and then clamped to 0..100: -5 shows 0, 150 shows 100,
                    // 42.7 shows 42.
                    int degree = (int)Math.floor(ReviewScheduler.computeIntervalForNow(mItem));
                    mProgressBarRememberDegree.setProgress(
                            degree < 0 ? 0 : (Math.min(degree, 100)));
                }
            }

            if (mImageButtonReview != null)
            {
                // 复习按钮点击事件
                mImageButtonReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Id -1 means no card is attached, so the button does nothing.
                        if (getItemId() != -1)
                            ReminderNotifier.startReviewActivity(v.getContext(), getItemId(), 0L, false);
                    }
                });
            }

            // Tab Review Date & Time
            long date = 0;
            if (mItem != null) {
                if ((mItem.getReviewDateFactor() > 0)) {
                    // The review day count is turned into milliseconds and added to the time of
                    // day. For example, reviewDate 3 and reviewTime 3,600,000 give 3 × 86,400,000
                    // + 3,600,000 = 262,800,000, which is then formatted as UTC.
                    date = mItem.getReviewTime() + mItem.getReviewDate() * 86400000L;
                } else {
                    date = 0;
                }

                if (mTextViewReviewDate != null) {
                    mTextViewReviewDate.setVisibility(mItem.getReviewDateFactor() > 0 ? View.VISIBLE : View.INVISIBLE);
                    // A factor of zero or less hides all six review labels and leaves their text
                    // unchanged. A zero date or time shows a tooltip string instead of a formatted
                    // value.
                    if (mItem.getReviewDateFactor() > 0)
                    mTextViewReviewDate.setText(mItem.getReviewDate() > 0 ? DateUtils.formatDateUtc(date) : getString(R.string.tooltip_review_date));
                }
                if (mTextViewReviewDateCount != null) {
                    mTextViewReviewDateCount.setVisibility(mItem.getReviewDateFactor() > 0 ? View.VISIBLE : View.INVISIBLE);
                    if (mItem.getReviewDateFactor() > 0)
                    mTextViewReviewDateCount.setText(String.valueOf(mItem.getReviewDateCount()));
                }
                if (mTextViewReviewDateFactor != null) {
                    mTextViewReviewDateFactor.setVisibility(mItem.getReviewDateFactor() > 0 ? View.VISIBLE : View.INVISIBLE);
                    if (mItem.getReviewDateFactor() > 0)
                    mTextViewReviewDateFactor.setText(String.valueOf(mItem.getReviewDateFactor()));
                }
                if (mTextViewReviewTime != null) {
                    mTextViewReviewTime.setVisibility(mItem.getReviewDateFactor() > 0 ? View.VISIBLE : View.INVISIBLE);
                    if (mItem.getReviewDateFactor() > 0)
                    mTextViewReviewTime.setText(mItem.getReviewTime() > 0 ? DateUtils.formatTimeUtc(date) : getString(R.string.tooltip_review_time));
                }

                if (mTextViewReviewTimeCount != null) {
                    mTextViewReviewTimeCount.setVisibility(mItem.getReviewDateFactor() > 0 ? View.VISIBLE : View.INVISIBLE);
                    if (mItem.getReviewDateFactor() > 0)
                    mTextViewReviewTimeCount.setText(String.valueOf(mItem.getReviewTimeCount()));
                }
                if (mTextViewReviewTimeFactor != null) {
                    mTextViewReviewTimeFactor.setVisibility(mItem.getReviewDateFactor() > 0 ? View.VISIBLE : View.INVISIBLE);
                    if (mItem.getReviewDateFactor() > 0)
                    mTextViewReviewTimeFactor.setText(String.valueOf(mItem.getReviewTimeFactor()));
                }
            }
        }
    }

    /** 点击事件 */
    @Override
    public void onClick(View v) {
        // The tapped tag's text is used both as the search query and as the title of the list
        // screen.
        if (v instanceof TextView) {
            final Intent intent = new Intent(getActivity(), CardListActivity.class);
            CharSequence searchQueryText = ((TextView)v).getText();
            intent.putExtra("search_query_text", searchQueryText.toString());
            intent.putExtra("key_card_list_title", ((TextView)v).getText().toString());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        Logger.log("onResume()#");
        super.onResume();
        // With null arguments, later resumes redraw everything from mItem, so edits made elsewhere
        // show up on return.
        resetView(null, null);
    }
}
