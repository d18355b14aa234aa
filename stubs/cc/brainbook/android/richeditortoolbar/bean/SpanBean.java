// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.bean;

import android.os.Parcelable;

/**
 * One span of a TextBean: the span, its class name as stored in JSON ("BoldSpan" ...), its range
 * in the text and its Spanned flags.
 */
public class SpanBean {
    private final Parcelable span;
    private final String spanClassName;
    private final int spanEnd;
    private final int spanFlags;
    private final int spanStart;

    public SpanBean(Parcelable span, String spanClassName, int spanStart, int spanEnd, int spanFlags) {
        this.span = span;
        this.spanClassName = spanClassName;
        this.spanStart = spanStart;
        this.spanEnd = spanEnd;
        this.spanFlags = spanFlags;
    }

    public Parcelable getSpan() {
        return span;
    }

    public String getSpanClassName() {
        return spanClassName;
    }

    public int getSpanStart() {
        return spanStart;
    }

    public int getSpanEnd() {
        return spanEnd;
    }

    public int getSpanFlags() {
        return spanFlags;
    }
}
