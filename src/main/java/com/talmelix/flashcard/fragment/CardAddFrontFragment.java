/*
 * Builds the front page of the card-adding screen: title, importance rating, deck name, a
 * date/time widget and content shared in from other apps. initView wires the views, restores the
 * last deck name from preferences if that deck still exists, and binds the date/time view either
 * to defaults or to the current item. The host activity must be a CardEditActivity, because it is
 * registered as the listener for rating and text changes. The getters let that activity read back
 * what the user entered, and deck choices come back through onActivityResult.
 */
package com.talmelix.flashcard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.PrefsUtils;

import app.database.MemoryDatabase;

import app.concurrent.ToastManager;

import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.activity.DeckListActivity;
import com.talmelix.flashcard.clazz.DatetimeClass;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.ArrayList;

import files.FileProviderHelper;

import log.Logger;

public class CardAddFrontFragment extends CardAddFragment {
    /**
     * Request code that marks the deck-picker result in onActivityResult; any other code is
     * ignored there.
     */
    private static final int REQUEST_CODE_SELECT_DECK = 200;

    private EditText mEditTextTitle;
    private RatingBar mRatingBar;
    private EditText mEditTextInputDeckName;
    private DatetimeClass mDatetimeClass;

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_card_add_front;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mRatingBar = view.findViewById(R.id.rb_importance);
        mEditTextInputDeckName = view.findViewById(R.id.et_input_deck);
        Button chooseDeckButton = view.findViewById(R.id.btn_choose_deck);
        chooseDeckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeckListActivity.class);
                // Sends the deck name typed so far, so the picker can start from the current
                // choice.
                if (mEditTextInputDeckName.getText() != null) {
                    intent.putExtra("key_deck_name", mEditTextInputDeckName.getText().toString());
                }
                startActivityForResult(intent, REQUEST_CODE_SELECT_DECK);
            }
        });
        mEditTextTitle = view.findViewById(R.id.et_title);

        // Setting the raw input type to plain text, without the multi-line flag, lets the keyboard
        // show the Done action requested on the line above.
        mEditTextTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditTextTitle.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // The saved deck name is only restored on first creation, so restored instance state is
        // not overwritten after a rotation.
        if (savedInstanceState == null) {
            // 从SharedPreferences中取出上次输入的deckName
            String lastDeckName = PrefsUtils.getString(getActivity(), "key_deck_input_name", null);
            if (!TextUtils.isEmpty(lastDeckName)) {
                // A stored name whose deck no longer exists in the database is dropped, and the
                // field stays empty.
                if (MemoryDatabase.getInstance().deckExistsByName(null, lastDeckName))
                    mEditTextInputDeckName.setText(lastDeckName);
            }
        }

        // 隐藏日期时间容器
        view.findViewById(R.id.container_datetime).setVisibility(View.GONE);

        mDatetimeClass = new DatetimeClass(getActivity());
        View datetimeView = view.findViewById(R.id.cl_datetime);
        if (datetimeView != null) {
            int datetimeViewType;
            long timestamp;
            boolean isZoned;
            // A new card with no item gets the current time, zoned, and view type 6; an existing
            // card shows its saved pattern, timestamp and local-time flag.
            if (this.mItem == null) {
                datetimeViewType = 6;
                timestamp = System.currentTimeMillis();
                isZoned = true;
            } else {
                datetimeViewType = this.mItem.getDatePatternIndex();
                timestamp = this.mItem.getTimestamp();
                isZoned = this.mItem.isLocalTime();
            }
            mDatetimeClass.bindDatetimeView(datetimeView, datetimeViewType, timestamp, isZoned);
        }

        // These casts throw ClassCastException if the fragment is hosted by any activity other
        // than CardEditActivity.
        mRatingBar.setOnRatingBarChangeListener((CardEditActivity)getActivity());
        mEditTextInputDeckName.addTextChangedListener((CardEditActivity)getActivity());
        mEditTextTitle.addTextChangedListener((CardEditActivity)getActivity());

        // 处理Activity的Intent数据from share
        if (savedInstanceState == null)
            handleShare();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onActivityResult()#");

        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == REQUEST_CODE_SELECT_DECK) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            // A missing deck id reads as -1. A result with -998 clears the field instead of
            // showing the returned name.
            long deckId = data.getLongExtra("key_deck_id", -1);
            String deckName = data.getStringExtra("key_deck_name");
            // -998表示未选择卡组
            mEditTextInputDeckName.setText(
                    deckId == -998L ? "" : deckName);
        }
    }

    public DatetimeClass getDatetimeClass() {
        return mDatetimeClass;
    }

    public int getImportance() {
        // The rating is truncated, not rounded, so 3.5 stars gives 3.
        return (int)mRatingBar.getRating();
    }

    public String getInputDeckName() {
        return mEditTextInputDeckName.getText().toString();
    }

    public String getTitle() {
        return mEditTextTitle.getText().toString();
    }

    @NonNull
    public static CardAddFrontFragment newInstance() {
        return new CardAddFrontFragment();
    }

    /**
     * 处理Activity的Intent数据。
     */
    private void handleShare() {
        if (getActivity() == null)
            return;

        // Get intent, action and MIME type
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only two cases are handled: a single plain-text share and a multi-image share. Any other
        // action or MIME type is ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }
    }

    private void handleSendText(@NonNull Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // Shared text replaces the contents of the base class's edit text; it is not appended.
            getEditText().setText(sharedText);
        }
    }

    private void handleSendMultipleImages(@NonNull Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris == null || getActivity() == null)
            return;

        // URI conversion runs on the ToastManager executor so it stays off the main thread. Each
        // result is then posted back to the UI thread, because views may only be changed there.
        ToastManager.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // The activity is looked up again on the worker thread because the user may have
                // left it while the task was queued.
                final Activity activity = getActivity();
                if (activity == null) // in case user exist current Activity
                    return;

                final String AUTHORITY = activity.getPackageName() + ".file.path.share";

                for (Uri imageUri : imageUris) {
                    // Convert the shared uri to one under this app's file authority
                    final Uri authoritedImageUri =
                            FileProviderHelper.getAuthorityUri(activity, AUTHORITY, imageUri);

                    // Add image
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each image is added separately with the current time as its key, and
                            // updateData runs after every single addition.
                            addImageItem(System.currentTimeMillis(), authoritedImageUri.toString(), false);
                            updateData();
                        }
                    });
                }
            }
        });
    }
}
