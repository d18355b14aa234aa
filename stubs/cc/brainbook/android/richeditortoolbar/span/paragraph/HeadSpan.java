// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.span.paragraph;

import android.text.TextPaint;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;

import androidx.annotation.NonNull;

/**
 * A heading paragraph, level 0..5 for h1..h6: larger bold text. Stored in the rich-text JSON as
 * "HeadSpan" with the field mLevel.
 */
public class HeadSpan extends RelativeSizeSpan implements ParagraphStyle {
    private static final float[] SIZES = {2.0f, 1.5f, 1.17f, 1.0f, 0.83f, 0.67f};

    private int mLevel;

    public HeadSpan() {
        this(0);
    }

    public HeadSpan(int level) {
        super(SIZES[Math.max(0, Math.min(level, SIZES.length - 1))]);
        mLevel = level;
    }

    public int getLevel() {
        return Math.max(0, Math.min(mLevel, SIZES.length - 1));
    }

    @Override
    public float getSizeChange() {
        return SIZES[getLevel()];
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        updateMeasureState(ds);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint ds) {
        // The level read from JSON is set after construction, so the size is taken from it here.
        ds.setTextSize(ds.getTextSize() * getSizeChange());
        ds.setFakeBoldText(true);
    }
}
