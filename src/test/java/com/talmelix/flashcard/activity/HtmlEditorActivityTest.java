/*
 * Drives one card's rich text from the card edit screen through the HTML source editor and back,
 * then into the preview screen. A bold span on "hello" leaves as the HTML string in the key_text
 * extra, and the edited source comes back as a result that is handed to the editor by hand. The
 * span must survive both the parse and the preview.
 */
package com.talmelix.flashcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.brainbook.android.richeditortoolbar.RichEditText;
import cc.brainbook.android.richeditortoolbar.span.character.BoldSpan;

import com.talmelix.flashcard.maker.memory.reminder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HtmlEditorActivityTest extends CardScreens {

    @Test
    public void theRichTextGoesThroughTheHtmlEditorAndBackAndShowsInThePreview() {
        CardEditActivity editor = start(CardEditActivity.class, new Intent());
        View page = page(editor, 0);
        RichEditText text = page.findViewById(R.id.et_rich_edit_text);
        text.setText("hello");
        // Selecting all five characters makes the Bold button put its span on exactly "hello".
        text.setSelection(0, 5);
        ViewGroup toolbar = page.findViewById(R.id.rich_editor_tool_bar);
        button(toolbar, "Bold").performClick();

        button(toolbar, "HTML").performClick();
        // The request intent is kept because it starts the HTML editor and is later passed back
        // with the result, so the editor can match it to its request.
        ShadowActivity.IntentForResult sent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(HtmlEditorActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals("<b>hello</b>", sent.intent.getStringExtra("key_text"));

        HtmlEditorActivity html = start(HtmlEditorActivity.class, sent.intent);
        EditText source = html.findViewById(R.id.et_edit_text);
        assertEquals("<b>hello</b>", source.getText().toString());
        source.setText("<b>hello</b> world");
        html.findViewById(R.id.btn_html_editor_done).performClick();
        assertTrue(html.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(html).getResultCode());
        // Robolectric does not route results between activities, so the HTML editor's result
        // intent is delivered to the card editor here.
        shadowOf(editor).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(html).getResultIntent());

        Spanned edited = text.getText();
        assertEquals("hello world", edited.toString());
        BoldSpan bold = edited.getSpans(0, edited.length(), BoldSpan.class)[0];
        // An end of 5 means the bold still covers only "hello"; the appended " world" comes back
        // as plain text.
        assertEquals(5, edited.getSpanEnd(bold));
        // Taking the edited HTML back must mark the card as needing a save.
        assertTrue(editor.isNeedSave);

        button(toolbar, "Preview").performClick();
        // The preview is started without a result, so it is read from the plain started-activity
        // queue and launched with that same intent.
        Intent preview = shadowOf(editor).getNextStartedActivity();
        Spanned shown = (Spanned) ((TextView) start(EditorPreviewActivity.class, preview)
                .findViewById(R.id.tv_editor_preview)).getText();
        assertEquals("hello world", shown.toString());
        assertEquals(5, shown.getSpanEnd(shown.getSpans(0, shown.length(), BoldSpan.class)[0]));
    }
}
