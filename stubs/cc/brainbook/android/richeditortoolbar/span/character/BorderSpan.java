// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.span.character;

import android.text.style.BackgroundColorSpan;

/**
 * Text marked with a border. Shown plainly as an amber tint (no border is drawn). Stored in the
 * rich-text JSON as "BorderSpan" with no fields.
 */
public class BorderSpan extends BackgroundColorSpan {
    public BorderSpan() {
        super(0xFFFFE082);
    }
}
