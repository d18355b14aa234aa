/*
 * Builds the query-condition dialog view, fills it from a stored RealmQueryCondition and lets the
 * caller read the user's choices back. The constructor inflates the layout, wires help toasts and
 * visibility listeners and looks up each widget. It then loads the condition that
 * findQueryCondition returns for 0L and checks the matching boxes and radio buttons. The listeners
 * keep two visibility rules: the datetime container shows only while the has-datetime box is
 * checked, and the review-time group shows only while both the scheduled box and the Today button
 * are checked. The getters read live widget state into importance lists, datetime values and sort
 * codes 110 to 117 or -1.
 */
package com.talmelix.flashcard.clazz;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.database.MemoryDatabase;

import com.talmelix.flashcard.entity.RealmQueryCondition;
import com.talmelix.flashcard.maker.memory.reminder.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class QueryCondition {
    /**
     * Owns the datetime widgets inside the root view; bound in the constructor and read by the
     * datetime getters.
     */
    private DatetimeClass mDatetimeClass;
    private EditText mEditTextQueryConditionName;
    private CheckBox mCheckBoxImportance0;
    private CheckBox mCheckBoxImportance1;
    private CheckBox mCheckBoxImportance2;
    private CheckBox mCheckBoxImportance3;
    private CheckBox mCheckBoxImportance4;
    private CheckBox mCheckBoxImportance5;
    private CheckBox mCheckBoxHasDatetime;
    private View mContainerDatetime;
    private CheckBox mCheckBoxIsReviewDateScheduled;
    private RadioGroup mRadioGroupReviewDate;
    private RadioButton mRadioButtonReviewBefore;
    private RadioButton mRadioButtonReviewAfter;
    private RadioButton mRadioButtonReviewToday;
    private RadioGroup mRadioGroupReviewTime;
    private RadioButton mRadioButtonReviewTodayPast;
    private RadioButton mRadioButtonReviewTodayFuture;
    private RadioGroup mRadioGroupSort;
    private RadioButton mRadioButtonNone;
    private RadioButton mRadioButtonImportanceDescending;
    private RadioButton mRadioButtonRememberDegreeAscending;
    private RadioButton mRadioButtonDatetimeAscending;
    private RadioButton mRadioButtonDatetimeDescending;
    private RadioButton mRadioButtonReviewDateTimeAscending;
    private RadioButton mRadioButtonReviewDateTimeDescending;
    private RadioButton mRadioButtonReviewDateCountAscending;
    private RadioButton mRadioButtonReviewDateFactorAscending;
    private final Context mContext;
    /**
     * Used only in the constructor to load the stored condition; this class never closes it.
     */
    private final Realm mRealm;
    /**
     * Inflated with a null parent, so the caller has to attach it, for example as a dialog's
     * content view.
     */
    private final View mRootView;

    public QueryCondition(Context context, Realm realm) {
        this.mContext = context;
        this.mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_query, null);
        this.mRealm = realm;
        this.mDatetimeClass = new DatetimeClass(context);
        // Each help icon shows its explanation as a long toast and changes nothing else.
        this.mRootView.findViewById(R.id.iv_help_importance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(QueryCondition.this.mContext, R.string.msg_help_importance, Toast.LENGTH_LONG).show();
            }
        });
        this.mRootView.findViewById(R.id.iv_help_has_datetime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(QueryCondition.this.mContext, R.string.msg_help_has_datetime, Toast.LENGTH_LONG).show();
            }
        });
        this.mRootView.findViewById(R.id.iv_help_is_review_date_scheduled).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(QueryCondition.this.mContext, R.string.msg_help_is_review_date_scheduled, Toast.LENGTH_LONG).show();
            }
        });
        this.mEditTextQueryConditionName = (EditText) this.mRootView.findViewById(R.id.et_query_name);
        // Limits the query name to 16 characters, whether typed or pasted.
        this.mEditTextQueryConditionName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        this.mCheckBoxImportance0 = (CheckBox) this.mRootView.findViewById(R.id.cb_importance_0);
        this.mCheckBoxImportance1 = (CheckBox) this.mRootView.findViewById(R.id.cb_importance_1);
        this.mCheckBoxImportance2 = (CheckBox) this.mRootView.findViewById(R.id.cb_importance_2);
        this.mCheckBoxImportance3 = (CheckBox) this.mRootView.findViewById(R.id.cb_importance_3);
        this.mCheckBoxImportance4 = (CheckBox) this.mRootView.findViewById(R.id.cb_importance_4);
        this.mCheckBoxImportance5 = (CheckBox) this.mRootView.findViewById(R.id.cb_importance_5);
        this.mCheckBoxHasDatetime = (CheckBox) this.mRootView.findViewById(R.id.cb_has_datetime);
        // The listener reads mContainerDatetime only when it fires, so the field just has to be
        // assigned before the first setChecked below, not before the listener is set.
        this.mCheckBoxHasDatetime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                QueryCondition.this.mContainerDatetime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        this.mContainerDatetime = this.mRootView.findViewById(R.id.container_datetime);
        this.mCheckBoxIsReviewDateScheduled = (CheckBox) this.mRootView.findViewById(R.id.cb_is_review_date_scheduled);
        // Hides both review groups when scheduling is off; turning it on shows the time group only
        // if Today is already checked.
        this.mCheckBoxIsReviewDateScheduled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                QueryCondition.this.mRadioGroupReviewDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                QueryCondition.this.mRadioGroupReviewTime.setVisibility(isChecked && QueryCondition.this.mRadioButtonReviewToday.isChecked() ? View.VISIBLE : View.GONE);
            }
        });
        this.mRadioGroupReviewDate = (RadioGroup) this.mRootView.findViewById(R.id.rg_review_date);
        this.mRadioButtonReviewBefore = (RadioButton) this.mRadioGroupReviewDate.findViewById(R.id.rb_review_before);
        this.mRadioButtonReviewAfter = (RadioButton) this.mRadioGroupReviewDate.findViewById(R.id.rb_review_after);
        this.mRadioButtonReviewToday = (RadioButton) this.mRadioGroupReviewDate.findViewById(R.id.rb_review_today);
        this.mRadioButtonReviewToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Leaving Today clears Past and Future, so isReviewTodayPast and
                // isReviewTodayFuture read false until Today is chosen again and one of them is
                // picked.
                if (!isChecked) {
                    QueryCondition.this.mRadioGroupReviewTime.clearCheck();
                }
                QueryCondition.this.mRadioGroupReviewTime.setVisibility(isChecked && QueryCondition.this.mCheckBoxIsReviewDateScheduled.isChecked() ? View.VISIBLE : View.GONE);
            }
        });
        this.mRadioGroupReviewTime = (RadioGroup) this.mRootView.findViewById(R.id.rg_review_time);
        this.mRadioButtonReviewTodayPast = (RadioButton) this.mRadioGroupReviewTime.findViewById(R.id.rb_review_today_past);
        this.mRadioButtonReviewTodayFuture = (RadioButton) this.mRadioGroupReviewTime.findViewById(R.id.rb_review_today_future);
        this.mRadioGroupSort = (RadioGroup) this.mRootView.findViewById(R.id.rg_sort);
        this.mRadioButtonNone = (RadioButton) this.mRootView.findViewById(R.id.rb_sort_none);
        this.mRadioButtonImportanceDescending = (RadioButton) this.mRootView.findViewById(R.id.rb_sort_importance_descending);
        this.mRadioButtonRememberDegreeAscending = (RadioButton) this.mRootView.findViewById(R.id.rb_remember_degree_ascending);
        this.mRadioButtonDatetimeAscending = (RadioButton) this.mRootView.findViewById(R.id.rb_datetime_ascending);
        this.mRadioButtonDatetimeDescending = (RadioButton) this.mRootView.findViewById(R.id.rb_datetime_descending);
        this.mRadioButtonReviewDateTimeAscending = (RadioButton) this.mRootView.findViewById(R.id.rb_review_date_time_ascending);
        this.mRadioButtonReviewDateTimeDescending = (RadioButton) this.mRootView.findViewById(R.id.rb_review_date_time_descending);
        this.mRadioButtonReviewDateCountAscending = (RadioButton) this.mRootView.findViewById(R.id.rb_review_date_count_ascending);
        this.mRadioButtonReviewDateFactorAscending = (RadioButton) this.mRootView.findViewById(R.id.rb_review_date_factor_ascending);
        // Loads the stored condition for 0L. Its fields drive every initial widget state below,
        // and each setChecked that changes a state fires the listeners set above.
        RealmQueryCondition findQueryCondition = MemoryDatabase.getInstance().findQueryCondition(this.mRealm, 0L);
        // A null or empty importance list leaves the six boxes in their layout state; otherwise
        // box n is checked when n is in the list, so [1, 4] checks boxes 1 and 4.
        if (findQueryCondition.getImportanceList() != null && !findQueryCondition.getImportanceList().isEmpty()) {
            this.mCheckBoxImportance0.setChecked(findQueryCondition.getImportanceList().contains(0));
            this.mCheckBoxImportance1.setChecked(findQueryCondition.getImportanceList().contains(1));
            this.mCheckBoxImportance2.setChecked(findQueryCondition.getImportanceList().contains(2));
            this.mCheckBoxImportance3.setChecked(findQueryCondition.getImportanceList().contains(3));
            this.mCheckBoxImportance4.setChecked(findQueryCondition.getImportanceList().contains(4));
            this.mCheckBoxImportance5.setChecked(findQueryCondition.getImportanceList().contains(5));
        }
        // A stored datetime length of -1 means no datetime filter, matching the -1 that
        // getDatetimeMode returns when the box is unchecked.
        this.mCheckBoxHasDatetime.setChecked(findQueryCondition.getDatetimeLength() != -1);
        // Hidden explicitly because setChecked(false) on a box that is already unchecked fires no
        // listener.
        if (!this.mCheckBoxHasDatetime.isChecked()) {
            this.mContainerDatetime.setVisibility(View.GONE);
        }
        int datetimeMode = findQueryCondition.getDatetimeLength();
        long datetimeValue = findQueryCondition.getDatetime();
        boolean isDatetimeEnabled = findQueryCondition.isZoned();
        this.mDatetimeClass.bind(this.mRootView, datetimeMode, datetimeValue, isDatetimeEnabled);
        this.mCheckBoxIsReviewDateScheduled.setChecked(findQueryCondition.isReviewDateScheduled());
        // Same reason as above: the scheduled listener does not run when the box stays unchecked,
        // so both groups are hidden here.
        if (!this.mCheckBoxIsReviewDateScheduled.isChecked()) {
            this.mRadioGroupReviewDate.setVisibility(View.GONE);
            this.mRadioGroupReviewTime.setVisibility(View.GONE);
        }
        // The three review-date buttons share one RadioGroup, so checking one unchecks the others;
        // if all three stored flags are false, none is checked.
        this.mRadioButtonReviewBefore.setChecked(findQueryCondition.isReviewBefore());
        this.mRadioButtonReviewAfter.setChecked(findQueryCondition.isReviewAfter());
        this.mRadioButtonReviewToday.setChecked(findQueryCondition.isReviewToday());
        // Re-applied after restoring Today because the Today listener does not fire when its state
        // is unchanged.
        if (!this.mRadioButtonReviewToday.isChecked()) {
            this.mRadioGroupReviewTime.setVisibility(View.GONE);
        }
        this.mRadioButtonReviewTodayPast.setChecked(findQueryCondition.isReviewTodayPast());
        this.mRadioButtonReviewTodayFuture.setChecked(findQueryCondition.isReviewTodayFuture());
        // Sort mode -1 or 0 selects None, and 110 and 112 to 117 each check one button. The 111
        // button is hidden, so a stored 111 leaves no button checked and getSortOrder then returns
        // -1 until the user picks one.
        this.mRadioButtonNone.setChecked(findQueryCondition.getSortMode() == -1 || findQueryCondition.getSortMode() == 0);
        this.mRadioButtonImportanceDescending.setChecked(findQueryCondition.getSortMode() == 110);
        this.mRadioButtonRememberDegreeAscending.setVisibility(View.GONE);
        this.mRadioButtonDatetimeAscending.setChecked(findQueryCondition.getSortMode() == 112);
        this.mRadioButtonDatetimeDescending.setChecked(findQueryCondition.getSortMode() == 113);
        this.mRadioButtonReviewDateTimeAscending.setChecked(findQueryCondition.getSortMode() == 114);
        this.mRadioButtonReviewDateTimeDescending.setChecked(findQueryCondition.getSortMode() == 115);
        this.mRadioButtonReviewDateCountAscending.setChecked(findQueryCondition.getSortMode() == 116);
        this.mRadioButtonReviewDateFactorAscending.setChecked(findQueryCondition.getSortMode() == 117);
    }

    /**
     * Returns 0 when DatetimeClass reports mode 0, otherwise the millis it computes for its
     * current mode. The has-datetime box is not consulted here, so callers pair this with
     * getDatetimeMode.
     */
    public final long getDatetimeMillis() {
        if (this.mDatetimeClass.getMode() == 0) {
            return 0;
        }
        return this.mDatetimeClass.getMillis(this.mDatetimeClass.getMode());
    }

    /**
     * -1 when the has-datetime box is off, otherwise DatetimeClass's current mode.
     */
    public final int getDatetimeMode() {
        return this.mCheckBoxHasDatetime.isChecked() ? this.mDatetimeClass.getMode() : -1;
    }

    /**
     * Builds the list in ascending order 0 to 5 from the checked boxes, so boxes 2 and 5 give [2,
     * 5]; with none checked the result is an empty list, not null.
     */
    public final List<Integer> getSelectedImportances() {
        ArrayList arrayList = new ArrayList();
        if (this.mCheckBoxImportance0.isChecked()) {
            arrayList.add(0);
        }
        if (this.mCheckBoxImportance1.isChecked()) {
            arrayList.add(1);
        }
        if (this.mCheckBoxImportance2.isChecked()) {
            arrayList.add(2);
        }
        if (this.mCheckBoxImportance3.isChecked()) {
            arrayList.add(3);
        }
        if (this.mCheckBoxImportance4.isChecked()) {
            arrayList.add(4);
        }
        if (this.mCheckBoxImportance5.isChecked()) {
            arrayList.add(5);
        }
        return arrayList;
    }

    /**
     * Delegates to DatetimeClass, whose widgets were bound in the constructor.
     */
    public final boolean isDatetimeEnabled() {
        return this.mDatetimeClass.isEnabled();
    }

    /**
     * Returns the trimmed text, so '  Exam  ' gives 'Exam' and blank input gives an empty string;
     * null only if the field was not found in the layout.
     */
    public final String getQueryName() {
        EditText editText = this.mEditTextQueryConditionName;
        if (editText == null) {
            return null;
        }
        return editText.getText().toString().trim();
    }

    public final View getRootView() {
        return this.mRootView;
    }

    /**
     * Maps the checked sort button id back to the codes restored in the constructor. None or no
     * selection gives -1, so a condition restored from 0 reads back as -1.
     */
    public final int getSortOrder() {
        int checkedRadioButtonId = this.mRadioGroupSort.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rb_sort_importance_descending) {
            return 110;
        }
        if (checkedRadioButtonId == R.id.rb_remember_degree_ascending) {
            return 111;
        }
        if (checkedRadioButtonId == R.id.rb_datetime_ascending) {
            return 112;
        }
        if (checkedRadioButtonId == R.id.rb_datetime_descending) {
            return 113;
        }
        if (checkedRadioButtonId == R.id.rb_review_date_time_ascending) {
            return 114;
        }
        if (checkedRadioButtonId == R.id.rb_review_date_time_descending) {
            return 115;
        }
        if (checkedRadioButtonId == R.id.rb_review_date_count_ascending) {
            return 116;
        }
        return checkedRadioButtonId == R.id.rb_review_date_factor_ascending ? 117 : -1;
    }

    /**
     * Reads the live radio state; Before, After and Today are exclusive within their group.
     */
    public final boolean isReviewAfter() {
        return this.mRadioButtonReviewAfter.isChecked();
    }

    public final boolean isReviewBefore() {
        return this.mRadioButtonReviewBefore.isChecked();
    }

    /**
     * Reports the checkbox even when the review groups under it are hidden.
     */
    public final boolean isReviewDateScheduled() {
        return this.mCheckBoxIsReviewDateScheduled.isChecked();
    }

    public final boolean isReviewToday() {
        return this.mRadioButtonReviewToday.isChecked();
    }

    /**
     * Past and Future are exclusive within the review-time group, and both can be false.
     */
    public final boolean isReviewTodayFuture() {
        return this.mRadioButtonReviewTodayFuture.isChecked();
    }

    public final boolean isReviewTodayPast() {
        return this.mRadioButtonReviewTodayPast.isChecked();
    }

    /**
     * Only reveals the name field; getQueryName reads it whether it is shown or not.
     */
    public final void showQueryName() {
        this.mEditTextQueryConditionName.setVisibility(View.VISIBLE);
    }
}
