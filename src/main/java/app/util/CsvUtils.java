/*
 * Quotes and unquotes single CSV fields and counts double quotes, and null input yields an empty
 * string.
 */
package app.util;

import androidx.annotation.NonNull;

public abstract class CsvUtils {
    public static @NonNull
    String quoteCsv(String s, boolean force) {
        if (s == null)
            return "";

        // For example, a"b becomes "a""b", and unquoteCsv turns it back into a"b.
        if (force || s.contains(",") || s.contains("\"") || s.contains("'") || s.contains("\n")) {
            s = s.replace("\"", "\"\"");   // "  ->  ""
            s = new StringBuilder("\"").append(s).append("\"").toString();           // 加引号
        }
        return s;
    }

    public static @NonNull
    String unquoteCsv(String s) {
        if (s == null)
            return "";

        if (s.startsWith("\"") && s.endsWith("\"")) {
            s = s.replaceAll("^\"|\"$", "");  // 去掉首末引号
            s = s.replace("\"\"", "\"");      // ""  ->  "
        }
        return s;
    }

    public static int countQuotes(@NonNull String s, int start) {
        int i = s.indexOf('"', start);
        // Recurses once per quote found from start onward and returns 0 when none remain.
        return i == -1 ? 0 : 1 + countQuotes(s, i + 1);
    }
}
