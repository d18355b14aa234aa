/*
 * Hosts the rich-text editor for a card's back side, converting stored JSON into styled text on
 * first creation: it loads an existing card's non-empty back, or else may prefill from the
 * launching add intent. The toolbar is bound to the text field, to the media directories through
 * ImageSpanCallback, and to the HTML source and preview screens. Results from the HTML editor come
 * back through onActivityResult and are passed on to the toolbar. The hosting activity must be a
 * CardEditActivity: its isNeedSave flag is cleared after loading, then set from the toolbar's line
 * count on each cursor position change, and it also receives every text change.
 */
package com.talmelix.flashcard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.brainbook.android.richeditortoolbar.RichEditText;
import cc.brainbook.android.richeditortoolbar.RichEditorToolbar;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.activity.EditorPreviewActivity;
import com.talmelix.flashcard.activity.HtmlEditorActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.io.File;

import files.AppDirectories;
import log.Logger;

public class CardEditBackFragment extends CardFragment {

    // the Views
    private RichEditText mRichEditText;
    private RichEditorToolbar mRichEditorToolbar;

    /*
     **********************************************************************************************
     * Override
     **********************************************************************************************
     */
    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mRichEditText = view.findViewById(R.id.et_rich_edit_text);
        // The toolbar must be set up after mRichEditText is found, because initRichEditorToolbar
        // hands that field to setRichEditText; swapping these calls would bind the toolbar to
        // null.
        initRichEditorToolbar(view, savedInstanceState);

        // Loading runs only without saved state, so a recreation does not load the stored text
        // over what is on screen.
        if (savedInstanceState == null) {
            // onCreate
            // An existing card with a non-empty back is shown for editing. Otherwise the add path
            // may prefill the text from the launching intent.
            if (mItem != null && !TextUtils.isEmpty(mItem.getBackText())) {
                // Update; set EditText's text
                mRichEditText.setText(RichEditorJsonHelper.fromJson(this.mItem.getBackText()));
                // The text is set before onTextLoaded so the toolbar sees the loaded content.
                mRichEditorToolbar.onTextLoaded();

                // Initially, disable the Save menu item
                ((CardEditActivity) getActivity()).isNeedSave = false;
            } else {
                // Add item
                handleAddItem();
            }
        } // else Rotate

        // postInit is queued on the UI thread and runs after this method and the current
        // initialization pass return.
        mRichEditText.post(() -> mRichEditorToolbar.postInit());

        // OnTextChanged(monitor EditText change event)
        mRichEditText.addTextChangedListener((CardEditActivity) getActivity());
    }

    /**
     * Prefills only for the "action_add_item" action, reading "key_back" from the "key_item_data"
     * bundle extra. An empty or absent value leaves the editor blank and isNeedSave unchanged.
     */
    private void handleAddItem() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            return;
        }

        if ("action_add_item".equals(intent.getAction())) {
            Bundle bundleData = intent.getBundleExtra("key_item_data");
            String content = bundleData.getString("key_back");
            if (!TextUtils.isEmpty(content)) {
                // set EditText's text
                mRichEditText.setText(RichEditorJsonHelper.fromJson(content));
                mRichEditorToolbar.onTextLoaded();

                // Initially, disable the Save menu item
                ((CardEditActivity) getActivity()).isNeedSave = false;
            }
        }
    }

    /**
     * Wires the toolbar before initToolbar composes its layout, so every callback is in place
     * first.
     */
    private void initRichEditorToolbar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRichEditorToolbar = view.findViewById(R.id.rich_editor_tool_bar);

        mRichEditorToolbar.setRichEditText(mRichEditText);
        // Add Image/Video/Audio
        File imageDir = AppDirectories.getImageDir(getActivity());
        File videoDir = AppDirectories.getVideoDir(getActivity());
        File audioDir = AppDirectories.getAudioDir(getActivity());
        mRichEditorToolbar.setImageSpanCallback(new ImageSpanCallback(imageDir, videoDir, audioDir));

        // Source code, preview
        mRichEditorToolbar.setHtmlCallback(text -> {
            Intent intent = new Intent(getActivity(), HtmlEditorActivity.class);
            intent.putExtra("key_text", text);
            // The request code comes from the toolbar, so the result forwarded in onActivityResult
            // is one the toolbar can match.
            startActivityForResult(intent, mRichEditorToolbar.getRequestCodeHtmlEditor());
        });
        mRichEditorToolbar.setPreviewCallback(text -> {
            Intent intent = new Intent(getActivity(), EditorPreviewActivity.class);
            intent.putExtra("key_text", text);
            startActivity(intent);
        });

        // Saving is enabled only while the text has at least one line: a lineCount of 0 sets
        // isNeedSave to false, and any positive count sets it to true.
        mRichEditorToolbar.setOnPositionChangedListener((lineCount, listStyle, isBold, isItalic, isUnderline, isStrikeThrough) -> {
            if (getActivity() == null) {
                return;
            }
            ((CardEditActivity) getActivity()).isNeedSave = lineCount > 0;
            // Update the Save menu item
            ((CardEditActivity) getActivity()).updateMenuItemSave();
        });

        // Compose toolbar layout
        mRichEditorToolbar.initToolbar();
    }

    @NonNull
    public static CardEditBackFragment newInstance(long id) {
        // The cast relies on withItemId returning the same fragment instance it was called on.
        return (CardEditBackFragment) new CardEditBackFragment().withItemId(id);
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_card_edit_back;
    }

    public RichEditText getRichEditText() {
        return mRichEditText;
    }

    public RichEditorToolbar getRichEditorToolbar() {
        return mRichEditorToolbar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mRichEditorToolbar != null) {
            // The null check covers results that arrive before initView has created the toolbar.
            mRichEditorToolbar.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     **********************************************************************************************
     * Lifecycle
     **********************************************************************************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, which is why the saved-state branch in
        // initView skips reloading.
        setRetainInstance(true);

    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");
        super.onDestroy();
        // Before exit, clear ClickImageSpanDialogFragment
        if (mRichEditorToolbar.getClickImageSpanDialogFragment() != null) {
            mRichEditorToolbar.getClickImageSpanDialogFragment().clear();
        }
    }

}
