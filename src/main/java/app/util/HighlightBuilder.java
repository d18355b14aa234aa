/*
 * Colors every case-insensitive regex match in a text with a ForegroundColorSpan. build makes a
 * fresh SpannableStringBuilder from text and returns this, or null when text or pattern is empty
 * or the pattern does not compile. getSpannable then returns that builder, or null before a
 * successful build.
 */
package app.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HighlightBuilder {
    public Context context;
    public String text;
    public String pattern;
    public int highlightColor;
    public SpannableStringBuilder spannable;
    private boolean highlightColorResolved;

    public HighlightBuilder(Context context, String text, String pattern) {
        this.context = context;
        this.text = text;
        this.pattern = pattern;
        // Holds a color resource id until build first resolves it into a color value.
        this.highlightColor = R.color.high_light_text_color;
    }

    public final HighlightBuilder build() {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(pattern)) return null;

        spannable = new SpannableStringBuilder(text);

        Pattern r;
        try {
            r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Matcher m = r.matcher(spannable);

        // The flag makes the resource lookup run once, since a second build would otherwise treat
        // the resolved color as a resource id.
        if (!highlightColorResolved) {
            highlightColor = context.getResources()
                    .getColor(highlightColor);
            highlightColorResolved = true;
        }
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            ForegroundColorSpan span =
                    new ForegroundColorSpan(highlightColor);
            spannable.setSpan(span, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public final SpannableStringBuilder getSpannable() {
        if (spannable != null)
            return spannable;
        return null;
    }
}
