/*
 * Holds one flashcard row for import and export and converts it to and from a single CSV line. The
 * opencsv annotations bind columns 0 to 19 by position, fromCsvLine reads the same indices by
 * hand, and toCsvLine writes them in the same order, so all three must change together when a
 * column is added or moved. fromCsvLine fills a fresh instance column by column and stops at the
 * last column the line has, leaving later fields at their defaults. relate_ids is the only list
 * column and is kept as comma-joined ids inside one CSV field.
 */
package com.talmelix.flashcard.import_export.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.util.CsvUtils;
import app.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvBindAndSplitByPosition;

public class ImportExportCard {

    /**
     * Column 0. It is the only column whose parse failure makes fromCsvLine reject the whole line.
     */
    @CsvBindByPosition(position = 0)
    private long identifier;

    @CsvBindByPosition(position = 1)
    private String front;

    @CsvBindByPosition(position = 2)
    private String back;

    @CsvBindByPosition(position = 3)
    private int importance;

    @CsvBindByPosition(position = 4)
    private long deck_id;

    @CsvBindByPosition(position = 5)
    private String title;

    @CsvBindByPosition(position = 6)
    private String tags;

    @CsvBindByPosition(position = 7)
    private int datetime_length;

    @CsvBindByPosition(position = 8)
    private long datetime;

    @CsvBindByPosition(position = 9)
    private boolean is_zoned;

    @CsvBindByPosition(position = 10)
    private int review_date_factor;

    @CsvBindByPosition(position = 11)
    private int review_date_count;

    @CsvBindByPosition(position = 12)
    private int review_date;

    @CsvBindByPosition(position = 13)
    private int review_date_degree;

    @CsvBindByPosition(position = 14)
    private int review_time_factor;

    @CsvBindByPosition(position = 15)
    private int review_time_count;

    @CsvBindByPosition(position = 16)
    private int review_time;

    @CsvBindByPosition(position = 17)
    private int review_time_degree;

    /**
     * Column 18. It starts at 0, and fromCsvLine keeps that value when the line ends before this
     * column or its text does not parse.
     */
    @CsvBindByPosition(position = 18)
    private int type = 0;

    /**
     * Column 19 for opencsv: the cell is split on commas into Long elements and joined back with
     * commas on write. fromCsvLine fills it with its own loop instead, and leaves it null when a
     * line has fewer than 20 columns.
     */
    @CsvBindAndSplitByPosition(collectionType = List.class, elementType = Long.class, position = 19, splitOn = ",", writeDelimiter = ",")
    private List<Long> relate_ids;


    public final long getIdentifier() {
        return identifier;
    }

    public final String getFront() {
        return front;
    }

    public final String getBack() {
        return back;
    }

    public final int getImportance() {
        return importance;
    }

