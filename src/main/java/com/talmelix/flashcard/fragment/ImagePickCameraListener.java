package com.talmelix.flashcard.fragment;

import cc.brainbook.android.richeditortoolbar.RichEditorToolbar;

/**
 * One-shot listener: once the image-span dialog is ready, it presses that dialog's camera button.
 */
public final class ImagePickCameraListener implements RichEditorToolbar.OnClickImageSpanDialogReadyListener {
    public final CardEditFrontFragment.CardEditFrontFragmentListener listener;

    public ImagePickCameraListener(CardEditFrontFragment.CardEditFrontFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClickImageSpanDialogReady() {
        // Cleared before the click so later dialog-ready events do not press the camera button
        // again.
        CardEditFrontFragment.getEditorToolbar(this.listener.fragment).setOnClickImageSpanDialogReadyListener(null);
        if (CardEditFrontFragment.getEditorToolbar(this.listener.fragment).getClickImageSpanDialogFragment() != null && CardEditFrontFragment.getEditorToolbar(this.listener.fragment).getClickImageSpanDialogFragment().getButtonPickFromCamera() != null) {
            try {
                // An IllegalStateException from the click is printed rather than passed out of the
                // callback.
                CardEditFrontFragment.getEditorToolbar(this.listener.fragment).getClickImageSpanDialogFragment().getButtonPickFromCamera().performClick();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }
}
