package textutil;

import android.text.Editable;

import androidx.annotation.NonNull;

/** In-place edits of rich text that keep the spans of the text around them. */
public final class EditableUtils {

    /** The object replacement character that stands for an image, audio or video span. */
    private static final char OBJECT_REPLACEMENT_CHAR = '\uFFFC';

    private EditableUtils() {
    }

    /**
     * Replaces each object replacement character (the placeholder of a media span) by the given
     * string, e.g. so that text search and one-line previews see words, not placeholders.
     */
    public static void replaceSpecialChars(@NonNull Editable editable, @NonNull String replacement) {
        for (int i = editable.length() - 1; i >= 0; i--) {
            if (editable.charAt(i) == OBJECT_REPLACEMENT_CHAR) {
                editable.replace(i, i + 1, replacement);
            }
        }
    }

    /** Removes the characters found in {@code chars} from both ends of the text. */
    public static void trim(@NonNull Editable editable, @NonNull String chars) {
        int end = editable.length();
        while (end > 0 && chars.indexOf(editable.charAt(end - 1)) >= 0) {
            end--;
        }
        editable.delete(end, editable.length());
        int start = 0;
        while (start < end && chars.indexOf(editable.charAt(start)) >= 0) {
            start++;
        }
        editable.delete(0, start);
    }
}
