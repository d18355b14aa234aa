package com.talmelix.flashcard.fragment;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import cc.brainbook.android.richeditortoolbar.RichEditorToolbar;

/**
 * Camera start (action "action_add_item_with_camera"): once the front page's editor toolbar is
 * ready, it opens the image dialog and has ImagePickCameraListener press its camera button.
 */
public final class CardEditFrontFragmentListener implements RichEditorToolbar.OnReadyListener {
    public final CardEditFrontFragment fragment;

    public CardEditFrontFragmentListener(@NonNull CardEditFrontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReady() {
        RichEditorToolbar toolbar = fragment.getRichEditorToolbar();
        toolbar.setOnReadyListener(null);
        ImageView imageView = toolbar.getImageViewImage();
        if (imageView != null) {
            toolbar.setOnClickImageSpanDialogReadyListener(new ImagePickCameraListener(this));
            imageView.performClick();
        }
    }
}
