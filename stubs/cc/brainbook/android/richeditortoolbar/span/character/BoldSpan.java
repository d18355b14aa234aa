// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.span.character;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Bold text. Stored in the rich-text JSON as "BoldSpan" with no fields.
 */
public class BoldSpan extends StyleSpan {
    public BoldSpan() {
        super(Typeface.BOLD);
    }
}
