package textutil;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditableUtilsTest {

    @Test
    public void trimsOnlyTheEndsAndReplacesMediaPlaceholdersKeepingOtherSpans() {
        Editable text = new SpannableStringBuilder("\n\nab\n\ufffccd\n");
        StyleSpan bold = new StyleSpan(1);
        text.setSpan(bold, 2, 4, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);

        EditableUtils.trim(text, "\n");
        assertEquals("ab\n\ufffccd", text.toString());
        assertEquals(0, text.getSpanStart(bold));

        EditableUtils.replaceSpecialChars(text, " ");
        assertEquals("ab\n cd", text.toString());
        assertEquals(2, text.getSpanEnd(bold));

        Editable blank = new SpannableStringBuilder("\n\n");
        EditableUtils.trim(blank, "\n");
        assertEquals("", blank.toString());
    }
}
