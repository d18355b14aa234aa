package span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Makes the links (ClickableSpans) of a TextView's text clickable. In a TextView that takes clicks
 * it acts as LinkMovementMethod. In one that takes none (setClickable(false), as in list rows and
 * previews) it handles only touches on a link and leaves every other touch to the parent, so a
 * tap beside a link still reaches the row.
 */
public final class LinkTouchMovementMethod extends LinkMovementMethod {

    private static LinkTouchMovementMethod instance;

    @NonNull
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
        if (widget.isClickable() || widget.isLongClickable()) {
            return super.onTouchEvent(widget, buffer, event);
        }
        final int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        final ClickableSpan link = findLink(widget, buffer, event);
        if (link == null) {
            Selection.removeSelection(buffer);
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            link.onClick(widget);
        } else {
            Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
        }
        return true;
    }

    private static ClickableSpan findLink(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
        final Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        final int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        final int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        final int line = layout.getLineForVertical(y);
        // A touch beyond the end of a line is not on the last character of that line.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        final int offset = layout.getOffsetForHorizontal(line, x);
        final ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
