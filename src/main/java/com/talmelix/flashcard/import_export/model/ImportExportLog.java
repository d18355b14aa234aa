/*
 * Holds one review log entry for import and export, filled through chained setters. Each setter
 * assigns one field and returns the same instance, so an entry can be built in one expression. The
 * class declares no constructor, so it has only the implicit no-argument one, and any field no
 * setter touched stays 0 or null.
 */
package com.talmelix.flashcard.import_export.model;

public class ImportExportLog {

    private long identifier;
    private String title_plus_datetime;
    private long timestamp;
    private String deck_name;
    private int evaluation;
    private int review_date_factor;
    private int review_date_count;
    private int review_time_factor;
    private int review_time_count;

    public final long getIdentifier() {
        return identifier;
    }

    public final String getTitlePlusDatetime() {
        return title_plus_datetime;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getDeckName() {
        return deck_name;
    }

    public final int getEvaluation() {
        return evaluation;
    }

    public final int getReviewDateFactor() {
        return review_date_factor;
    }

    public final int getReviewDateCount() {
        return review_date_count;
    }

    public final int getReviewTimeFactor() {
        return review_time_factor;
    }

    public final int getReviewTimeCount() {
        return review_time_count;
    }

    /**
     * Returns this rather than a new object, so every call in a chain changes the one instance. A
     * caller that keeps the result and the original holds the same entry twice.
     */
    public final ImportExportLog setIdentifier(long identifier) {
        this.identifier = identifier;
        return this;
    }

    public final ImportExportLog setTitlePlusDatetime(String title_plus_datetime) {
        this.title_plus_datetime = title_plus_datetime;
        return this;
    }

    public final ImportExportLog setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public final ImportExportLog setDeckName(String deck_name) {
        this.deck_name = deck_name;
        return this;
    }

    public final ImportExportLog setEvaluation(int evaluation) {
        this.evaluation = evaluation;
        return this;
    }

    public final ImportExportLog setReviewDateFactor(int review_date_factor) {
        this.review_date_factor = review_date_factor;
        return this;
    }

    public final ImportExportLog setReviewDateCount(int review_date_count) {
        this.review_date_count = review_date_count;
        return this;
    }

    public final ImportExportLog setReviewTimeFactor(int review_time_factor) {
        this.review_time_factor = review_time_factor;
        return this;
    }

    public final ImportExportLog setReviewTimeCount(int review_time_count) {
        this.review_time_count = review_time_count;
        return this;
    }

}
