/*
 * Shows one month of review logs in three views: a line chart, day markers on a calendar view and
 * a record list. onCreate opens Realm and loads typefaces, onViewCreated binds the views through
 * initView, and onResume calls setView before attaching listeners. setView derives the month
 * bounds, styles the axes, queries Realm for the month's records, folds them into per-day arrays,
 * builds five line data sets from those arrays, starts the entry animation and marks the calendar.
 * The per-day arrays and month fields are shared state, written by setDaysOfMonth and setChartData
 * and read by the data set builders and setCalendarData. Selecting a calendar day rebuilds
 * everything for the selected month, and the switch toggles grid lines, legend and value labels.
 */
package com.talmelix.flashcard.memory.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cc.brainbook.android.calendarview.CalendarView;
import cc.brainbook.android.mpchart.charts.LineChart;
import cc.brainbook.android.mpchart.animation.ChartAnimator;
import cc.brainbook.android.mpchart.components.Legend;
import cc.brainbook.android.mpchart.components.LimitLine;
import cc.brainbook.android.mpchart.data.Entry;
import cc.brainbook.android.mpchart.data.LineData;
import cc.brainbook.android.mpchart.utils.MPPointF;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.talmelix.flashcard.item.RealmLogItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.mikepenz.fastadapter.FastAdapter;

import cc.brainbook.android.mpchart.utils.Utils;

import app.database.MemoryDatabase;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import log.Logger;

import cc.brainbook.android.mpchart.animation.Easing;

import com.mikepenz.fastadapter.adapters.ItemAdapter;

import cc.brainbook.android.mpchart.components.Description;
import cc.brainbook.android.mpchart.components.XAxis;
import cc.brainbook.android.mpchart.components.YAxis;

import app.util.DateUtils;
import app.util.DisplayUtils;

import cc.brainbook.android.mpchart.data.LineDataSet;

import cc.brainbook.android.mpchart.formatter.IFillFormatter;

import cc.brainbook.android.mpchart.interfaces.dataprovider.LineDataProvider;

import cc.brainbook.android.mpchart.interfaces.datasets.IDataSet;
import cc.brainbook.android.mpchart.interfaces.datasets.ILineDataSet;

import calendar.Day;

/**
 * 按月显示复习记录的统计图表、日历标记和记录列表
 */
public class AnalysisFragment extends Fragment {
    /**
     * Argument keys written by newInstance; onCreate does not read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Loaded from assets in onCreate and applied to the limit line labels and the legend text.
     */
    private Typeface tfRegular;
    private Typeface tfLight;
    /**
     * Opened in onCreate and closed in onDestroy; setChartData queries it, so it must stay open
     * from onCreate until onDestroy.
     */
    public Realm mRealm;

