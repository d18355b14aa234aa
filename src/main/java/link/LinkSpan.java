package link;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A clickable link over the first occurrence of {@link #text} in a TextView (see
 * {@link LinkTextHelper}), drawn in {@link #typeface} when one is set.
 */
public final class LinkSpan extends ClickableSpan {

    public interface LinkClickListener {
        void onLinkClick();
    }

    @NonNull
    public final String text;
    @Nullable
    public Typeface typeface;
    @Nullable
    public LinkClickListener clickListener;

    public LinkSpan(@NonNull String text) {
        this.text = text;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (clickListener != null) {
            clickListener.onLinkClick();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        if (typeface != null) {
            ds.setTypeface(typeface);
        }
    }
}