    public final long getDeckId() {
        return deck_id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getTags() {
        return tags;
    }

    public final int getDatetimeLength() {
        return datetime_length;
    }

    public final long getDatetime() {
        return datetime;
    }

    public final boolean isZoned() {
        return is_zoned;
    }

    public final int getReviewDateFactor() {
        return review_date_factor;
    }

    public final int getReviewDateCount() {
        return review_date_count;
    }

    public final int getReviewDate() {
        return review_date;
    }

    public final int getReviewDateDegree() {
        return review_date_degree;
    }

    public final int getReviewTimeFactor() {
        return review_time_factor;
    }

    public final int getReviewTimeCount() {
        return review_time_count;
    }

    public final int getReviewTime() {
        return review_time;
    }

    public final int getReviewTimeDegree() {
        return review_time_degree;
    }

    public final int getType() {
        return type;
    }

    /**
     * Returns the held list itself, not a copy, and it may be null, for example for a card parsed
     * from a line shorter than 20 columns.
     */
    public final List<Long> getRelateIds() {
        return relate_ids;
    }


    /**
     * Parses one line into a card, or returns null when column 0 does not parse as a long. Every
     * later column is optional. Text fields are passed through unquoteCsv, numeric fields that
     * fail to parse are logged and keep their default, and the method returns as soon as the line
     * has no further column. For example, 7,"Hi",Bye gives identifier 7 with front and back set,
     * importance 0, type 0 and relate_ids null.
     */
    @Nullable
    public static ImportExportCard fromCsvLine(String csvLine) {
        // split on commas that are outside double quotes
        final String[] fields = csvLine.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);

        // With limit -1, split returns at least one element even for an empty line, so an empty
        // line is not caught here. It goes on to the identifier parse.
        if (fields == null || fields.length == 0) {
            return null;
        }

        ImportExportCard importExportCard = new ImportExportCard();
        try {
            importExportCard.identifier = Long.parseLong(CsvUtils.unquoteCsv(fields[0]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        // Each length check below returns the card built so far once the line runs out of columns.
        // A line cut short after column n keeps 0, false or null in every later field.
        if (fields.length <= 1) {
            return importExportCard;
        }

        importExportCard.front = CsvUtils.unquoteCsv(fields[1]);

        if (fields.length <= 2) {
            return importExportCard;
        }

        importExportCard.back = CsvUtils.unquoteCsv(fields[2]);

        if (fields.length <= 3) {
            return importExportCard;
        }

        // From this column on, a bad number only prints the stack trace. The field keeps its
        // default and parsing continues with the next column.
        try {
            importExportCard.importance = Integer.parseInt(CsvUtils.unquoteCsv(fields[3]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 4) {
            return importExportCard;
        }

        try {
            importExportCard.deck_id = Long.parseLong(CsvUtils.unquoteCsv(fields[4]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 5) {
            return importExportCard;
        }

        importExportCard.title = CsvUtils.unquoteCsv(fields[5]);

        if (fields.length <= 6) {
            return importExportCard;
        }

        importExportCard.tags = CsvUtils.unquoteCsv(fields[6]);

        if (fields.length <= 7) {
            return importExportCard;
        }

        try {
            importExportCard.datetime_length = Integer.parseInt(CsvUtils.unquoteCsv(fields[7]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 8) {
            return importExportCard;
        }

        try {
            importExportCard.datetime = Long.parseLong(CsvUtils.unquoteCsv(fields[8]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 9) {
            return importExportCard;
        }

        // Boolean.parseBoolean does not throw. Any text other than true, in any letter case, gives
        // false.
        try {
            importExportCard.is_zoned = Boolean.parseBoolean(CsvUtils.unquoteCsv(fields[9]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 10) {
            return importExportCard;
        }

        try {
            importExportCard.review_date_factor = Integer.parseInt(CsvUtils.unquoteCsv(fields[10]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 11) {
            return importExportCard;
        }

        try {
            importExportCard.review_date_count = Integer.parseInt(CsvUtils.unquoteCsv(fields[11]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 12) {
            return importExportCard;
        }

        try {
            importExportCard.review_date = Integer.parseInt(CsvUtils.unquoteCsv(fields[12]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 13) {
            return importExportCard;
        }

        try {
            importExportCard.review_date_degree = Integer.parseInt(CsvUtils.unquoteCsv(fields[13]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 14) {
            return importExportCard;
        }

        try {
            importExportCard.review_time_factor = Integer.parseInt(CsvUtils.unquoteCsv(fields[14]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 15) {
            return importExportCard;
        }

        try {
            importExportCard.review_time_count = Integer.parseInt(CsvUtils.unquoteCsv(fields[15]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 16) {
            return importExportCard;
        }

        try {
            importExportCard.review_time = Integer.parseInt(CsvUtils.unquoteCsv(fields[16]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 17) {
            return importExportCard;
        }

        try {
            importExportCard.review_time_degree = Integer.parseInt(CsvUtils.unquoteCsv(fields[17]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 18) {
            return importExportCard;
        }

        try {
            importExportCard.type = Integer.parseInt(CsvUtils.unquoteCsv(fields[18]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (fields.length <= 19) {
            return importExportCard;
        }

        // Once column 19 is reached the list is assigned even if it ends up empty. Blank entries
        // from SizeUtils.splitToList are skipped and entries that fail to parse are logged and
        // dropped, so entries "", "12", "x", "5" give [12, 5].
        final ArrayList<Long> relateIds = new ArrayList<>();
        for (final String input : (List<String>) SizeUtils.splitToList(CsvUtils.unquoteCsv(fields[19]))) {
            if (TextUtils.isEmpty(input)) {
                continue;
            }

            long output = 0;
            try {
                output = Long.parseLong(input);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                continue;
            }
            relateIds.add(output);
        }

        importExportCard.relate_ids = relateIds;

        return importExportCard;
    }

    /**
     * Writes the fields in column order 0 to 19, separated by commas. Text columns and the relate
     * ids go through quoteCsv with true; numeric and boolean columns go through it with false. A
     * null relate_ids becomes an empty last field. The joined ids contain commas, so reading the
     * line back depends on quoteCsv keeping them inside one quoted field for the split in
     * fromCsvLine.
     */
    public final String toCsvLine() {
        return CsvUtils.quoteCsv(String.valueOf(identifier), false) + "," +
                CsvUtils.quoteCsv(front, true) + "," +
                CsvUtils.quoteCsv(back, true) + "," +
                CsvUtils.quoteCsv(String.valueOf(importance), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(deck_id), false) + "," +
                CsvUtils.quoteCsv(title, true) + "," +
                CsvUtils.quoteCsv(tags, true) + "," +
                CsvUtils.quoteCsv(String.valueOf(datetime_length), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(datetime), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(is_zoned), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(review_date_factor), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(review_date_count), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(review_date), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(review_date_degree), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(review_time_factor), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(review_time_count), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(review_time), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(review_time_degree), false) + "," +
                CsvUtils.quoteCsv(String.valueOf(type), false) + "," +
                CsvUtils.quoteCsv(relate_ids == null ? "" : TextUtils.join(",", relate_ids), true);
    }


    /**
     * Used by fromCsvLine, and by opencsv, which creates beans through a no-argument constructor
     * before it sets the bound fields.
     */
    public ImportExportCard() {
    }

    /**
     * Assigns each argument directly. relateIds is kept as the given list reference, and type
     * takes the given value instead of its initial 0.
     */
    public ImportExportCard(long identifier,
                            String front,
                            String back,
                            int importance,
                            long deckId,
                            String title,
                            String tags,
                            int datetimeLength,
                            long datetime,
                            boolean isZoned,
                            int reviewDateFactor,
                            int reviewDateCount,
                            int reviewDate,
                            int reviewDateDegree,
                            int reviewTimeFactor,
                            int reviewTimeCount,
                            int reviewTime,
                            int reviewTimeDegree,
                            int type,
                            List<Long> relateIds) {
        this.identifier = identifier;
        this.front = front;
        this.back = back;
        this.importance = importance;
        this.deck_id = deckId;
        this.title = title;
        this.tags = tags;
        this.datetime_length = datetimeLength;
        this.datetime = datetime;
        this.is_zoned = isZoned;
        this.review_date_factor = reviewDateFactor;
        this.review_date_count = reviewDateCount;
        this.review_date = reviewDate;
        this.review_date_degree = reviewDateDegree;
        this.review_time_factor = reviewTimeFactor;
        this.review_time_count = reviewTimeCount;
        this.review_time = reviewTime;
        this.review_time_degree = reviewTimeDegree;
        this.type = type;
        this.relate_ids = relateIds;
    }

}
