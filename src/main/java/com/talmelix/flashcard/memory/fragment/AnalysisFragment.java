package com.talmelix.flashcard.memory.fragment;

import android.animation.ObjectAnimator;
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
import cc.brainbook.android.mpchart.data.Entry;

import com.google.android.gms.internal.ads.f00;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.talmelix.flashcard.item.RealmLogItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.mikepenz.fastadapter.FastAdapter;

import d0.j_2;

import app.database.MemoryDatabase;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.m0_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import logging.Logger;

import s.b_2;

import t7.a_2;

import u.c_2;
import u.h_2;
import u.i_2;

import app.util.DateUtils;
import app.util.DisplayUtils;

import v.k_2;

import w.d_2;

import y.g;

import z.e_2;
import z.f_2;

/**
 * 按月显示复习记录的统计图表、日历标记和记录列表
 */
public class AnalysisFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Typeface tfRegular;
    private Typeface tfLight;
    public Realm mRealm;

    /**
     * Builds the line of daily average evaluations. It reads mEvaluationAverageArray, so
     * setChartData must compute the averages first.
     */
    @NonNull
    private f_2 getEvaluationAverageDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        // Days without records are skipped, so the line breaks there instead of dropping to zero.
        // The x value is the zero-based day index.
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mEvaluationAverageArray[i] != null) { // 即数据非空, 此时为平均评价值
                Entry v = new Entry(i, mEvaluationAverageArray[i]);
                values.add(v);
            }
        }
        k_2 evaluationSet;
        evaluationSet = new k_2(values, getResources().getString(R.string.review_activity_tool_guide_title_0));
        evaluationSet.j = 1f;
        evaluationSet.i = 20;
        evaluationSet.F = 1;
        evaluationSet.m = false;
        evaluationSet.L = null;
        evaluationSet.R0(getResources().getColor(R.color.mpchart_evaluation_color));
        evaluationSet.X0(1f);
        evaluationSet.N = false;
        evaluationSet.O = false;
        evaluationSet.l = false;
        evaluationSet.U0();
        if (evaluationSet.z != null) {
            evaluationSet.v = getResources().getColor(R.color.mpchart_evaluation_highLight_color);
            evaluationSet.V0();
        }
        evaluationSet.E = true;
        evaluationSet.M = new d_2() {
            @Override
            public float a(f_2 dataSet, g dataProvider) {
                return getChart(AnalysisFragment.this).getAxisLeft().D;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            evaluationSet.B = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
        } else {
            evaluationSet.W0();
        }
        return evaluationSet;
    }

    /**
     * Builds the dashed review-date count line from mReviewDateCountArray, with the same gap rule
     * for empty days.
     */
    @NonNull
    private f_2 getReviewDateCountDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mReviewDateCountArray[i] != null) { // 即数据非空, 此时为复习数量
                Entry v = new Entry(i, mReviewDateCountArray[i]);
                values.add(v);
            }
        }
        k_2 reviewCountSet;
        reviewCountSet = new k_2(values, getResources().getString(R.string.mpchart_label_review_date_count));
        reviewCountSet.d = i_2.a_2.RIGHT;
        reviewCountSet.k = new DashPathEffect(new float[]{10f, 10f}, 0f); // DashPathEffect(float[] intervals, float phase)此处数组的长度必须是偶数
        reviewCountSet.j = 1f;
        reviewCountSet.i = 20;
        reviewCountSet.F = 1;
        reviewCountSet.m = false;
        reviewCountSet.Y0(10f);
        reviewCountSet.R0(getResources().getColor(R.color.mpchart_review_date_count_color));
        reviewCountSet.X0(0f);
        reviewCountSet.O = false;
        if (reviewCountSet.N) {
            reviewCountSet.Z0(getResources().getColor(R.color.mpchart_review_date_count_circle_color));
            reviewCountSet.b1();
        }
        if (reviewCountSet.O) {
            reviewCountSet.H = getResources().getColor(R.color.mpchart_circle_hole_color);
            reviewCountSet.a1(2f);
        }
        reviewCountSet.l = false;
        reviewCountSet.U0();
        reviewCountSet.v = getResources().getColor(R.color.mpchart_review_date_count_highLight_color);
        reviewCountSet.V0();
        if (reviewCountSet.E) {
            reviewCountSet.M = new d_2() {
                @Override
                public float a(f_2 dataSet, g dataProvider) {
                    return getChart(AnalysisFragment.this).getAxisLeft().D;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                reviewCountSet.B = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            } else {
                reviewCountSet.W0();
            }
        }
        return reviewCountSet;
    }

    /**
     * Builds the review-date factor line from the per-day averages. Days without records are left
     * out.
     */
    @NonNull
    private f_2 getReviewDateFactorDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mReviewDateFactorAverageArray[i] != null) { // 即数据非空, 此时复习因子数据
                Entry v = new Entry(i, mReviewDateFactorAverageArray[i]);
                values.add(v);
            }
        }
        k_2 reviewDateFactorSet;
        reviewDateFactorSet = new k_2(values, getResources().getString(R.string.mpchart_label_review_date_factor));
        reviewDateFactorSet.j = 3f;
        reviewDateFactorSet.i = 20;
        reviewDateFactorSet.F = 3;
        reviewDateFactorSet.c1();
        reviewDateFactorSet.m = false;
        reviewDateFactorSet.L = null;
        reviewDateFactorSet.R0(getResources().getColor(R.color.mpchart_review_date_factor_color));
        reviewDateFactorSet.X0(3f);
        reviewDateFactorSet.N = false;
        reviewDateFactorSet.O = false;
        reviewDateFactorSet.l = false;
        reviewDateFactorSet.U0();
        reviewDateFactorSet.v = getResources().getColor(R.color.mpchart_review_date_factor_highLight_color);
        reviewDateFactorSet.V0();
        if (reviewDateFactorSet.E) {
            reviewDateFactorSet.M = new d_2() {
                @Override
                public float a(f_2 dataSet, g dataProvider) {
                    return getChart(AnalysisFragment.this).getAxisLeft().D;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                reviewDateFactorSet.B = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            } else {
                reviewDateFactorSet.W0();
            }
        }
        return reviewDateFactorSet;
    }

    /**
     * Builds the dashed line of per-day record counts from mCountArray.
     */
    @NonNull
    private f_2 getReviewTimeCountDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mCountArray[i] != null) { // 即数据非空, 此时为复习时间的记录数量
                Entry v = new Entry(i, mCountArray[i]);
                values.add(v);
            }
        }
        k_2 reviewCountSet;
        reviewCountSet = new k_2(values, getResources().getString(R.string.mpchart_label_review_time_count));
        reviewCountSet.d = i_2.a_2.RIGHT;
        reviewCountSet.k = new DashPathEffect(new float[]{10f, 10f}, 0f); // DashPathEffect(float[] intervals, float phase)此处数组的长度必须是偶数
        reviewCountSet.j = 1f;
        reviewCountSet.i = 20;
        reviewCountSet.F = 1;
        reviewCountSet.m = false;
        reviewCountSet.Y0(10f);
        reviewCountSet.R0(getResources().getColor(R.color.mpchart_review_time_count_color));
        reviewCountSet.X0(0f);
        reviewCountSet.O = false;
        if (reviewCountSet.N) {
            reviewCountSet.Z0(getResources().getColor(R.color.mpchart_review_time_count_circle_color));
            reviewCountSet.b1();
        }
        if (reviewCountSet.O) {
            reviewCountSet.H = getResources().getColor(R.color.mpchart_circle_hole_color);
            reviewCountSet.a1(2f);
        }
        reviewCountSet.l = false;
        reviewCountSet.U0();
        reviewCountSet.v = getResources().getColor(R.color.mpchart_review_time_count_highLight_color);
        reviewCountSet.V0();
        if (reviewCountSet.E) {
            reviewCountSet.M = new d_2() {
                @Override
                public float a(f_2 dataSet, g dataProvider) {
                    return getChart(AnalysisFragment.this).getAxisLeft().D;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                reviewCountSet.B = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            } else {
                reviewCountSet.W0();
            }
        }
        return reviewCountSet;
    }

    /**
     * Builds the review-time factor line from the per-day averages. Days without records are left
     * out.
     */
    @NonNull
    private f_2 getReviewTimeFactorDataset() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDaysOfMonth; i++) { // 循环日期
            if (mReviewTimeFactorAverageArray[i] != null) { // 即数据非空, 此时复习因子数据
                Entry v = new Entry(i, mReviewTimeFactorAverageArray[i]);
                values.add(v);
            }
        }
        k_2 reviewTimeFactorSet;
        reviewTimeFactorSet = new k_2(values, getResources().getString(R.string.mpchart_label_review_time_factor));
        // A gap length of 0 makes this dash effect draw a continuous line.
        reviewTimeFactorSet.k = new DashPathEffect(new float[]{10f, 0f}, 0f); // DashPathEffect(float[] intervals, float phase)此处数组的长度必须是偶数
        reviewTimeFactorSet.j = 3f;
        reviewTimeFactorSet.i = 20;
        reviewTimeFactorSet.F = 3;
        reviewTimeFactorSet.c1();
        reviewTimeFactorSet.m = false;
        reviewTimeFactorSet.Y0(0f);
        reviewTimeFactorSet.R0(getResources().getColor(R.color.mpchart_review_time_factor_color));
        reviewTimeFactorSet.X0(3f);
        reviewTimeFactorSet.N = false;
        reviewTimeFactorSet.O = false;
        reviewTimeFactorSet.l = false;
        reviewTimeFactorSet.U0();
        reviewTimeFactorSet.v = getResources().getColor(R.color.mpchart_review_time_factor_highLight_color);
        reviewTimeFactorSet.V0();
        if (reviewTimeFactorSet.E) {
            reviewTimeFactorSet.M = new d_2() {
                @Override
                public float a(f_2 dataSet, g dataProvider) {
                    return getChart(AnalysisFragment.this).getAxisLeft().D;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                reviewTimeFactorSet.B = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            } else {
                reviewTimeFactorSet.W0();
            }
        }
        return reviewTimeFactorSet;
    }

    /**
     * Set by setDaysOfMonth. Every per-day array below has exactly this length, with index 0 being
     * the first day of the month.
     */
    private int mDaysOfMonth;
    /**
     * A null entry means the day had no records.
     */
    private Float[] mEvaluationAverageArray;
    private Float[] mReviewDateFactorAverageArray;
    private Integer[] mReviewDateCountArray;
    private Float[] mReviewTimeFactorAverageArray;
    private Integer[] mReviewTimeCountArray;
    private Integer[] mCountArray;

    private int mYear;
    /**
     * Zero-based, as in Calendar.MONTH.
     */
    private int mMonth;
    /**
     * Start of the displayed month and start of the next month, both in milliseconds.
     */
    private long mTimestampStart;
    private long mTimestampEnd;

    /**
     * Bundles a year, a one-based month, a day, a colour and a label into a CalendarView scheme
     * mark.
     */
    @NonNull
    private f.a_2 getSchemeCalendar(int year, int month, int day, int color, String text) { // 获取CalendarView的Scheme
        f.a_2 calendar = new f.a_2();
        calendar.c = year;
        calendar.d = month;
        calendar.e = day;
        calendar.j = color;
        calendar.i = text;
        return calendar;
    }

    private void postSetChartData() {
        // 图表 Y 方向的入场动画，1500 毫秒
        s.a_2 chartAnimator = mChart.w;
        // ObjectAnimator resolves "phaseY" by reflection to a setPhaseY(float) method on the
        // target. The name must match that setter exactly.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(chartAnimator, "phaseY", new float[]{0f, 1f});
        animatorY.setInterpolator(b_2.a);
        animatorY.setDuration(1500);
        animatorY.addUpdateListener(chartAnimator.a);
        animatorY.start();

        // setLegend checks this same flag, so it is set from the switch before setLegend runs.
        mChart.getLegend().a = mSwitchMaterial.isChecked();
        setLegend();

        if (mChart.getDescription().a) {
            mChart.getDescription().i = Paint.Align.LEFT;
            mChart.getDescription().b = j_2.c(5f);
            mChart.getDescription().c = j_2.c(15f);

            // Deferred with post() to the chart's message queue. The viewport bounds are then read
            // after the current setup has finished, not in the middle of it.
            mChart.post(new Runnable() {
                @Override
                public void run() {
                    // 将标题放在图表内容区域的左上角，加上偏移量
                    float x = getChart(AnalysisFragment.this).getViewPortHandler().b.left + getChart(AnalysisFragment.this).getDescription().b;
                    float y = getChart(AnalysisFragment.this).getViewPortHandler().b.top + getChart(AnalysisFragment.this).getDescription().c;
                    c_2 description = getChart(AnalysisFragment.this).getDescription();
                    d0.f_2 position = description.h;
                    // The existing position object is updated in place when present. A new one is
                    // created only the first time.
                    if (position == null) {
                        description.h = d0.f_2.b(x, y);
                    } else {
                        position.b = x;
                        position.c = y;
                    }
                }
            });
        }
    }

    /**
     * Rebuilds everything for the current month: per-day totals, averages, list items and chart
     * data. setDaysOfMonth must run first to provide mDaysOfMonth and the timestamps.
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

        mItemAdapter.p();
        MemoryDatabase.getInstance();
        // 查询该月份时间范围内的所有记录
        RealmQuery<RealmLogItem> query = mRealm.where(RealmLogItem.class);
        query.m("timestamp", mTimestampStart);
        query.b.b();
        query.c.k(query.b.o().e, "timestamp", m0_2.c(mTimestampEnd));
        query.t("timestamp", 2);
        RealmResults<RealmLogItem> realmResults = query.i();
        for (RealmLogItem realmLogItem : realmResults) {
            // Turns a timestamp into a zero-based day index by counting whole days since the month
            // start. For example, start + 2.5 days is 216,000,000 ms, and dividing by 86,400,000
            // gives 2, which is the third day. Every returned record must fall inside the
            // displayed month. A record outside it gives an index below 0 or at least
            // mDaysOfMonth, and the array write throws.
            int dayOfMonth = (int) ((realmLogItem.getTimestamp() - mTimestampStart) / (1000L * 60 * 60 * 24));
            // Each per-day slot starts as null and takes the first value as it is. A slot still
            // null afterwards therefore means no record fell on that day, not a zero total.
            evaluationSumArray[dayOfMonth] =
                    evaluationSumArray[dayOfMonth] == null ? (float) realmLogItem.getEvaluation() : evaluationSumArray[dayOfMonth] + realmLogItem.getEvaluation();
            evaluationCountArray[dayOfMonth] =
                    evaluationCountArray[dayOfMonth] == null ? 1F : evaluationCountArray[dayOfMonth] + 1F;
            reviewDateFactorSumArray[dayOfMonth] =
                    reviewDateFactorSumArray[dayOfMonth] == null ? (float) realmLogItem.getReviewDateFactor() : reviewDateFactorSumArray[dayOfMonth] + realmLogItem.getReviewDateFactor();
            reviewDateFactorCountArray[dayOfMonth] =
                    reviewDateFactorCountArray[dayOfMonth] == null ? 1F : reviewDateFactorCountArray[dayOfMonth] + 1F;
            reviewTimeFactorSumArray[dayOfMonth] =
                    reviewTimeFactorSumArray[dayOfMonth] == null ? (float) realmLogItem.getReviewTimeFactor() : reviewTimeFactorSumArray[dayOfMonth] + realmLogItem.getReviewTimeFactor();
            reviewTimeFactorCountArray[dayOfMonth] =
                    reviewTimeFactorCountArray[dayOfMonth] == null ? 1F : reviewTimeFactorCountArray[dayOfMonth] + 1F;
            mReviewDateCountArray[dayOfMonth] =
                    mReviewDateCountArray[dayOfMonth] == null ? realmLogItem.getReviewDateCount() : mReviewDateCountArray[dayOfMonth] + realmLogItem.getReviewDateCount();
            mReviewTimeCountArray[dayOfMonth] =
                    mReviewTimeCountArray[dayOfMonth] == null ? realmLogItem.getReviewTimeCount() : mReviewTimeCountArray[dayOfMonth] + realmLogItem.getReviewTimeCount();
            mCountArray[dayOfMonth] =
                    mCountArray[dayOfMonth] == null ? 1 : mCountArray[dayOfMonth] + 1;

            mItemAdapter.l(new RealmLogItem[]{realmLogItem});
        }

        mEvaluationAverageArray = new Float[mDaysOfMonth];
        mReviewDateFactorAverageArray = new Float[mDaysOfMonth];
        mReviewTimeFactorAverageArray = new Float[mDaysOfMonth];
        for (int dayOfMonth = 0; dayOfMonth < mDaysOfMonth; dayOfMonth++) {
            // An average exists only for days that had records. For example, evaluations 3 and 5
            // give 8 / 2 = 4.0. Days left null become gaps in the lines rather than points at
            // zero.
            mEvaluationAverageArray[dayOfMonth] =
                    evaluationCountArray[dayOfMonth] == null || evaluationCountArray[dayOfMonth] == 0 ? null : evaluationSumArray[dayOfMonth] / evaluationCountArray[dayOfMonth];
            mReviewDateFactorAverageArray[dayOfMonth] =
                    reviewDateFactorCountArray[dayOfMonth] == null || reviewDateFactorCountArray[dayOfMonth] == 0 ? null : reviewDateFactorSumArray[dayOfMonth] / reviewDateFactorCountArray[dayOfMonth];
            mReviewTimeFactorAverageArray[dayOfMonth] =
                    reviewTimeFactorCountArray[dayOfMonth] == null || reviewTimeFactorCountArray[dayOfMonth] == 0 ? null : reviewTimeFactorSumArray[dayOfMonth] / reviewTimeFactorCountArray[dayOfMonth];
        }

        // All five sets are k_2 instances. The switch handler depends on that when it casts each
        // set.
        ArrayList<f_2> dataSets = new ArrayList<>();
        dataSets.add(getEvaluationAverageDataset());
        dataSets.add(getReviewDateCountDataset());
        dataSets.add(getReviewTimeCountDataset());
        dataSets.add(getReviewDateFactorDataset());
        dataSets.add(getReviewTimeFactorDataset());

        v.g data = new v.j_2(dataSets);

        // One formatter instance is shared by all sets.
        f00 dayAxisValueFormatter = new f00();
        for (Object dataSet : data.i) {
            ((e_2) dataSet).T(dayAxisValueFormatter);
        }

        mChart.setData(data);
    }

    /**
     * Styles the description, axes and limit lines. It reads mDaysOfMonth, mYear and mMonth, so
     * setDaysOfMonth must run first.
     */
    private void setChartView() {
        if (mChart.getDescription().a) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, mYear);
            calendar.set(Calendar.MONTH, mMonth);
            // The title shows the displayed month as year-month in the default locale.
            mChart.getDescription().g = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(calendar.getTimeInMillis()));
            mChart.getDescription().f = getResources().getColor(R.color.mpchart_chart_description_text_color);
            mChart.getDescription().a(12f);
        }

        h_2 xAxis = mChart.getXAxis();
        xAxis.J = 2;
        // 标签数量限制在坐标轴允许的最小、最大标签数之间
        if (getContext() != null && DisplayUtils.getScreenWidth(getContext()) < 400) { // 屏幕宽度小于 400 时
            // Narrow screens get half as many labels, e.g. 31 days give 15 by integer division,
            // before the clamp is applied.
            int labelCount = mDaysOfMonth / 2;
            if (labelCount > xAxis.G) labelCount = xAxis.G;
            if (labelCount < xAxis.F) labelCount = xAxis.F;
            xAxis.o = labelCount;
        } else {
            int labelCount = mDaysOfMonth;
            if (labelCount > xAxis.G) labelCount = xAxis.G;
            if (labelCount < xAxis.F) labelCount = xAxis.F;
            xAxis.o = labelCount;
        }
        xAxis.j = getResources().getColor(R.color.mpchart_xaxis_axis_line_color);
        xAxis.f = getResources().getColor(R.color.mpchart_xaxis_text_color);
        xAxis.q = true;
        // The x range runs from 0 to mDaysOfMonth - 1 to match the zero-based entry x values, e.g.
        // 0 to 30 for a 31-day month. The range is recomputed after each bound, so it stays
        // consistent whichever bound is set first.
        float axisMaximum = mDaysOfMonth - 1;
        xAxis.B = true;
        xAxis.C = axisMaximum;
        xAxis.E = Math.abs(xAxis.C - xAxis.D); // axis range
        float axisMinimum = 0f;
        xAxis.A = true;
        xAxis.D = axisMinimum;
        xAxis.E = Math.abs(xAxis.C - xAxis.D); // axis range
        xAxis.g = new f00();
        xAxis.r = mSwitchMaterial.isChecked();
        xAxis.h = getResources().getColor(R.color.mpchart_xaxis_grid_color);
        xAxis.h();
        xAxis.d();

        i_2 leftAxis = mChart.getAxisLeft();
        leftAxis.j = getResources().getColor(R.color.mpchart_yaxisleft_axis_line_color);
        leftAxis.f = getResources().getColor(R.color.mpchart_yaxisleft_text_color);
        leftAxis.q = true;
        leftAxis.g = new f00();
        leftAxis.r = mSwitchMaterial.isChecked();
        leftAxis.h = getResources().getColor(R.color.mpchart_yaxisleft_grid_color);
        leftAxis.h();
        leftAxis.d();
        // The left axis is fixed at 0 to 200, so the limit lines at 150, 100 and 50 always sit
        // inside the visible range.
        axisMaximum = 200f;
        leftAxis.B = true;
        leftAxis.C = axisMaximum;
        leftAxis.E = Math.abs(leftAxis.C - leftAxis.D); // axis range
        axisMinimum = 0f;
        leftAxis.A = true;
        leftAxis.D = axisMinimum;
        leftAxis.E = Math.abs(leftAxis.C - leftAxis.D); // axis range

        i_2 rightAxis = mChart.getAxisRight();
        rightAxis.j = getResources().getColor(R.color.mpchart_yaxisright_axis_line_color);
        rightAxis.f = getResources().getColor(R.color.mpchart_yaxisright_text_color);
        rightAxis.q = true;
        rightAxis.r = mSwitchMaterial.isChecked();
        rightAxis.h = getResources().getColor(R.color.mpchart_yaxisright_grid_color);
        rightAxis.h();
        rightAxis.d();

        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.YEAR) == mYear && calendar.get(Calendar.MONTH) == mMonth) {
            // The marker for today appears only when the displayed month is the current one. One
            // is subtracted because entry x values are zero-based days.
            float xIndex = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            u.g llxAxis = new u.g(xIndex);
            llxAxis.i = getResources().getColor(R.color.mpchart_todayxaxis_line_color);
            llxAxis.c(0.5f);
            llxAxis.m = 4;
            llxAxis.a(10f);
            llxAxis.f = getResources().getColor(R.color.mpchart_todayxaxis_text_color);
            llxAxis.d = tfRegular;
            xAxis.b(llxAxis);
        }

        u.g ll0 = new u.g(150f, getResources().getString(R.string.mpchart_llbetter_text));
        ll0.i = getResources().getColor(R.color.mpchart_llbetter_line_color);
        ll0.c(0.5f);
        ll0.b();
        ll0.m = 1;
        ll0.a(10f);
        ll0.f = getResources().getColor(R.color.mpchart_llbetter_text_color);
        ll0.d = tfRegular;
        u.g ll1 = new u.g(100f, getResources().getString(R.string.mpchart_llnormal_text));
        ll1.i = getResources().getColor(R.color.mpchart_llnormal_line_color);
        ll1.c(1f);
        ll1.b();
        ll1.m = 1;
        ll1.a(10f);
        ll1.f = getResources().getColor(R.color.mpchart_llnormal_text_color);
        ll1.d = tfRegular;
        u.g ll2 = new u.g(50f, getResources().getString(R.string.mpchart_llworse_text));
        ll2.i = getResources().getColor(R.color.mpchart_llworse_line_color);
        ll2.c(0.5f);
        ll2.b();
        ll2.m = 1;
        ll2.a(10f);
        ll2.f = getResources().getColor(R.color.mpchart_llworse_text_color);
        ll2.d = tfRegular;

        leftAxis.w = true; // 设置绘制 LimitLines 在 data set 图形之后
        xAxis.w = true; // 设置绘制 LimitLines 在 data set 图形之后
        leftAxis.b(ll0);
        leftAxis.b(ll1);
        leftAxis.b(ll2);
    }

    /**
     * Derives the month boundaries and day count from mYear and mMonth.
     */
    private void setDaysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth); // MONTH 字段 return 0 <= calendar.get(Calendar.MONTH) && calendar.get(Calendar.MONTH) <= 11;
        DateUtils.resetToMonthStart(calendar);
        mTimestampStart = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        DateUtils.resetToMonthStart(calendar);
        mTimestampEnd = calendar.getTimeInMillis();
        // Month length in whole days, taken from the two month starts. For example, a 30-day month
        // spans 2,592,000,000 ms, which gives 30. Every per-day array and the x-axis range are
        // sized from this value.
        mDaysOfMonth = (int) ((mTimestampEnd - mTimestampStart) / (1000L * 60 * 60 * 24));
    }

    /**
     * Styles the legend only while it is shown. It runs again whenever the switch changes its
     * visibility.
     */
    private void setLegend() {
        if (mChart.getLegend().a) {
            // modify the legend ...
            mChart.getLegend().k = true;
            mChart.getLegend().i = 1;
            mChart.getLegend().h = 3;
            mChart.getLegend().j = 2;

            // 将内容区域右侧偏移量由像素换算为 dp
            float offsetRight = mChart.getViewPortHandler().l();
            DisplayMetrics displayMetrics = j_2.a;
            if (displayMetrics == null) {
                Log.e("MPChartLib-Utils",
                        "Utils NOT INITIALIZED. You need to call Utils.init(...) at least once before calling Utils.convertPixelsToDp(...). Otherwise conversion does not take place.");
            } else {
                offsetRight /= displayMetrics.density;
            }
            mChart.getLegend().b = j_2.c(offsetRight + 8f); // x

            mChart.getLegend().l = 2;
            mChart.getLegend().f = getResources().getColor(R.color.mpchart_legend_text_color);
            mChart.getLegend().a(9f);
            mChart.getLegend().d = tfRegular;
            mChart.getLegend().w = true;
            mChart.getLegend().m = 6;
        }
    }

    /**
     * Reloads everything for the month selected in the calendar view. Runs on every resume and on
     * every date selection.
     */
    private void setView() {
        mYear = mCalendarView.getSelectedCalendar().c;
        // Shifted down by one to match the zero-based Calendar.MONTH used throughout this class.
        // setCalendarData adds the one back when it builds scheme dates.
        mMonth = mCalendarView.getSelectedCalendar().d - 1; // MONTH 字段 return 0 <= calendar.get(Calendar.MONTH) && calendar.get(Calendar.MONTH) <= 11;

        // Order matters here. setDaysOfMonth fixes the timestamps and mDaysOfMonth that the other
        // steps use to size their arrays and axes. setCalendarData reads mCountArray, which only
        // setChartData fills.
        setDaysOfMonth();
        setChartView();
        setChartData();
        postSetChartData();
        setCalendarData();

        mRecyclerView.requestLayout(); // 刷新 mRecyclerView 的显示
    }

    /**
     * Finds the views and configures the chart once per view. setView fills them with data later.
     */
    public void initView(@NonNull View view) {
        mCalendarView = view.findViewById(R.id.calendar_view);

        // Create the adapter
        mItemAdapter = new a_2<>();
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

        mChart.getDescription().a = true;

        mChart.setTouchEnabled(true); // enable touch gestures

        mChart.setDragEnabled(true); // enable scaling and dragging
        mChart.setScaleEnabled(true);
        mChart.setAutoScaleMinMaxEnabled(true); // 是否自适应最小、最大值

        mChart.setPinchZoom(true);
    }

    /**
     * Static accessors used by the anonymous listeners and the Runnable. They read the fields at
     * call time, so they always see the current chart.
     */
    public static LineChart getChart(AnalysisFragment fragment) {
        return fragment.mChart;
    }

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
        AnalysisFragment fragment = new AnalysisFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private LineChart mChart;

    private SwitchMaterial mSwitchMaterial;

    private CalendarView mCalendarView;

    private a_2<RealmLogItem> mItemAdapter;
    private FastAdapter<RealmLogItem> mFastAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Marks each day that has records with its record count. mCountArray must already be filled by
     * setChartData.
     */
    private void setCalendarData() {
        HashMap<String, f.a_2> map = new HashMap<>();
        for (int dayOfMonth = 0; dayOfMonth < mDaysOfMonth; dayOfMonth++) {
            if (mCountArray[dayOfMonth] != null) {
                // Month and day go back to one-based values here, since mMonth is zero-based and
                // dayOfMonth is an array index. Only days with at least one record get a mark, and
                // the mark is labelled with that day's record count.
                f.a_2 schemeCalendar = getSchemeCalendar(mYear, mMonth + 1, dayOfMonth + 1, 0xFF40DB25, String.valueOf(mCountArray[dayOfMonth]));
                // Keyed by the scheme's string form. Each day is added at most once per call, so
                // no entry is overwritten.
                map.put(schemeCalendar.toString(), schemeCalendar);
            }
        }
        mCalendarView.setSchemeDate(map);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        Logger.log("onCreate()#");

        // The Realm opened here belongs to this fragment and is closed in onDestroy. The records
        // that setChartData queries and hands to the list adapter come from it, and they are valid
        // only until it is closed.
        mRealm = MemoryDatabase.getRealm();

        super.onCreate(savedInstanceState);

        tfRegular = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
        tfLight = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Light.ttf");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Logger.log("onCreateView()#");

        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_analysis, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Once closed, neither mRealm nor the records already handed to the list adapter may be
        // used.
        MemoryDatabase.closeRealm(mRealm);
    }

    @Override
    public void onResume() {
        super.onResume();

        setView();
        // Listeners are attached after setView, so the switch handler never finds the chart
        // without data. Setting them again on every resume replaces the switch's previous
        // listener, because a CompoundButton keeps only one.
        setListeners();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Logger.log("onViewCreated()#");

        super.onViewCreated(view, savedInstanceState);

        // initView must run before onResume, because setView works on the views found here.
        initView(view);
    }

    private void setListeners() {
        // Show grid and legend
        mSwitchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                getChart(AnalysisFragment.this).getXAxis().r = isChecked;
                getChart(AnalysisFragment.this).getAxisLeft().r = isChecked;
                getChart(AnalysisFragment.this).getAxisRight().r = isChecked;
                getChart(AnalysisFragment.this).getLegend().a = isChecked;
                refreshLegend(AnalysisFragment.this);

                // Both casts hold because setChartData always builds a v.j_2 whose sets all come
                // from the k_2 builders above. The chart must already hold data, which setView in
                // onResume provides before this listener is attached.
                for (f_2 set : ((v.j_2) getChart(AnalysisFragment.this).getData()).i) {
                    ((k_2) set).l = isChecked;
                }

                getChart(AnalysisFragment.this).invalidate();
            }
        });

        mCalendarView.setOnCalendarSelectListener(new CalendarView.e_2() {
            @Override
            public void a() { // 清空图表并按所选日期重新加载
                // Clears the chart, then rebuilds the chart, the list and the calendar marks for
                // the newly selected month.
                getChart(AnalysisFragment.this).m();
                refreshView(AnalysisFragment.this);
            }
        });
    }
}