    /**
     * Builds the left-axis series of the average evaluation per day, which setChartData must fill
     * first. Entry x is the zero-based day index, and days whose average is null are left out, so
     * records on days 3 and 5 give points at x = 2 and x = 4 joined directly.
     */
    @NonNull
    private ILineDataSet getEvaluationAverageDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mEvaluationAverageArray[i] != null) { // 即数据非空, 此时为平均评价值
                Entry v = new Entry(i, mEvaluationAverageArray[i]);
                values.add(v);
            }
        }
        LineDataSet evaluationSet;
        // The label is the name this series gets in the legend.
        evaluationSet = new LineDataSet(values, getResources().getString(R.string.review_activity_tool_guide_title_0));
        evaluationSet.mFormLineWidth = 1f;
        evaluationSet.mFormSize = 20;
        evaluationSet.mMode = LineDataSet.Mode.LINEAR;
        evaluationSet.mDrawIcons = false;
        evaluationSet.mDashPathEffect = null;
        evaluationSet.setColor(getResources().getColor(R.color.mpchart_evaluation_color));
        evaluationSet.setLineWidth(1f);
        evaluationSet.mDrawCircles = false;
        evaluationSet.mDrawCircleHole = false;
        evaluationSet.mDrawValues = false;
        evaluationSet.setValueTextSize(9f);
        // A new data set is built on each call, so when it starts with no highlight dash effect
        // this branch sets the highlight colour and a 10 on, 5 off dashed highlight line.
        if (evaluationSet.mHighlightDashPathEffect == null) {
            evaluationSet.mHighLightColor = getResources().getColor(R.color.mpchart_evaluation_highLight_color);
            evaluationSet.enableDashedHighlightLine(10f, 5f, 0f);
        }
        // The filled area runs from the line down to the value the fill formatter returns.
        evaluationSet.mDrawFilled = true;
        // Returns the left axis minimum, which setChartView fixes at 0, so the fill reaches the
        // bottom of the plot.
        evaluationSet.mFillFormatter = new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return getChart(AnalysisFragment.this).getAxisLeft().mAxisMinimum;
            }
        };
        // From API 18 the fill uses a drawable resource; older devices get a plain black fill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            evaluationSet.mFillDrawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
        } else {
            evaluationSet.setFillColor(Color.BLACK);
        }
        return evaluationSet;
    }

    /**
     * Builds the series of summed review date counts per day from mReviewDateCountArray. It is
     * bound to the right axis because the left axis is pinned to 0–200 in setChartView, while the
     * right axis bounds are left to the chart.
     */
    @NonNull
    private ILineDataSet getReviewDateCountDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mReviewDateCountArray[i] != null) { // 即数据非空, 此时为复习数量
                Entry v = new Entry(i, mReviewDateCountArray[i]);
                values.add(v);
            }
        }
        LineDataSet reviewCountSet;
        reviewCountSet = new LineDataSet(values, getResources().getString(R.string.mpchart_label_review_date_count));
        reviewCountSet.mAxisDependency = YAxis.AxisDependency.RIGHT;
        // A 10 on, 10 off dash for the legend line, so this right-axis series looks dashed in the
        // legend.
        reviewCountSet.mFormLineDashEffect = new DashPathEffect(new float[]{10f, 10f}, 0f); // DashPathEffect(float[] intervals, float phase)此处数组的长度必须是偶数
        reviewCountSet.mFormLineWidth = 1f;
        reviewCountSet.mFormSize = 20;
        reviewCountSet.mMode = LineDataSet.Mode.LINEAR;
        reviewCountSet.mDrawIcons = false;
        reviewCountSet.setCircleRadius(10f);
        reviewCountSet.setColor(getResources().getColor(R.color.mpchart_review_date_count_color));
        // With zero line width the series shows mainly through its points rather than a connecting
        // line.
        reviewCountSet.setLineWidth(0f);
        reviewCountSet.mDrawCircleHole = false;
        // This data set does not set mDrawCircles here, so the branch runs only when the library
        // enables circles by default.
        if (reviewCountSet.mDrawCircles) {
            reviewCountSet.setCircleColor(getResources().getColor(R.color.mpchart_review_date_count_circle_color));
            reviewCountSet.enableDashedLine(10f, 10f, 0f);
        }
        if (reviewCountSet.mDrawCircleHole) {
            reviewCountSet.mCircleHoleColor = getResources().getColor(R.color.mpchart_circle_hole_color);
            reviewCountSet.setCircleHoleRadius(2f);
        }
        reviewCountSet.mDrawValues = false;
        reviewCountSet.setValueTextSize(9f);
        reviewCountSet.mHighLightColor = getResources().getColor(R.color.mpchart_review_date_count_highLight_color);
        reviewCountSet.enableDashedHighlightLine(10f, 5f, 0f);
        // mDrawFilled is not set here either, so the fill setup runs only if the library's default
        // turns filling on.
        if (reviewCountSet.mDrawFilled) {
            reviewCountSet.mFillFormatter = new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return getChart(AnalysisFragment.this).getAxisLeft().mAxisMinimum;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                reviewCountSet.mFillDrawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            } else {
                reviewCountSet.setFillColor(Color.BLACK);
            }
        }
        return reviewCountSet;
    }

    /**
     * Builds the left-axis series of the average review date factor per day. CUBIC_BEZIER with
     * intensity 0.2 smooths the curve between days, and the 3 px width sets it apart from the
     * thinner evaluation line.
     */
    @NonNull
    private ILineDataSet getReviewDateFactorDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mReviewDateFactorAverageArray[i] != null) { // 即数据非空, 此时复习因子数据
                Entry v = new Entry(i, mReviewDateFactorAverageArray[i]);
                values.add(v);
            }
        }
        LineDataSet reviewDateFactorSet;
        reviewDateFactorSet = new LineDataSet(values, getResources().getString(R.string.mpchart_label_review_date_factor));
        reviewDateFactorSet.mFormLineWidth = 3f;
        reviewDateFactorSet.mFormSize = 20;
        reviewDateFactorSet.mMode = LineDataSet.Mode.CUBIC_BEZIER;
        reviewDateFactorSet.setCubicIntensity(0.2f);
        reviewDateFactorSet.mDrawIcons = false;
        reviewDateFactorSet.mDashPathEffect = null;
        reviewDateFactorSet.setColor(getResources().getColor(R.color.mpchart_review_date_factor_color));
        reviewDateFactorSet.setLineWidth(3f);
        reviewDateFactorSet.mDrawCircles = false;
        reviewDateFactorSet.mDrawCircleHole = false;
        reviewDateFactorSet.mDrawValues = false;
        reviewDateFactorSet.setValueTextSize(9f);
        reviewDateFactorSet.mHighLightColor = getResources().getColor(R.color.mpchart_review_date_factor_highLight_color);
        reviewDateFactorSet.enableDashedHighlightLine(10f, 5f, 0f);
        if (reviewDateFactorSet.mDrawFilled) {
            reviewDateFactorSet.mFillFormatter = new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return getChart(AnalysisFragment.this).getAxisLeft().mAxisMinimum;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                reviewDateFactorSet.mFillDrawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            } else {
                reviewDateFactorSet.setFillColor(Color.BLACK);
            }
        }
        return reviewDateFactorSet;
    }

    /**
     * Builds a right-axis series whose points come from mCountArray, the number of log records
     * found for each day. It is styled like the review date count series, with a dashed legend
     * line and zero line width.
     */
    @NonNull
    private ILineDataSet getReviewTimeCountDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mCountArray[i] != null) { // 即数据非空, 此时为复习时间的记录数量
                Entry v = new Entry(i, mCountArray[i]);
                values.add(v);
            }
        }
        LineDataSet reviewCountSet;
        reviewCountSet = new LineDataSet(values, getResources().getString(R.string.mpchart_label_review_time_count));
        reviewCountSet.mAxisDependency = YAxis.AxisDependency.RIGHT;
        reviewCountSet.mFormLineDashEffect = new DashPathEffect(new float[]{10f, 10f}, 0f); // DashPathEffect(float[] intervals, float phase)此处数组的长度必须是偶数
        reviewCountSet.mFormLineWidth = 1f;
        reviewCountSet.mFormSize = 20;
        reviewCountSet.mMode = LineDataSet.Mode.LINEAR;
        reviewCountSet.mDrawIcons = false;
        reviewCountSet.setCircleRadius(10f);
        reviewCountSet.setColor(getResources().getColor(R.color.mpchart_review_time_count_color));
        reviewCountSet.setLineWidth(0f);
        reviewCountSet.mDrawCircleHole = false;
        if (reviewCountSet.mDrawCircles) {
            reviewCountSet.setCircleColor(getResources().getColor(R.color.mpchart_review_time_count_circle_color));
            reviewCountSet.enableDashedLine(10f, 10f, 0f);
        }
        if (reviewCountSet.mDrawCircleHole) {
            reviewCountSet.mCircleHoleColor = getResources().getColor(R.color.mpchart_circle_hole_color);
            reviewCountSet.setCircleHoleRadius(2f);
        }
        reviewCountSet.mDrawValues = false;
        reviewCountSet.setValueTextSize(9f);
        reviewCountSet.mHighLightColor = getResources().getColor(R.color.mpchart_review_time_count_highLight_color);
        reviewCountSet.enableDashedHighlightLine(10f, 5f, 0f);
        if (reviewCountSet.mDrawFilled) {
            reviewCountSet.mFillFormatter = new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return getChart(AnalysisFragment.this).getAxisLeft().mAxisMinimum;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                reviewCountSet.mFillDrawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            } else {
                reviewCountSet.setFillColor(Color.BLACK);
            }
        }
        return reviewCountSet;
    }

    /**
     * Builds the left-axis series of the average review time factor per day, smoothed the same way
     * as the review date factor series.
     */
    @NonNull
    private ILineDataSet getReviewTimeFactorDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mReviewTimeFactorAverageArray[i] != null) { // 即数据非空, 此时复习因子数据
                Entry v = new Entry(i, mReviewTimeFactorAverageArray[i]);
                values.add(v);
            }
        }
        LineDataSet reviewTimeFactorSet;
        reviewTimeFactorSet = new LineDataSet(values, getResources().getString(R.string.mpchart_label_review_time_factor));
        // Dash intervals of 10 on and 0 off leave no gap, so the legend line draws solid.
        reviewTimeFactorSet.mFormLineDashEffect = new DashPathEffect(new float[]{10f, 0f}, 0f); // DashPathEffect(float[] intervals, float phase)此处数组的长度必须是偶数
        reviewTimeFactorSet.mFormLineWidth = 3f;
        reviewTimeFactorSet.mFormSize = 20;
        reviewTimeFactorSet.mMode = LineDataSet.Mode.CUBIC_BEZIER;
        reviewTimeFactorSet.setCubicIntensity(0.2f);
        reviewTimeFactorSet.mDrawIcons = false;
        reviewTimeFactorSet.setCircleRadius(0f);
        reviewTimeFactorSet.setColor(getResources().getColor(R.color.mpchart_review_time_factor_color));
        reviewTimeFactorSet.setLineWidth(3f);
        reviewTimeFactorSet.mDrawCircles = false;
        reviewTimeFactorSet.mDrawCircleHole = false;
        reviewTimeFactorSet.mDrawValues = false;
        reviewTimeFactorSet.setValueTextSize(9f);
        reviewTimeFactorSet.mHighLightColor = getResources().getColor(R.color.mpchart_review_time_factor_highLight_color);
        reviewTimeFactorSet.enableDashedHighlightLine(10f, 5f, 0f);
        if (reviewTimeFactorSet.mDrawFilled) {
            reviewTimeFactorSet.mFillFormatter = new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return getChart(AnalysisFragment.this).getAxisLeft().mAxisMinimum;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                reviewTimeFactorSet.mFillDrawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            } else {
                reviewTimeFactorSet.setFillColor(Color.BLACK);
            }
        }
        return reviewTimeFactorSet;
    }

    /**
     * Number of days in the displayed month, 28 to 31, set by setDaysOfMonth. It sizes each
     * per-day array and the x-axis range.
     */
    private int mDaysOfMonth;
    /**
     * Per-day arrays indexed by day of month minus one; null means no record fell on that day, and
     * the builders skip such days.
     */
    private Float[] mEvaluationAverageArray;
    private Float[] mReviewDateFactorAverageArray;
    private Integer[] mReviewDateCountArray;
    private Float[] mReviewTimeFactorAverageArray;
    /**
     * Filled in setChartData alongside the other per-day arrays; none of the data set builders
     * shown here read it.
     */
    private Integer[] mReviewTimeCountArray;
    /**
     * Record count per day; it feeds the calendar markers and the series built by
     * getReviewTimeCountDataset.
     */
    private Integer[] mCountArray;

    /**
     * Year of the day selected in the calendar view.
     */
    private int mYear;
    /**
     * Zero-based month as Calendar uses it: setView subtracts one from the calendar view's month,
     * and setCalendarData adds it back.
     */
    private int mMonth;
    /**
     * Half-open range [start, end) of the month in epoch milliseconds, used by the Realm query.
     */
    private long mTimestampStart;
    private long mTimestampEnd;

    /**
     * Builds a calendar marker. The month and day passed in must be one-based; the text argument
     * is stored in the progress field.
     */
    @NonNull
    private Day getSchemeCalendar(int year, int month, int day, int color, String text) { // 获取CalendarView的Scheme
        Day calendar = new Day();
        calendar.year = year;
        calendar.month = month;
        calendar.number = day;
        calendar.schemeColor = color;
        calendar.progress = text;
        return calendar;
    }

    /**
     * Runs after setChartData has given the chart its data. It animates the plot in, syncs the
     * legend with the switch and places the description.
     */
    private void postSetChartData() {
        // 图表 Y 方向的入场动画，1500 毫秒
        ChartAnimator chartAnimator = mChart.mAnimator;
        // ObjectAnimator drives the animator's phaseY through its setter by property name, growing
        // the plot from 0 to its full height.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(chartAnimator, "phaseY", new float[]{0f, 1f});
        animatorY.setInterpolator(Easing.EaseInOutQuad);
        animatorY.setDuration(1500);
        // The chart animator's own listener receives each animation frame, so the chart can redraw
        // while phaseY changes.
        animatorY.addUpdateListener(chartAnimator.mListener);
        animatorY.start();

        // The legend follows the switch state before setLegend, which only styles an enabled
        // legend.
        mChart.getLegend().mEnabled = mSwitchMaterial.isChecked();
        setLegend();

        if (mChart.getDescription().mEnabled) {
            mChart.getDescription().mTextAlign = Paint.Align.LEFT;
            mChart.getDescription().mXOffset = Utils.convertDpToPixel(5f);
            mChart.getDescription().mYOffset = Utils.convertDpToPixel(15f);

            // post runs this later on the UI thread, after the chart has laid out and its content
            // rectangle is known.
            mChart.post(new Runnable() {
                @Override
                public void run() {
                    // 将标题放在图表内容区域的左上角，加上偏移量
                    float x = getChart(AnalysisFragment.this).getViewPortHandler().mContentRect.left + getChart(AnalysisFragment.this).getDescription().mXOffset;
                    float y = getChart(AnalysisFragment.this).getViewPortHandler().mContentRect.top + getChart(AnalysisFragment.this).getDescription().mYOffset;
                    Description description = getChart(AnalysisFragment.this).getDescription();
                    MPPointF position = description.mPosition;
                    // An existing position point is updated in place; a new one is created only
                    // when the description has none yet.
                    if (position == null) {
                        description.mPosition = MPPointF.getInstance(x, y);
                    } else {
                        position.x = x;
                        position.y = y;
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the per-day arrays and the record list from the Realm records of the month, then
     * gives the chart a new LineData. Sums and counts are kept apart and divided at the end, e.g.
     * evaluations 80 and 120 on day 3 give sum 200 and count 2, so index 2 gets average 100.
     * Counts are Float so the division is floating point.
     */
    private void setChartData() {
        Float[] evaluationSumArray = new Float[mDaysOfMonth];
        Float[] evaluationCountArray = new Float[mDaysOfMonth];
        Float[] reviewDateFactorSumArray = new Float[mDaysOfMonth];
        Float[] reviewDateFactorCountArray = new Float[mDaysOfMonth];
        Float[] reviewTimeFactorSumArray = new Float[mDaysOfMonth];
        Float[] reviewTimeFactorCountArray = new Float[mDaysOfMonth];

        mReviewDateCountArray = new Integer[mDaysOfMonth];
        mReviewTimeCountArray = new Integer[mDaysOfMonth];
        mCountArray = new Integer[mDaysOfMonth];

        // Clears the list first, so a repeated setView shows each record once.
        mItemAdapter.clear();
        MemoryDatabase.getInstance();
        // 查询该月份时间范围内的所有记录
        RealmQuery<RealmLogItem> query = mRealm.where(RealmLogItem.class);
        query.greaterThanOrEqualTo("timestamp", mTimestampStart);
        query.lessThan("timestamp", mTimestampEnd);
        // Newest first, which is also the order the records are added to the list.
        query.sort("timestamp", Sort.DESCENDING);
        RealmResults<RealmLogItem> realmResults = query.findAll();
        for (RealmLogItem realmLogItem : realmResults) {
            // Turns a timestamp into a zero-based day index: its day of the month minus one, so the
            // third day gives 2. Whole 24 h spans from the month start would shift by the hour of a
            // daylight-saving change. The query returns only records of the displayed month.
            Calendar recordCalendar = Calendar.getInstance();
            recordCalendar.setTimeInMillis(realmLogItem.getTimestamp());
            int dayOfMonth = recordCalendar.get(Calendar.DAY_OF_MONTH) - 1;
            // The first record of a day replaces null with its own value; later records on that
            // day add to it.
            evaluationSumArray[dayOfMonth] =
                    evaluationSumArray[dayOfMonth] == null ? (float) realmLogItem.getEvaluation() : evaluationSumArray[dayOfMonth] + realmLogItem.getEvaluation();
            evaluationCountArray[dayOfMonth] =
                    evaluationCountArray[dayOfMonth] == null ? 1F : evaluationCountArray[dayOfMonth] + 1F;
            reviewDateFactorSumArray[dayOfMonth] =
                    reviewDateFactorSumArray[dayOfMonth] == null ? (float) realmLogItem.getReviewDateFact() : reviewDateFactorSumArray[dayOfMonth] + realmLogItem.getReviewDateFact();
            reviewDateFactorCountArray[dayOfMonth] =
                    reviewDateFactorCountArray[dayOfMonth] == null ? 1F : reviewDateFactorCountArray[dayOfMonth] + 1F;
            reviewTimeFactorSumArray[dayOfMonth] =
                    reviewTimeFactorSumArray[dayOfMonth] == null ? (float) realmLogItem.getReviewTimeFact() : reviewTimeFactorSumArray[dayOfMonth] + realmLogItem.getReviewTimeFact();
            reviewTimeFactorCountArray[dayOfMonth] =
                    reviewTimeFactorCountArray[dayOfMonth] == null ? 1F : reviewTimeFactorCountArray[dayOfMonth] + 1F;
            mReviewDateCountArray[dayOfMonth] =
                    mReviewDateCountArray[dayOfMonth] == null ? realmLogItem.getReviewDateCount() : mReviewDateCountArray[dayOfMonth] + realmLogItem.getReviewDateCount();
            mReviewTimeCountArray[dayOfMonth] =
                    mReviewTimeCountArray[dayOfMonth] == null ? realmLogItem.getReviewTimeCount() : mReviewTimeCountArray[dayOfMonth] + realmLogItem.getReviewTimeCount();
            mCountArray[dayOfMonth] =
                    mCountArray[dayOfMonth] == null ? 1 : mCountArray[dayOfMonth] + 1;

            // Each record goes into the list as it is aggregated, so the list and the chart cover
            // the same records.
            mItemAdapter.add(new RealmLogItem[]{realmLogItem});
        }

        // New arrays on each call; a day with no records keeps a null average and shows no point.
        mEvaluationAverageArray = new Float[mDaysOfMonth];
        mReviewDateFactorAverageArray = new Float[mDaysOfMonth];
        mReviewTimeFactorAverageArray = new Float[mDaysOfMonth];
        for (int dayOfMonth = 0; dayOfMonth < mDaysOfMonth; dayOfMonth++) {
            mEvaluationAverageArray[dayOfMonth] =
                    evaluationCountArray[dayOfMonth] == null || evaluationCountArray[dayOfMonth] == 0 ? null : evaluationSumArray[dayOfMonth] / evaluationCountArray[dayOfMonth];
            mReviewDateFactorAverageArray[dayOfMonth] =
                    reviewDateFactorCountArray[dayOfMonth] == null || reviewDateFactorCountArray[dayOfMonth] == 0 ? null : reviewDateFactorSumArray[dayOfMonth] / reviewDateFactorCountArray[dayOfMonth];
            mReviewTimeFactorAverageArray[dayOfMonth] =
                    reviewTimeFactorCountArray[dayOfMonth] == null || reviewTimeFactorCountArray[dayOfMonth] == 0 ? null : reviewTimeFactorSumArray[dayOfMonth] / reviewTimeFactorCountArray[dayOfMonth];
        }

        // All five sets are LineDataSet instances. The switch handler depends on that when it casts each
        // set.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(getEvaluationAverageDataset());
        dataSets.add(getReviewDateCountDataset());
        dataSets.add(getReviewTimeCountDataset());
        dataSets.add(getReviewDateFactorDataset());
        dataSets.add(getReviewTimeFactorDataset());

        LineData data = new LineData(dataSets);

        // The value label formatter is the same formatter class that setChartView gives the x-axis
        // and left axis.
        DayAxisValueFormatter dayAxisValueFormatter = new DayAxisValueFormatter();
        for (Object dataSet : data.getDataSets()) {
            ((IDataSet) dataSet).setValueFormatter(dayAxisValueFormatter);
        }

        // Replaces any earlier data on the chart; postSetChartData then animates it in.
        mChart.setData(data);
    }

    /**
     * Styles the chart for the selected month: description text, fixed axis ranges, a line marking
     * today and the three horizontal reference lines. It reads mDaysOfMonth, so setDaysOfMonth
     * must run first.
     */
    private void setChartView() {
        if (mChart.getDescription().mEnabled) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, mYear);
            calendar.set(Calendar.MONTH, mMonth);
            // Day 1, so today's day (e.g. the 31st) cannot roll a shorter month into the next.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // The description reads year and month as "yyyy-MM" in the default locale.
            mChart.getDescription().mText = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(calendar.getTimeInMillis()));
            mChart.getDescription().mTextColor = getResources().getColor(R.color.mpchart_chart_description_text_color);
            mChart.getDescription().setTextSize(12f);
        }

        XAxis xAxis = mChart.getXAxis();
        xAxis.mPosition = XAxis.XAxisPosition.BOTTOM;
        // 标签数量限制在坐标轴允许的最小、最大标签数之间
        if (getContext() != null && DisplayUtils.getScreenWidth(getContext()) < 400) { // 屏幕宽度小于 400 时
            int labelCount = mDaysOfMonth / 2;
            if (labelCount > xAxis.mAxisMaxLabels) labelCount = xAxis.mAxisMaxLabels;
            if (labelCount < xAxis.mAxisMinLabels) labelCount = xAxis.mAxisMinLabels;
            xAxis.mLabelCount = labelCount;
        } else {
            int labelCount = mDaysOfMonth;
            if (labelCount > xAxis.mAxisMaxLabels) labelCount = xAxis.mAxisMaxLabels;
            if (labelCount < xAxis.mAxisMinLabels) labelCount = xAxis.mAxisMinLabels;
            xAxis.mLabelCount = labelCount;
        }
        xAxis.mAxisLineColor = getResources().getColor(R.color.mpchart_xaxis_axis_line_color);
        xAxis.mTextColor = getResources().getColor(R.color.mpchart_xaxis_text_color);
        xAxis.mDrawAxisLine = true;
        // The x-axis spans 0 to days minus one, one unit per zero-based day index, e.g. 0 to 29
        // for a 30-day month.
        float axisMaximum = mDaysOfMonth - 1;
        xAxis.mCustomAxisMax = true;
        xAxis.mAxisMaximum = axisMaximum;
        // The fields are set directly rather than through setters, so the range is recomputed by
        // hand after each bound change. This first value uses the old minimum, and the line after
        // the minimum is set corrects it.
        xAxis.mAxisRange = Math.abs(xAxis.mAxisMaximum - xAxis.mAxisMinimum); // axis range
        float axisMinimum = 0f;
        xAxis.mCustomAxisMin = true;
        xAxis.mAxisMinimum = axisMinimum;
        xAxis.mAxisRange = Math.abs(xAxis.mAxisMaximum - xAxis.mAxisMinimum); // axis range
        xAxis.mAxisValueFormatter = new DayAxisValueFormatter();
        xAxis.mDrawGridLines = mSwitchMaterial.isChecked();
        xAxis.mGridColor = getResources().getColor(R.color.mpchart_xaxis_grid_color);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAxisLineWidth(1f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.mAxisLineColor = getResources().getColor(R.color.mpchart_yaxisleft_axis_line_color);
        leftAxis.mTextColor = getResources().getColor(R.color.mpchart_yaxisleft_text_color);
        leftAxis.mDrawAxisLine = true;
        leftAxis.mAxisValueFormatter = new DayAxisValueFormatter();
        leftAxis.mDrawGridLines = mSwitchMaterial.isChecked();
        leftAxis.mGridColor = getResources().getColor(R.color.mpchart_yaxisleft_grid_color);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setAxisLineWidth(1f);
        // The left axis is fixed at 0 to 200, the scale of the evaluation and factor series and of
        // the limit lines at 50, 100 and 150.
        axisMaximum = 200f;
        leftAxis.mCustomAxisMax = true;
        leftAxis.mAxisMaximum = axisMaximum;
        leftAxis.mAxisRange = Math.abs(leftAxis.mAxisMaximum - leftAxis.mAxisMinimum); // axis range
        axisMinimum = 0f;
        leftAxis.mCustomAxisMin = true;
        leftAxis.mAxisMinimum = axisMinimum;
        leftAxis.mAxisRange = Math.abs(leftAxis.mAxisMaximum - leftAxis.mAxisMinimum); // axis range

        // No bounds are set on the right axis, so the count series keep the chart's own range.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.mAxisLineColor = getResources().getColor(R.color.mpchart_yaxisright_axis_line_color);
        rightAxis.mTextColor = getResources().getColor(R.color.mpchart_yaxisright_text_color);
        rightAxis.mDrawAxisLine = true;
        rightAxis.mDrawGridLines = mSwitchMaterial.isChecked();
        rightAxis.mGridColor = getResources().getColor(R.color.mpchart_yaxisright_grid_color);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setAxisLineWidth(1f);

        // Existing limit lines are removed first so a repeated setView does not stack copies.
        xAxis.removeAllLimitLines();
        leftAxis.removeAllLimitLines();

        Calendar calendar = Calendar.getInstance();
        // The today line is drawn only when the displayed month is the current month, at index
        // today minus one.
        if (calendar.get(Calendar.YEAR) == mYear && calendar.get(Calendar.MONTH) == mMonth) {
            float xIndex = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            LimitLine llxAxis = new LimitLine(xIndex);
            llxAxis.mLineColor = getResources().getColor(R.color.mpchart_todayxaxis_line_color);
            llxAxis.setLineWidth(0.5f);
            llxAxis.mLabelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            llxAxis.setTextSize(10f);
            llxAxis.mTextColor = getResources().getColor(R.color.mpchart_todayxaxis_text_color);
            llxAxis.mTypeface = tfRegular;
            xAxis.addLimitLine(llxAxis);
        }

        // Reference lines at 150, 100 and 50 on the left axis, each with its own label and colour;
        // the middle one is drawn at 1 px, the others at 0.5 px.
        LimitLine ll0 = new LimitLine(150f, getResources().getString(R.string.mpchart_llbetter_text));
        ll0.mLineColor = getResources().getColor(R.color.mpchart_llbetter_line_color);
        ll0.setLineWidth(0.5f);
        ll0.enableDashedLine(10f, 10f, 0f);
        ll0.mLabelPosition = LimitLine.LimitLabelPosition.LEFT_TOP;
        ll0.setTextSize(10f);
        ll0.mTextColor = getResources().getColor(R.color.mpchart_llbetter_text_color);
        ll0.mTypeface = tfRegular;
        LimitLine ll1 = new LimitLine(100f, getResources().getString(R.string.mpchart_llnormal_text));
        ll1.mLineColor = getResources().getColor(R.color.mpchart_llnormal_line_color);
        ll1.setLineWidth(1f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.mLabelPosition = LimitLine.LimitLabelPosition.LEFT_TOP;
        ll1.setTextSize(10f);
        ll1.mTextColor = getResources().getColor(R.color.mpchart_llnormal_text_color);
        ll1.mTypeface = tfRegular;
        LimitLine ll2 = new LimitLine(50f, getResources().getString(R.string.mpchart_llworse_text));
        ll2.mLineColor = getResources().getColor(R.color.mpchart_llworse_line_color);
        ll2.setLineWidth(0.5f);
        ll2.enableDashedLine(10f, 10f, 0f);
        ll2.mLabelPosition = LimitLine.LimitLabelPosition.LEFT_TOP;
        ll2.setTextSize(10f);
        ll2.mTextColor = getResources().getColor(R.color.mpchart_llworse_text_color);
        ll2.mTypeface = tfRegular;

        leftAxis.mDrawLimitLineBehindData = true; // 设置绘制 LimitLines 在 data set 图形之后
        xAxis.mDrawLimitLineBehindData = true; // 设置绘制 LimitLines 在 data set 图形之后
        leftAxis.addLimitLine(ll0);
        leftAxis.addLimitLine(ll1);
        leftAxis.addLimitLine(ll2);
    }

    /**
     * Sets the month bounds and day count from mYear and mMonth, which setView assigns first.
     */
    private void setDaysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth); // MONTH 字段 return 0 <= calendar.get(Calendar.MONTH) && calendar.get(Calendar.MONTH) <= 11;
        DateUtils.resetToMonthStart(calendar);
        mTimestampStart = calendar.getTimeInMillis();
        // Month length in days, from the calendar: a month with a daylight-saving change is an hour
        // shorter or longer than its days times 24 h. Every per-day array and the x-axis range are
        // sized from this value.
        mDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Adding one month also rolls over the year, so month index 11 moves to month 0 of the
        // next year before the reset gives the end bound.
        calendar.add(Calendar.MONTH, 1);
        DateUtils.resetToMonthStart(calendar);
        mTimestampEnd = calendar.getTimeInMillis();
    }

    /**
     * Styles the legend only while it is enabled; setting the enabled flag is left to callers.
     */
    private void setLegend() {
        if (mChart.getLegend().mEnabled) {
            // modify the legend ...
            mChart.getLegend().mDrawInside = true;
            mChart.getLegend().mVerticalAlignment = Legend.LegendVerticalAlignment.TOP;
            mChart.getLegend().mHorizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT;
            mChart.getLegend().mOrientation = Legend.LegendOrientation.VERTICAL;

            // 将内容区域右侧偏移量由像素换算为 dp
            float offsetRight = mChart.getViewPortHandler().offsetRight();
            DisplayMetrics displayMetrics = Utils.mMetrics;
            // Without initialised display metrics the error is logged and the pixel value is
            // passed on without division.
            if (displayMetrics == null) {
                Log.e("MPChartLib-Utils",
                        "Utils NOT INITIALIZED. You need to call Utils.init(...) at least once before calling Utils.convertPixelsToDp(...). Otherwise conversion does not take place.");
            } else {
                offsetRight /= displayMetrics.density;
            }
            mChart.getLegend().mXOffset = Utils.convertDpToPixel(offsetRight + 8f); // x

            // Legend entries run right to left, starting from the right edge next to the right
            // axis.
            mChart.getLegend().mDirection = Legend.LegendDirection.RIGHT_TO_LEFT;
            mChart.getLegend().mTextColor = getResources().getColor(R.color.mpchart_legend_text_color);
            mChart.getLegend().setTextSize(9f);
            mChart.getLegend().mTypeface = tfRegular;
            mChart.getLegend().mWordWrapEnabled = true;
            mChart.getLegend().mForm = Legend.LegendForm.LINE;
        }
    }

    /**
     * The call order matters: setDaysOfMonth sets the day count and timestamps the later steps
     * read, setChartData fills mCountArray before setCalendarData reads it, and postSetChartData
     * animates the data just set.
     */
    private void setView() {
        mYear = mCalendarView.getSelectedCalendar().year;
        mMonth = mCalendarView.getSelectedCalendar().month - 1; // MONTH 字段 return 0 <= calendar.get(Calendar.MONTH) && calendar.get(Calendar.MONTH) <= 11;

        setDaysOfMonth();
        setChartView();
        setChartData();
        postSetChartData();
        setCalendarData();

        // Asks the RecyclerView to lay out again after the adapter contents were replaced.
        mRecyclerView.requestLayout(); // 刷新 mRecyclerView 的显示
    }

    /**
     * Binds the views and sets up the list adapters and chart behaviour; it must run before
     * setView, which onResume calls later.
     */
    public void initView(@NonNull View view) {
        mCalendarView = view.findViewById(R.id.calendar_view);

        // Create the adapter
        mItemAdapter = new ItemAdapter<>();
        mFastAdapter = FastAdapter.with(Arrays.asList(mItemAdapter)); // Create the FastAdapter with our adapter
        mRecyclerView = view.findViewById(R.id.rv_recycler_view);
        mRecyclerView.setHasFixedSize(true); // 如果我们提前知道 RecyclerView 的大小不变，调用(设置)该项可以获得一些性能提升。这会让 RecyclerView 避免重新计算大小变化。
        mRecyclerView.setAdapter(mFastAdapter);

        mSwitchMaterial = (SwitchMaterial) view.findViewById(R.id.switch_toggle_grid_and_legend);

        mChart = (LineChart) view.findViewById(R.id.chart);
        mChart.setBackgroundColor(getResources().getColor(R.color.mpchart_chart_background_color));
        mChart.setGridBackgroundColor(getResources().getColor(R.color.mpchart_chart_grid_background_color));
        mChart.setBorderColor(getResources().getColor(R.color.mpchart_chart_border_color));
        mChart.setNoDataTextColor(getResources().getColor(R.color.mpchart_chart_no_data_text_color));

        // With the description on, setChartView and postSetChartData take their description
        // branches.
        mChart.getDescription().mEnabled = true;

        mChart.setTouchEnabled(true); // enable touch gestures

        mChart.setDragEnabled(true); // enable scaling and dragging
        mChart.setScaleEnabled(true);
        // Lets the chart fit the y range to the visible entries while the user scales and drags.
        mChart.setAutoScaleMinMaxEnabled(true); // 是否自适应最小、最大值

        mChart.setPinchZoom(true);
    }

    /**
     * Static accessor through which the anonymous listeners and fill formatters reach the chart.
     */
    public static LineChart getChart(AnalysisFragment fragment) {
        return fragment.mChart;
    }

    /**
     * Static hooks that re-run setLegend or the whole setView from listener code.
     */
    public static void refreshLegend(AnalysisFragment fragment) {
        fragment.setLegend();
    }

    public static void refreshView(AnalysisFragment fragment) {
        fragment.setView();
    }

    // 以下为 Fragment 的常规代码。

    public AnalysisFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AnalysisFragment.
     */
    @NonNull
    public static AnalysisFragment newInstance(String param1, String param2) {
        // Stores both strings in the fragment's arguments bundle.
        AnalysisFragment fragment = new AnalysisFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * View fields assigned in initView and used from setView onward.
     */
    private LineChart mChart;

    private SwitchMaterial mSwitchMaterial;

    private CalendarView mCalendarView;

    private ItemAdapter<RealmLogItem> mItemAdapter;
    private FastAdapter<RealmLogItem> mFastAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Puts a marker on each day that has at least one record, with the record count as its text
     * and a fixed colour. Keys come from Day.toString, and the calendar view gets a new map on
     * each call, so days without records have no marker.
     */
    private void setCalendarData() {
        HashMap<String, Day> map = new HashMap<>();
        for (int dayOfMonth = 0; dayOfMonth < mDaysOfMonth; dayOfMonth++) {
            if (mCountArray[dayOfMonth] != null) {
                // Adds one to month and day to go from the zero-based indexes used here to the
                // one-based values the calendar view uses.
                Day schemeCalendar = getSchemeCalendar(mYear, mMonth + 1, dayOfMonth + 1, 0xFF40DB25, String.valueOf(mCountArray[dayOfMonth]));
                map.put(schemeCalendar.toString(), schemeCalendar);
            }
        }
        mCalendarView.setSchemeDate(map);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Opens Realm before super.onCreate, so it is ready before any view code that queries it.
        Logger.log("onCreate()#");

        mRealm = MemoryDatabase.getRealm();

        super.onCreate(savedInstanceState);

        // Both typefaces are loaded here; tfRegular is the one the limit lines and legend use.
        tfRegular = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
        tfLight = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Light.ttf");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Logger.log("onCreateView()#");

        // Registers the fragment for options menu callbacks, then inflates the layout without
        // attaching it to the container.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_analysis, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the Realm opened in onCreate.
        MemoryDatabase.closeRealm(mRealm);
    }

    @Override
    public void onResume() {
        super.onResume();

        // setView runs before setListeners so the chart already holds data when the switch handler
        // can first fire; listeners are attached again on each resume.
        setView();
        setListeners();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Logger.log("onViewCreated()#");

        super.onViewCreated(view, savedInstanceState);

        // Binds the views once the layout exists, before onResume uses them.
        initView(view);
    }

    /**
     * Attaches the switch and calendar listeners; both work through the static helpers so they act
     * on this fragment's chart.
     */
    private void setListeners() {
        // Show grid and legend
        mSwitchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The switch drives grid lines on all three axes, the legend and the value labels
                // together.
                getChart(AnalysisFragment.this).getXAxis().mDrawGridLines = isChecked;
                getChart(AnalysisFragment.this).getAxisLeft().mDrawGridLines = isChecked;
                getChart(AnalysisFragment.this).getAxisRight().mDrawGridLines = isChecked;
                getChart(AnalysisFragment.this).getLegend().mEnabled = isChecked;
                refreshLegend(AnalysisFragment.this);

                // Both casts hold because setChartData always builds a LineData whose sets all come
                // from the LineDataSet builders above. The chart must already hold data, which setView in
                // onResume provides before this listener is attached.
                for (ILineDataSet set : ((LineData) getChart(AnalysisFragment.this).getData()).getDataSets()) {
                    ((LineDataSet) set).mDrawValues = isChecked;
                }

                // Redraws the chart so the toggled flags take effect.
                getChart(AnalysisFragment.this).invalidate();
            }
        });

        // Handles selection of a calendar day.
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Day calendar, boolean isClick) { // 清空图表并按所选日期重新加载
                // Clears the chart before rebuilding it for the selection.
                getChart(AnalysisFragment.this).clear();
                refreshView(AnalysisFragment.this);
            }
        });
    }
}
