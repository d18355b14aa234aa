/*
 * Checks that ImportExportCard's own CSV line writer and parser agree with each other and with
 * opencsv's bean mapping. One fixed card with awkward text is written with toCsvLine and read back
 * both ways. All twenty fields are compared as one list. A second test feeds hand-written rows to
 * fromCsvLine to show how it treats a bad identifier, a short row with a bad number, and a relate
 * list with junk entries.
 */
package com.talmelix.flashcard.import_export.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.opencsv.bean.CsvToBeanBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.Arrays;

/**
 * The fallback CSV codec (fromCsvLine/toCsvLine, below API 24) beside opencsv (API 24+).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportCardTest {
    /**
     * The front holds a comma, double quotes and a newline, and the tags hold a comma, so the
     * writer's quoting and escaping are exercised. The relate ids are 3 and 7.
     */
    private final ImportExportCard card = new ImportExportCard(4, "a, \"b\"\nc", "back", 2, 7, "t", "x,y",
            3, 99L, true, 1, 2, 3, 4, 5, 6, 7, 8, 2, Arrays.asList(3L, 7L));

    /**
     * All twenty fields are packed into one list per card, so a failure prints both full rows side
     * by side.
     */
    private static void assertSameCard(ImportExportCard expected, ImportExportCard actual) {
        assertEquals(Arrays.asList(expected.getIdentifier(), expected.getFront(), expected.getBack(), expected.getImportance(),
                        expected.getDeckId(), expected.getTitle(), expected.getTags(), expected.getDatetimeLength(), expected.getDatetime(),
                        expected.isZoned(), expected.getReviewDateFactor(), expected.getReviewDateCount(), expected.getReviewDate(),
                        expected.getReviewDateDegree(), expected.getReviewTimeFactor(), expected.getReviewTimeCount(),
                        expected.getReviewTime(), expected.getReviewTimeDegree(), expected.getType(), expected.getRelateIds()),
                Arrays.asList(actual.getIdentifier(), actual.getFront(), actual.getBack(), actual.getImportance(),
                        actual.getDeckId(), actual.getTitle(), actual.getTags(), actual.getDatetimeLength(), actual.getDatetime(),
                        actual.isZoned(), actual.getReviewDateFactor(), actual.getReviewDateCount(), actual.getReviewDate(),
                        actual.getReviewDateDegree(), actual.getReviewTimeFactor(), actual.getReviewTimeCount(),
                        actual.getReviewTime(), actual.getReviewTimeDegree(), actual.getType(), actual.getRelateIds()));
    }

    /**
     * toCsvLine writes the export below API 24, which the service tests (API 35) never reach: its columns
     * read back into the same fields through fromCsvLine and through opencsv's positions.
     */
    @Test
    public void fallbackWriterRowsReadBackThroughBothReaders() {
        final String line = card.toCsvLine();
        assertSameCard(card, ImportExportCard.fromCsvLine(line));
        // opencsv maps the same line onto ImportExportCard by column position, with no header row.
        assertSameCard(card, new CsvToBeanBuilder<ImportExportCard>(new StringReader(line))
                .withType(ImportExportCard.class).build().parse().get(0));
    }

    @Test
    public void fallbackReaderSkipsBadRowsAndKeepsDefaults() {
        // A non-numeric identifier in the first column makes fromCsvLine reject the whole row and
        // return null.
        assertNull(ImportExportCard.fromCsvLine("x,\"front\""));

        // The row has only four columns and its importance is "oops": the identifier and back are
        // still read, importance keeps 0 and relate ids stay null.
        final ImportExportCard shortRow = ImportExportCard.fromCsvLine("5,\"f\",\"b\",oops");
        assertEquals(5, shortRow.getIdentifier());
        assertEquals("b", shortRow.getBack());
        assertEquals(0, shortRow.getImportance());
        assertNull(shortRow.getRelateIds());

        // In the relate column "3,,x,7", the empty and non-numeric entries are dropped, which
        // leaves 3 and 7.
        final ImportExportCard related = ImportExportCard.fromCsvLine("6,,,0,0,,,0,0,false,0,0,0,0,0,0,0,0,0,\"3,,x,7\"");
        assertEquals(Arrays.asList(3L, 7L), related.getRelateIds());
    }
}
