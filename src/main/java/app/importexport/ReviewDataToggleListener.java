/*
 * Flips the checked state of the clicked CheckedTextView on every click.
 */
package app.importexport;

public final class ReviewDataToggleListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(android.view.View it) {
        ((android.widget.CheckedTextView)it).toggle();
    }
}
