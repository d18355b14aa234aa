package com.talmelix.flashcard.clazz;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date/time input of the card editor and of the query dialog (layout_datetime, found under the
 * view it is bound to). The length (also called date pattern index or mode) is the number of
 * leading fields in use, from 0 (no date) over year, month, day, hour and minute to 6 (seconds),
 * as in the arrays datetime_pattern. The check box says whether the fields are local time (the
 * device zone) or zone-free (kept in UTC), as RealmCardItem.formatDatetime reads them.
 */
public class DatetimeClass {
    public interface OnStateChangedListener {
        /** The user changed the input; isChanged: it now differs from what was bound. */
        void stateChanged(boolean isChanged);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context mContext;
    /** The wall-clock fields, kept in UTC so that no zone shifts them. */
    private final Calendar mFields = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    private int mLength;
    private boolean mIsLocal;

    private int mBoundLength;
    private long mBoundFields;
    private boolean mBoundLocal;

    @Nullable
    private Spinner mSpinnerLength;
    @Nullable
    private Button mButtonDate;
    @Nullable
    private Button mButtonTime;
    @Nullable
    private CheckBox mCheckBoxLocal;
    @Nullable
    private OnStateChangedListener mListener;

    public DatetimeClass(Context context) {
        mContext = context;
    }

    public void setOnChangeListener(@Nullable OnStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * Shows timestamp with the given length (clamped to 0..6) and zone flag in the views of
     * layout_datetime under root.
     */
    public void bind(@NonNull View root, int length, long timestamp, boolean isLocal) {
        mLength = Math.max(0, Math.min(length, FIELDS.length));
        mIsLocal = isLocal;
        final Calendar calendar = new GregorianCalendar(zone(isLocal));
        calendar.setTimeInMillis(timestamp);
        mFields.clear();
        for (int field : FIELDS) {
            mFields.set(field, calendar.get(field));
        }
        mFields.set(Calendar.ERA, calendar.get(Calendar.ERA));
        mBoundLength = mLength;
        mBoundFields = mFields.getTimeInMillis();
        mBoundLocal = mIsLocal;

        mSpinnerLength = root.findViewById(R.id.sp_datetime_length);
        mButtonDate = root.findViewById(R.id.btn_datetime_date);
        mButtonTime = root.findViewById(R.id.btn_datetime_time);
        mCheckBoxLocal = root.findViewById(R.id.cb_datetime_local);
        if (mSpinnerLength != null) {
            mSpinnerLength.setSelection(mLength, false);
            mSpinnerLength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position != mLength) {
                        mLength = position;
                        onChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        if (mCheckBoxLocal != null) {
            mCheckBoxLocal.setOnCheckedChangeListener(null);
            mCheckBoxLocal.setChecked(mIsLocal);
            mCheckBoxLocal.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mIsLocal = isChecked;
                onChanged();
            });
        }
        if (mButtonDate != null) {
            mButtonDate.setOnClickListener(v -> new DatePickerDialog(mContext, (picker, year, month, day) -> {
                mFields.set(year, month, day);
                onChanged();
            }, mFields.get(Calendar.YEAR), mFields.get(Calendar.MONTH), mFields.get(Calendar.DAY_OF_MONTH)).show());
        }
        if (mButtonTime != null) {
            mButtonTime.setOnClickListener(v -> new TimePickerDialog(mContext, (picker, hour, minute) -> {
                mFields.set(Calendar.HOUR_OF_DAY, hour);
                mFields.set(Calendar.MINUTE, minute);
                onChanged();
            }, mFields.get(Calendar.HOUR_OF_DAY), mFields.get(Calendar.MINUTE), true).show());
        }
        updateViews();
    }

    public void bindView(@NonNull View root, int datePatternIndex, long timestamp, boolean isLocalTime) {
        bind(root, datePatternIndex, timestamp, isLocalTime);
    }

    public void bindDatetimeView(@NonNull View root, int datetimeLength, long timestamp, boolean isZoned) {
        bind(root, datetimeLength, timestamp, isZoned);
    }

    public int getMode() {
        return mLength;
    }

    public int getDatePatternIndex() {
        return mLength;
    }

    public int getDatetimeLength() {
        return mLength;
    }

    public boolean isEnabled() {
        return mIsLocal;
    }

    public boolean isLocalTime() {
        return mIsLocal;
    }

    public boolean isZoned() {
        return mIsLocal;
    }

    /**
     * The input as a timestamp with only the first length fields (the rest at their start, e.g.
     * length 3 gives midnight of the day), in the device zone when local, else in UTC.
     */
    public long getMillis(int length) {
        final Calendar calendar = new GregorianCalendar(zone(mIsLocal));
        calendar.clear();
        calendar.set(Calendar.ERA, mFields.get(Calendar.ERA));
        for (int i = 0; i < FIELDS.length && i < length; i++) {
            calendar.set(FIELDS[i], mFields.get(FIELDS[i]));
        }
        return calendar.getTimeInMillis();
    }

    public long getTimestamp(int datePatternIndex) {
        return getMillis(datePatternIndex);
    }

    public long getTimeInMillis(int datetimeLength) {
        return getMillis(datetimeLength);
    }

    private void onChanged() {
        updateViews();
        if (mListener != null) {
            mListener.stateChanged(mLength != mBoundLength || mIsLocal != mBoundLocal
                    || mFields.getTimeInMillis() != mBoundFields);
        }
    }

    private void updateViews() {
        final String[] patterns = mContext.getResources().getStringArray(R.array.datetime_pattern);
        if (mButtonDate != null) {
            mButtonDate.setEnabled(mLength > 0);
            mButtonDate.setText(mLength > 0 ? format(patterns[Math.min(mLength, 3)]) : "");
        }
        if (mButtonTime != null) {
            mButtonTime.setEnabled(mLength > 3);
            mButtonTime.setText(mLength > 3 ? format(patterns[mLength].substring(patterns[3].length()).trim()) : "");
        }
        if (mCheckBoxLocal != null) {
            mCheckBoxLocal.setEnabled(mLength > 0);
        }
    }

    @NonNull
    private String format(@NonNull String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(mFields.getTimeZone());
        return format.format(mFields.getTime());
    }

    @NonNull
    private static TimeZone zone(boolean isLocal) {
        return isLocal ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC");
    }
}
