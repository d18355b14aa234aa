package link;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Turns words of a TextView's text into {@link LinkSpan} links. */
public final class LinkTextHelper {

    @NonNull
    public final TextView textView;
    public final List<LinkSpan> links = new ArrayList<>();

    private LinkTextHelper(@NonNull TextView textView) {
        this.textView = textView;
    }

    @NonNull
    public static LinkTextHelper of(@NonNull TextView textView) {
        return new LinkTextHelper(textView);
    }

    /** Sets each link over the first occurrence of its text; a link whose text is absent is left out. */
    public void build() {
        final SpannableString text = new SpannableString(textView.getText());
        final String plain = text.toString();
        for (LinkSpan link : links) {
            final int start = plain.indexOf(link.text);
            if (start >= 0 && !link.text.isEmpty()) {
                text.setSpan(link, start, start + link.text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text);
    }
}
