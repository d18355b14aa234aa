/*
 * Shows the cards that match a search saved as a RealmQueryCondition. setRealmQuery lets the base
 * class prepare the query, then loads the condition row with identifier 0. If that row exists,
 * innerSetRealmQuery adds filters on datetime, review scheduling and importance, then a sort
 * chosen by the sort mode. Swiping is off, no text-to-speech FAB listeners are set, and each
 * resume queues a tour guide popup.
 */
package com.talmelix.flashcard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.util.DateUtils;

import com.talmelix.flashcard.entity.RealmQueryCondition;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.RealmQuery;
import io.realm.Sort;

import app.concurrent.TourGuideHelper;
import log.Logger;

/**
 * 显示用户指定条件搜索的 Card 结果列表
 */
public class QueryCardListFragment<Item extends RealmCardItem> extends CardListFragment<Item>
{
    public QueryCardListFragment()
    {
        super();
        enableSwipe = false;
    }

    @NonNull
    public static QueryCardListFragment<RealmCardItem> newInstance()
    {
        return new QueryCardListFragment<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.log("onCreateView()#");
        setHasOptionsMenu(true);

        // Generate Views
        return inflater.inflate((enableTwoPane && getResources().getInteger(R.integer.fragment_list_panel_number) > 1)? R.layout.fragment_card_list_two_panel: R.layout.fragment_card_list, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The runnable runs later, when the fragment may already be detached, so getActivity is
        // checked for null before the popup is shown.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    TourGuideHelper.showPopup(getActivity(), QueryCardListFragment.this.getClass().getName(), getString(R.string.card_list_activity_tool_guide_desc_0));
                }
            }
        });
    }

    @Override
    public void setRealmQuery(@NonNull RealmQuery<Item> query)
    {
        super.setRealmQuery(query);

        // 根据保存的搜索条件 RealmQueryCondition 设置 query
        RealmQuery<RealmQueryCondition> conditionQuery = mRealm.where(RealmQueryCondition.class);
        // Only the condition row with identifier 0 is read; without it, the query keeps just what
        // super.setRealmQuery set.
        conditionQuery.equalTo("identifier", 0L);
        RealmQueryCondition conditionHolder = conditionQuery.findFirst();
        if (conditionHolder == null)
            return;
        innerSetRealmQuery(query, conditionHolder);
    }

    public void innerSetRealmQuery(@NonNull RealmQuery<Item> query, @NonNull RealmQueryCondition conditionHolder)
    {
        // datetime 过滤
        if(conditionHolder.getDatetimeLength()!=-1)
        {
            query.greaterThan("datetime_length", 0);
            if(conditionHolder.getDatetimeLength()>0)
                query.greaterThanOrEqualTo("datetime", conditionHolder.getDatetime());
        }

        // 按复习日期过滤
        if(conditionHolder.isReviewDateScheduled())
        {
            // Scheduled cards have review_date_factor above 0. Before, after and today are tested
            // in that order, so the first flag that is set wins, and when none is set only the
            // factor test applies.
            query.greaterThan("review_date_factor", 0);

            // One timestamp feeds both dayIndex and millisOfDay, so the day test and the
            // time-of-day test refer to the same instant.
            long dateTimeMillis = System.currentTimeMillis();
            if(conditionHolder.isReviewBefore())
            {
                query.lessThan("review_date", DateUtils.dayIndex(dateTimeMillis));
            }
            else if(conditionHolder.isReviewAfter())
            {
                query.greaterThan("review_date", DateUtils.dayIndex(dateTimeMillis));
            }
            else if(conditionHolder.isReviewToday())
            {
                query.equalTo("review_date", DateUtils.dayIndex(dateTimeMillis));
                // Within today, past and future split on review_time against the current time of
                // day; when neither flag is set, every card due today matches.
                if(conditionHolder.isReviewTodayPast())
                    query.lessThan("review_time", DateUtils.millisOfDay(dateTimeMillis));
                else if(conditionHolder.isReviewTodayFuture())
                    query.greaterThan("review_time", DateUtils.millisOfDay(dateTimeMillis));
            }
        }
        else
        {
            query.equalTo("review_date_factor", 0);
        }

        // importance 多选过滤
        if (conditionHolder.getImportanceList() != null && !conditionHolder.getImportanceList().isEmpty())
        {
            Integer[] importanceArray = new Integer[]{};
            // Passing an empty array makes toArray allocate one of the list's size; a list of 1
            // and 3 becomes the condition importance in {1, 3}.
            importanceArray = conditionHolder.getImportanceList().toArray(importanceArray);

            if (importanceArray == null || importanceArray.length == 0) {
                query.alwaysFalse();
            } else {
                query.in("importance", importanceArray);
            }
        }

        // 按搜索类型设置 importance 条件或排序
        switch (conditionHolder.getSortMode())
        {
            case 110:
                query.sort("importance", Sort.DESCENDING);
                break;
            case 112:
                query.sort(
                        new String[]{"datetime", "importance"},
                        new Sort[]{Sort.ASCENDING, Sort.DESCENDING}
                );
                break;
            case 113:
                query.sort(
                        new String[]{"datetime", "importance"},
                        new Sort[]{Sort.DESCENDING, Sort.DESCENDING}
                );
                break;
            case 114:
                query.sort(
                        new String[]{"review_date", "review_time", "importance", "review_date_count", "review_date_factor", "datetime"},
                        new Sort[]{Sort.ASCENDING, Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING}
                );
                break;
            case 115:
                query.sort(
                        new String[]{"review_date", "review_time", "importance", "review_date_count", "review_date_factor", "datetime"},
                        new Sort[]{Sort.DESCENDING, Sort.DESCENDING, Sort.DESCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.DESCENDING}
                );
                break;
            case 116:
                query.sort(
                        new String[]{"review_date_count", "importance"},
                        new Sort[]{Sort.ASCENDING, Sort.DESCENDING}
                );
                break;
            case 117:
                query.sort(
                        new String[]{"review_date_factor", "importance"},
                        new Sort[]{Sort.ASCENDING, Sort.DESCENDING}
                );
                break;

            default:
                break;
        }
    }

    /**
     * Left empty, so this list sets up no text-to-speech FAB listeners.
     */
    @Override
    public void setFABTextToSpeechListeners()
    {
        // disable it
    }

}
