// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.span.character;

import android.text.style.BackgroundColorSpan;

/**
 * Text marked as a block. Shown plainly as a grey tint. Stored in the rich-text JSON as
 * "BlockSpan" with no fields.
 */
public class BlockSpan extends BackgroundColorSpan {
    public BlockSpan() {
        super(0xFFE0E0E0);
    }
}
