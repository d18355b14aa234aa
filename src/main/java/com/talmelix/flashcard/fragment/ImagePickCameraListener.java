/*
 * A one-shot callback: when the rich editor toolbar's image-span dialog is ready, it presses that
 * dialog's camera pick button, which it reaches through the fragment held by the wrapped
 * CardEditFrontFragmentListener.
 */
package com.talmelix.flashcard.fragment;

import cc.brainbook.android.richeditortoolbar.RichEditorToolbar;

public final class ImagePickCameraListener implements RichEditorToolbar.OnClickImageSpanDialogReadyListener {
    public final CardEditFrontFragmentListener listener;

    public ImagePickCameraListener(CardEditFrontFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onDialogReady() {
        // It unregisters first, so the click fires once per registration; an IllegalStateException
        // thrown by the click is printed and ignored.
        this.listener.fragment.getRichEditorToolbar().setOnClickImageSpanDialogReadyListener(null);
        if (this.listener.fragment.getRichEditorToolbar().getClickImageSpanDialogFragment() != null && this.listener.fragment.getRichEditorToolbar().getClickImageSpanDialogFragment().getButtonPickFromCamera() != null) {
            try {
                this.listener.fragment.getRichEditorToolbar().getClickImageSpanDialogFragment().getButtonPickFromCamera().performClick();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }
}
