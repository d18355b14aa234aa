// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.helper;

import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The undo history of a RichEditorToolbar: one Operation (a snapshot of the rich text as JSON,
 * with the selection) per edit. Position 0 is the baseline set by reset.
 */
public class UndoRedoHelper {

    /**
     * Told after each edit, undo and redo: the new position in the history (0 = the baseline,
     * that is, no change since the text was loaded), the operation at that position, and whether
     * bold, italic, underline and strikethrough are set at the selection.
     */
    public interface OnPositionChangedListener {
        void onPositionChanged(int position, Operation lastOperation, boolean isBold, boolean isItalic,
                               boolean isUnderline, boolean isStrikethrough);
    }

    /**
     * One state of the text: its rich-text JSON and the selection.
     */
    public static class Operation {
        private final String mJson;
        private final int mSelectionStart;
        private final int mSelectionEnd;

        public Operation(@NonNull Spanned text, int selectionStart, int selectionEnd) {
            mJson = RichEditorJsonHelper.toJson(text, text.length());
            mSelectionStart = selectionStart;
            mSelectionEnd = selectionEnd;
        }

        /**
         * A new copy of the text of this state, with its spans.
         */
        public Spanned getText() {
            return RichEditorJsonHelper.fromJson(mJson);
        }

        public int getSelectionStart() {
            return mSelectionStart;
        }

        public int getSelectionEnd() {
            return mSelectionEnd;
        }
    }

    private final ArrayList<Operation> mOperations = new ArrayList<>();
    private int mPosition;

    public void reset(@NonNull Operation baseline) {
        mOperations.clear();
        mOperations.add(baseline);
        mPosition = 0;
    }

    /**
     * Records a new state after the current one; states that were undone are dropped.
     */
    public void add(@NonNull Operation operation) {
        while (mOperations.size() > mPosition + 1) {
            mOperations.remove(mOperations.size() - 1);
        }
        mOperations.add(operation);
        mPosition = mOperations.size() - 1;
    }

    public boolean canUndo() {
        return mPosition > 0;
    }

    public boolean canRedo() {
        return mPosition < mOperations.size() - 1;
    }

    @Nullable
    public Operation undo() {
        return canUndo() ? mOperations.get(--mPosition) : null;
    }

    @Nullable
    public Operation redo() {
        return canRedo() ? mOperations.get(++mPosition) : null;
    }

    public int getPosition() {
        return mPosition;
    }

    @Nullable
    public Operation getOperation() {
        return mOperations.isEmpty() ? null : mOperations.get(mPosition);
    }
}
