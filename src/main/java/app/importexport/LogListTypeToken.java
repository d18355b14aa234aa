/*
 * Keeps the List<ImportExportLog> type at runtime so Gson can parse log.json into a list.
 */
package app.importexport;

import com.google.gson.reflect.TypeToken;
import com.talmelix.flashcard.import_export.model.ImportExportLog;

import java.util.List;

class LogListTypeToken extends TypeToken<List<ImportExportLog>> {
    public LogListTypeToken() {
    }
}
