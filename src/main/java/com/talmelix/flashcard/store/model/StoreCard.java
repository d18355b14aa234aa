/*
 * Holds one card's data: two text sides, related ids, tags, a time value with its length and zone
 * flag, a title and an importance level.
 */
package com.talmelix.flashcard.store.model;

import java.util.ArrayList;

public class StoreCard {
    private long identifier;
    private String front;
    private String back;
    private ArrayList<Long> relate_ids;
    private String tags;
    private long datetime;
    private String title;
    private int datetime_length;
    private boolean is_zoned;
    private int importance;
    private long deck_id;

    public long getIdentifier() {
        return identifier;
    }

    public String getFront() {
        return front;
    }

    public String getBack() {
        return back;
    }

    /**
     * Hands back the stored list itself, not a copy, so any change a caller makes to it alters
     * this card.
     */
    public ArrayList<Long> getRelateIds() {
        return relate_ids;
    }

    public String getTags() {
        return tags;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getTitle() {
        return title;
    }

    public int getDatetimeLength() {
        return datetime_length;
    }

    public boolean isZoned() {
        return is_zoned;
    }

    public int getImportance() {
        return importance;
    }

    /**
     * Front and back are the only fields this class lets callers change.
     */
    public void setFront(String front) {
        this.front = front;
    }

    public void setBack(String back) {
        this.back = back;
    }
}
