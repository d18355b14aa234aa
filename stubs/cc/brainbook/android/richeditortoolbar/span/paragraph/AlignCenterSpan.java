// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.span.paragraph;

import android.text.Layout;
import android.text.style.AlignmentSpan;

/**
 * A centred paragraph. The app writes it into rich-text JSON (GalleryIntentService) as
 * "AlignCenterSpan"; HTML reads it from text-align:center.
 */
public class AlignCenterSpan extends AlignmentSpan.Standard {
    public AlignCenterSpan() {
        super(Layout.Alignment.ALIGN_CENTER);
    }
}
