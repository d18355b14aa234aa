/*
 * Shows the HTML passed in the "key_text" extra as read-only rich text. Links are handled through
 * a custom movement method, and file sharing is set up with an authority string built from the
 * package name.
 */
package com.talmelix.flashcard.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import span.LinkTouchMovementMethod;

/**
 * 编辑器内容预览
 */
public class EditorPreviewActivity extends BaseActivity {
	private TextView mTextView;

	@LayoutRes
	@Override
	public int getViewStubLayoutResource() {
		return R.layout.activity_editor_preview;
	}

	@StringRes
	@Override
	public int getTitleResId() {
		return R.string.editor_preview_activity_title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// TextView
		mTextView = findViewById(R.id.tv_editor_preview);
		
		// The link movement method is set first, and the view is then made non-focusable and
		// non-clickable.
		mTextView.setMovementMethod(LinkTouchMovementMethod.getInstance());
		mTextView.setFocusable(false);
		mTextView.setClickable(false);
		mTextView.setLongClickable(false);
		
		// Text
		String text = getIntent().getStringExtra("key_text");
		mTextView.setText(RichEditorJsonHelper.fromHtml(text));

		RichEditorJsonHelper.shareFile(this, mTextView, getPackageName() + ".file.path.share");

	}

}
