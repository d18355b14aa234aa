/*
 * Wraps one view so the keyboard toggle and focus request can run later as a Runnable.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

/**
 * Toggles the soft keyboard and requests focus for the given view.
 */
public final class ShowKeyboardRunnable implements Runnable
{
    @NonNull
    public final View view;

    public ShowKeyboardRunnable(@NonNull View view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void run()
    {
        InputMethodManager inputMethodManager = ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (inputMethodManager != null)
        {
            // Because this toggles, a second run hides a keyboard that is already showing. Focus
            // is requested only when the input manager exists.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            view.requestFocus();
        }
    }
}
