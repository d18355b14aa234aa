/*
 * Holds a saved filter for card queries as a Realm object. It stores a name, a time window, flags
 * for which review-date groups to include, a list of importance values, a sort mode and an order
 * number. The constructor turns zoned time on. The other flags start false, the numbers start at
 * zero and the importance list starts null until withImportance or setImportanceList sets it.
 * withImportance returns the same object, so calls can be chained. The identifier is the Realm
 * primary key, so two stored conditions cannot share one.
 */
package com.talmelix.flashcard.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class RealmQueryCondition extends RealmObject {

    /** 唯一ID。 */
    @PrimaryKey
    private long identifier;

    /** 名称。 */
    private String name;

    /** 时间刻度。 */
    private long datetime;

    /** 时间刻度长度。 */
    private int datetime_length;

    /** 是否使用区域时间。 */
    private boolean is_zoned;

    /** 是否已安排复习日期。 */
    private boolean is_review_date_scheduled;

    /** 是否包括“今日到期”的事项。 */
    private boolean is_review_today;

    /** 是否包括“今天后期”的事项。 */
    private boolean is_review_today_future;

    /** 是否包括“今日过期”的事项。 */
    private boolean is_review_today_past;

    /** 是否包括“之前的”事项。 */
    private boolean is_review_before;

    /** 是否包括“之后的”事项。 */
    private boolean is_review_after;

    /** 是否包括“保留”的事项。 */
    private boolean is_reserved;

    /** 重要程度列表。 */
    private RealmList<Integer> importance_list;

    /** 排序方式。 */
    private int sort_mode;

    /** 排序号。 */
    private long order_id;

    /**
     * Only is_zoned gets a non-default value. Every other field keeps its Java default.
     */
    public RealmQueryCondition() {
        setZoned(true);
    }

    /**
     * 重要程度过滤器。
     */
    public final RealmQueryCondition withImportance(List<Integer> sequence)
    {
        // Builds a new list instead of clearing the current one. The earlier list is replaced, not
        // changed.
        RealmList<Integer> query = new RealmList<>();
        // Null or empty input leaves the new list empty, so after this call the importance list is
        // empty rather than null.
        if (sequence != null && !sequence.isEmpty()) {
            query.addAll(sequence);
        }
        setImportanceList(query);
        return this;
    }

    /**
     * This is the primary key, so it must differ from every other stored condition before the
     * object is stored.
     */
    public void setIdentifier(long val) {
        identifier = val;
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setDatetime(long val) {
        datetime = val;
    }

    public long getDatetime() {
        return datetime;
    }

    /**
     * The length is an int, while the datetime it goes with is a long.
     */
    public void setDatetimeLength(int val) {
        datetime_length = val;
    }

    public int getDatetimeLength() {
        return datetime_length;
    }

    public void setZoned(boolean val) {
        is_zoned = val;
    }

    public boolean isZoned() {
        return is_zoned;
    }

    public void setReviewDateScheduled(boolean val) {
        this.is_review_date_scheduled = val;
    }

    public boolean isReviewDateScheduled() {
        return is_review_date_scheduled;
    }

    public void setReviewToday(boolean val) {
        this.is_review_today = val;
    }

    public boolean isReviewToday() {
        return is_review_today;
    }

    public void setReviewTodayFuture(boolean val) {
        this.is_review_today_future = val;
    }

    public boolean isReviewTodayFuture() {
        return is_review_today_future;
    }

    public void setReviewTodayPast(boolean val) {
        this.is_review_today_past = val;
    }

    public boolean isReviewTodayPast() {
        return is_review_today_past;
    }

    public void setReviewBefore(boolean val) {
        this.is_review_before = val;
    }

    public boolean isReviewBefore() {
        return is_review_before;
    }

    public void setReviewAfter(boolean val) {
        this.is_review_after = val;
    }

    public boolean isReviewAfter() {
        return is_review_after;
    }

    public void setReserved(boolean val) {
        this.is_reserved = val;
    }

    public boolean isReserved() {
        return is_reserved;
    }

    /**
     * Takes a raw RealmList and stores it as given, null included. Unlike withImportance, it does
     * not turn null into an empty list.
     */
    public void setImportanceList(RealmList val) {
        importance_list = val;
    }

    public RealmList<Integer> getImportanceList() {
        return importance_list;
    }

    /**
     * Stores the sort mode as a bare int with no range check.
     */
    public void setSortMode(int val) {
        sort_mode = val;
    }

    public int getSortMode() {
        return sort_mode;
    }

    /**
     * Stores the order number as given. Nothing here keeps it unique.
     */
    public void setOrderId(long val) {
        order_id = val;
    }

    public long getOrderId() {
        return order_id;
    }

    public void setName(String val) {
        name = val;
    }

    public String getName() {
        return name;
    }

}
