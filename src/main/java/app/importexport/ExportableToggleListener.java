/*
 * Flips the checked state of the clicked view, which must be a CheckedTextView.
 */
package app.importexport;

import android.view.View;
import android.widget.CheckedTextView;

public final class ExportableToggleListener implements View.OnClickListener {

    @Override
    public void onClick(View it) {
        ((CheckedTextView)it).toggle();
    }
}
