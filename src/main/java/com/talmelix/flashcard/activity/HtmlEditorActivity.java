/*
 * Edits raw text received in the "key_text" extra and returns the edited text to the caller as
 * "key_result" with RESULT_OK.
 */
package com.talmelix.flashcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

public class HtmlEditorActivity extends BaseActivity {
	/** UI */
	private EditText mEditText;
	
	@LayoutRes
	@Override
	public int getViewStubLayoutResource() {
		return R.layout.activity_html_editor;
	}

	@StringRes
	@Override
	public int getTitleResId() {
		return R.string.html_editor_activity_title;
	}

	@Override
	public boolean isShowActionBarCloseButton() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEditText = findViewById(R.id.et_edit_text);
		
		// Text
		String text = getIntent().getStringExtra("key_text");
		// A missing extra leaves text null, which the EditText shows as empty.
		mEditText.setText(text);
	}
	
	/**
	 * Whatever view triggers this, it returns the current text with RESULT_OK and closes. Leaving
	 * any other way sets no result here.
	 */
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("key_result", mEditText.getText().toString());
		setResult(Activity.RESULT_OK, intent);

		finish();
	}
}
