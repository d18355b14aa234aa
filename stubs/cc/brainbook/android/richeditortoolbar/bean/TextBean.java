// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.bean;

import java.util.List;

/**
 * Rich text as plain text plus its spans; the model of the rich-text JSON
 * {"spans":[...],"text":"..."}.
 */
public class TextBean {
    private final List<SpanBean> spans;
    private final String text;

    public TextBean(String text, List<SpanBean> spans) {
        this.text = text;
        this.spans = spans;
    }

    public String getText() {
        return text;
    }

    public List<SpanBean> getSpans() {
        return spans;
    }
}
