// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

/**
 * The EditText that a RichEditorToolbar edits. It keeps its rich spans when its state is saved
 * and restored (as rich-text JSON), and tells the toolbar when the selection moves.
 */
public class RichEditText extends AppCompatEditText {
    private static final String STATE_SUPER = "super";
    private static final String STATE_JSON = "json";
    private static final String STATE_SELECTION_START = "selection_start";
    private static final String STATE_SELECTION_END = "selection_end";

    @Nullable
    private Runnable mOnSelectionChanged;

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setOnSelectionChanged(@Nullable Runnable onSelectionChanged) {
        mOnSelectionChanged = onSelectionChanged;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also called from the TextView constructor, before the field is set.
        if (mOnSelectionChanged != null) {
            mOnSelectionChanged.run();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        final Editable text = getText();
        if (text != null) {
            state.putString(STATE_JSON, RichEditorJsonHelper.toJson(text, text.length()));
            state.putInt(STATE_SELECTION_START, getSelectionStart());
            state.putInt(STATE_SELECTION_END, getSelectionEnd());
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
        if (bundle.containsKey(STATE_JSON)) {
            // The framework state keeps only the framework's own spans; the rich ones come back
            // from the JSON.
            setText(RichEditorJsonHelper.fromJson(bundle.getString(STATE_JSON)));
            final int length = length();
            setSelection(Math.max(0, Math.min(bundle.getInt(STATE_SELECTION_START), length)),
                    Math.max(0, Math.min(bundle.getInt(STATE_SELECTION_END), length)));
        }
    }
}
