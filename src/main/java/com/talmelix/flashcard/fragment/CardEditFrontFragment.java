/*
 * Drives the front side of the card editor inside CardEditActivity: a rich text editor with its
 * formatting toolbar, a title, an importance rating, a deck name, a date/time block and a row of
 * removable tag chips. initView fills these fields from one of three sources: the stored card, the
 * launching intent (shared image, audio or video, or an add-item bundle), or the last used deck.
 * It then registers the host activity as the change listener for each input. Tags are held as one
 * comma-joined string in mTags. The tag search result and chip deletion both rewrite it, and it is
 * kept across recreation. The activity reads the edited values back through the public getters.
 */
package com.talmelix.flashcard.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import app.concurrent.ToastManager;
import app.database.MemoryDatabase;
import app.util.DisplayUtils;
import app.util.PrefsUtils;
import app.util.SizeUtils;

import cc.brainbook.android.richeditortoolbar.RichEditText;
import cc.brainbook.android.richeditortoolbar.RichEditorToolbar;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import cc.brainbook.android.richeditortoolbar.helper.UndoRedoHelper;

import com.google.android.flexbox.FlexboxLayout;
import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.activity.DeckListActivity;
import com.talmelix.flashcard.activity.EditorPreviewActivity;
import com.talmelix.flashcard.activity.HtmlEditorActivity;
import com.talmelix.flashcard.clazz.DatetimeClass;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.tag.activity.SearchActivity;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import files.AppDirectories;
import files.FileProviderHelper;

import log.Logger;

/**
 * The fragment of "CardEditActivity".
 */
public class CardEditFrontFragment extends CardFragment {

    /**
     * Constant
     */
    private static final String KEY_TAGS = "key_tags";
    /**
     * Request codes that onActivityResult uses to tell the tag search result from the deck picker
     * result; any other code is forwarded to the rich editor toolbar, so these two must not
     * collide with codes the toolbar uses.
     */
    private static final int REQUEST_CODE_SEARCH = 100;
    private static final int REQUEST_CODE_SELECT_DECK = 200;

    /**
     * Data
     */
    private long mTimeInMillis = System.currentTimeMillis();
    /**
     * Defaults for a new card's date/time block: the time at fragment creation, pattern index 6
     * and not zoned. handleAddItem may overwrite all three before initView binds them; they are
     * ignored when mItem is set.
     */
    private int mDatetimeLength = 6;
    private boolean mIsZoned;
    private DatetimeClass mDatetimeClass;
    private RatingBar mRatingBar;
    private FlexboxLayout mFlexboxLayout;
    private EditText mEditTextTitle;
    private EditText mEditTextInputDeckName;
    /**
     * Comma-joined tag list and the single source the chips are built from; saved under KEY_TAGS
     * and, on recreation, restored from there instead of from the card.
     */
    private String mTags;
    private RichEditText mRichEditText;
    private RichEditorToolbar mRichEditorToolbar;

    @NonNull
    public static CardEditFrontFragment newInstance(final long itemId) {
        // The id becomes the fragment argument that CardFragment.onCreate uses to load the card;
        // if that lookup yields no card, mItem stays null and initView treats this as a new card.
        return (CardEditFrontFragment) new CardEditFrontFragment().withItemId(itemId);
    }

    @LayoutRes
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_card_edit_front;
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable final Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        // The editor view must be found before initRichEditorToolbar runs, because that method
        // hands it to the toolbar.
        mRichEditText = rootView.findViewById(R.id.et_rich_edit_text);
        mRatingBar = rootView.findViewById(R.id.rb_importance);
        mEditTextInputDeckName = rootView.findViewById(R.id.et_input_deck);
        final Button buttonChooseDeck = rootView.findViewById(R.id.btn_choose_deck);
        buttonChooseDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeckListActivity.class);
                // The currently typed deck name travels with the request; the chosen deck comes
                // back in onActivityResult under REQUEST_CODE_SELECT_DECK.
                if(mEditTextInputDeckName.getText() != null) {
                    intent.putExtra("key_deck_name", mEditTextInputDeckName.getText().toString());
                }
                startActivityForResult(intent, REQUEST_CODE_SELECT_DECK);
            }
        });
        mEditTextTitle = rootView.findViewById(R.id.et_title);
        //To make the ENTER Key on Keyboard change to ^ARROW^
        mEditTextTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
        //To turn off SpellCheck (TV_FLAG_NO_SUGGESTIONS) for Title
        mEditTextTitle.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Must run before the restore below, which calls resetUndoRedo on the toolbar, and before
        // share handling, which uses the toolbar's media buttons.
        initRichEditorToolbar(rootView, savedInstanceState);

        // Restore data
        if (savedInstanceState == null) {
            // For a new card the intent action picks the source: ACTION_SEND loads shared media,
            // "action_add_item" copies a bundle of field values, and anything else (including no
            // activity or no intent) only pre-fills the deck name.
            if (mItem == null) {
                if (getActivity() != null) {
                    Intent intent = getActivity().getIntent();
                    if (intent != null) {
                        String action = intent.getAction();
                        if (Intent.ACTION_SEND.equals(action)) {
                            handleShare(intent);
                        } else if ("action_add_item".equals(action)) {
                            handleAddItem(intent);
                        } else {
                            setInputDeckName();
                        }
                    } else {
                        setInputDeckName();
                    }
                } else {
                    setInputDeckName();
                }
            } else {
                // Restore data manually
                if (!TextUtils.isEmpty(mItem.getFrontText())) {
                    mRichEditText.setText(RichEditorJsonHelper.fromJson(mItem.getFrontText()));
                    // Resetting undo/redo makes the loaded text the baseline, and the save flag is
                    // cleared afterwards so that an untouched card does not count as changed.
                    mRichEditorToolbar.resetUndoRedo();

                    ((CardEditActivity) getActivity()).isNeedSave = false;
                }
                mRatingBar.setRating(mItem.getImportance());
                // The deck name is filled only when the card has a deck whose id is not -998L;
                // onActivityResult also turns that id into an empty field.
                if (mItem.getDeck() != null && mItem.getDeck().getDeckId() != -998L) {
                    mEditTextInputDeckName.setText(mItem.getDeck().getDeckName());
                }

                if (mItem.getTitle() != null) {
                    mEditTextTitle.setText(mItem.getTitle());
                }

                mTags = mItem.getTags();
            }
        } else {
            // On recreation only the tags are restored here; this method does not set the other
            // fields from savedInstanceState.
            mTags = savedInstanceState.getString(KEY_TAGS);
        }

        // Datatime Class
        mDatetimeClass = new DatetimeClass(getActivity());
        View viewDatetime = rootView.findViewById(R.id.cl_datetime);
        if(viewDatetime != null) {
            // A new card binds the defaults, or the values handleAddItem copied; an existing card
            // binds its own pattern index, timestamp and local-time flag. This is skipped when the
            // layout has no date/time block.
            mDatetimeClass.bindView(viewDatetime,
                    (mItem == null ? mDatetimeLength : mItem.getDatePatternIndex()),
                    (mItem == null ? mTimeInMillis : mItem.getTimestamp()),
                    (mItem == null ? mIsZoned : mItem.isLocalTime()));
        }

        mFlexboxLayout = rootView.findViewById(R.id.container_quiz);

        //点击搜索文本框调用搜索页面
        final TextView textViewTag = rootView.findViewById(R.id.tv_add_tag);
        textViewTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent(getContext(), SearchActivity.class);
                startActivityForResult(data, REQUEST_CODE_SEARCH);
            }
        });

        // One chip is built for each entry that SizeUtils.splitToList yields from mTags, with an
        // 8dp margin on every side.
        ArrayList<String> list = SizeUtils.splitToList(mTags);
        //遍历并动态创建标签
        for (String string : list) {
            TextView textView = createBaseFlexItemTextView(string);

            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置间距
            final int margin = DisplayUtils.dpToPx(getContext(), 8.0F);
            layoutParams.setMargins(margin, margin, margin, margin);
            //设置 margin
            mFlexboxLayout.addView(textView, layoutParams);
        }

        // Update the toolbar once the editor has been laid out
        mRichEditText.post(new Runnable() {
            @Override
            public void run() {
                mRichEditorToolbar.updateToolbar();
            }
        });

        // 答案重要性设置完成事件处理
        mRatingBar.setOnRatingBarChangeListener((CardEditActivity) getActivity());
        // These listeners are attached only after every field has been filled, so the restored
        // values above are not reported to the host activity as edits. The casts require the host
        // to be CardEditActivity and to implement each listener type.
        mEditTextInputDeckName.addTextChangedListener((CardEditActivity) getActivity());
        mEditTextTitle.addTextChangedListener((CardEditActivity) getActivity());
        mRichEditText.addTextChangedListener((CardEditActivity) getActivity());
        mDatetimeClass.setOnChangeListener((CardEditActivity) getActivity());
    }

    /**
     * Pre-fills the deck field for a new card. It first uses the deck whose id the intent carries
     * under "key_deck_id", where -1 means absent. Otherwise it uses the last deck name saved in
     * preferences, but only if a deck with that name still exists; failing both, the field stays
     * empty. The Realm is closed in the finally block on every path, including the early return.
     */
    private void setInputDeckName() {
        Realm realm = MemoryDatabase.getRealm();
        try {
            long deckId = getActivity().getIntent().getLongExtra("key_deck_id", -1L);
            if (deckId != -1L) {
                RealmDeckItem deckItem = MemoryDatabase.getInstance().findDeck(realm, deckId);
                if (deckItem != null) {
                    mEditTextInputDeckName.setText(deckItem.getDeckName());
                    return;
                }
            }
            // Fall back to the last entered deck name
            String deckName  = PrefsUtils.getString(getActivity(), "key_deck_input_name", null);
            if((!TextUtils.isEmpty(deckName)) && MemoryDatabase.getInstance().deckExistsByName(realm, deckName)) {
                mEditTextInputDeckName.setText(deckName);
            }
        } finally {
            MemoryDatabase.closeRealm(realm);
        }
    }

    /**
     * 创建标签视图
     */
    @NonNull
    private TextView createBaseFlexItemTextView(String string) {
        // Builds a tag chip that shows the tag text on the tag background, with the remove icon
        // drawn at its end.
        TextView textView = new TextView(getContext());
        textView.setText(string);
        textView.setBackgroundResource(R.drawable.shape_tag);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_tag_remove, getContext().getTheme());
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //event.getX() -> 相对组件位置坐标，可判断是否点中图片
                if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= ((TextView) v).getWidth() - ((TextView) v).getCompoundPaddingEnd()) {
                    final AlertDialog dialogRemove = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.card_edit_front_fragment_msg_delete_tag)
                            .setMessage(R.string.card_edit_front_fragment_msg_is_delete_tag)
                            .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the chip, then rebuilds mTags without its text.
                                    // List.remove drops only the first equal entry, so [a, b, c]
                                    // minus b joins to "a,c". The card is then marked as needing
                                    // save and the save menu item is refreshed.
                                    mFlexboxLayout.removeView(v);
                                    dialog.dismiss();

                                    //To save tag changes
                                    ArrayList<String> list = SizeUtils.splitToList(mTags);
                                    list.remove(((TextView) v).getText().toString());
                                    mTags = TextUtils.join(",", list);
                                    ((CardEditActivity) getActivity()).isNeedSave = true;
                                    ((CardEditActivity) getActivity()).updateMenuItemSave();
                                }
                            })
                            .setNegativeButton(R.string.button_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .create();
                    dialogRemove.show();
                }
                return false;
            }
        });
        return textView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onActivityResult()#");

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_DECK) {
            // Receive the SELECT DECK result
            if (resultCode == Activity.RESULT_OK && data != null) {
                long deckId = data.getLongExtra("key_deck_id", -1L);
                String deckName = data.getStringExtra("key_deck_name");
                // A returned deck id of -998L clears the field instead of showing the returned
                // name; a missing id reads as -1L, so the name is shown.
                mEditTextInputDeckName.setText(deckId == -998L ? "" : deckName);
            }
        }
        else if (requestCode == REQUEST_CODE_SEARCH) {
            ///接收搜索标签返回的数据
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A non-empty query becomes a new tag unless the current list already contains it,
                // in which case only a toast appears. A new tag gets a chip with the same 8dp
                // margins as in initView, is appended to mTags and marks the card as needing save.
                final String query = data.getStringExtra("search_query_text");
                if (!TextUtils.isEmpty(query)) {
                    //已添加标签里是否存在该新标签
                    ArrayList<String> list = SizeUtils.splitToList(mTags);
                    if (list.contains(query)) {
                        Toast.makeText(getContext(), getString(R.string.card_edit_front_fragment_msg_tag_is_exist), Toast.LENGTH_SHORT).show();
                    } else {
                        TextView textView = createBaseFlexItemTextView(query);

                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        //设置间距
                        final int margin = DisplayUtils.dpToPx(getContext(), 8.0F);
                        layoutParams.setMargins(margin, margin, margin, margin);
                        //设置 margin
                        mFlexboxLayout.addView(textView, layoutParams);

                        //记录到mTags
                        list.add(query);
                        mTags = TextUtils.join(",", list);

                        //To save tag changes
                        ((CardEditActivity) getActivity()).isNeedSave = true;
                        ((CardEditActivity) getActivity()).updateMenuItemSave();
                    }
                }
            }
        } else {
            // All other codes go to the toolbar, including the HTML editor request started from
            // initRichEditorToolbar.
            RichEditorToolbar editorToolbar = mRichEditorToolbar;
            if(editorToolbar != null) {
                editorToolbar.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);

        // Preserve some information across the recreation of the fragment instance
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");
        super.onDestroy();
        // Clears the toolbar's image span dialog fragment, when one exists, as this fragment is
        // destroyed.
        if (mRichEditorToolbar.getClickImageSpanDialogFragment() != null) {
            mRichEditorToolbar.getClickImageSpanDialogFragment().clear();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.log("onSaveInstanceState()#");
        // Tags must be saved by hand because initView rebuilds the chips from mTags rather than
        // from view state.
        outState.putString(KEY_TAGS, mTags);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies every field from the intent's "key_item_data" bundle. Missing keys give 0 importance,
     * empty tags, the current time and pattern index 6. The save flag is cleared only when front
     * text is present. The time, pattern index and zone flag are only stored in fields here;
     * initView binds them to the date/time block afterwards.
     */
    private void handleAddItem(@NonNull Intent intent) {
        Bundle bundle = intent.getBundleExtra("key_item_data");

        String deckName = bundle.getString("key_input_deck_name");
        mEditTextInputDeckName.setText(deckName);

        String frontText = bundle.getString("key_front");
        if (!TextUtils.isEmpty(frontText)) {
            mRichEditText.setText(RichEditorJsonHelper.fromJson(frontText));
            mRichEditorToolbar.resetUndoRedo();
            ((CardEditActivity) getActivity()).isNeedSave = false;
        }

        int importance = bundle.getInt("key_importance");
        mRatingBar.setRating(importance);

        String title = bundle.getString("key_title");
        mEditTextTitle.setText(title);

        mTags = bundle.getString("key_tags", "");

        mTimeInMillis = bundle.getLong("key_time_in_millis", System.currentTimeMillis());
        mDatetimeLength = bundle.getInt("key_datetime_length", 6);
        mIsZoned = bundle.getBoolean("key_is_zoned");
    }

    private void handleSendAudio(@NonNull Intent intent) {
        // These three intent overloads only unwrap EXTRA_STREAM and do nothing when it is absent.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            handleSendAudio(uri);
        }
    }

    private void handleSendImage(@NonNull Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            handleSendImage(uri);
        }
    }

    private void handleSendVideo(@NonNull Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            handleSendVideo(uri);
        }
    }

    private void handleSendAudio(@NonNull final Uri streamUri) {
        if (getActivity() != null) {
            // On the ToastManager executor, this maps the shared stream to a URI under the
            // "<package>.file.path.share" authority and stores it as a view tag on the toolbar's
            // audio button. It then posts a click of that button to the UI thread, where view
            // clicks must run.
            ToastManager.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mRichEditorToolbar.getImageViewAudio();
                    if (imageView != null && getActivity() != null) {
                        String authority = getActivity().getPackageName() + ".file.path.share";
                        Uri uri = FileProviderHelper.getUriForFile(getActivity(), authority, streamUri);
                        imageView.setTag(R.id.view_tag_image_uri, uri.toString());

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mRichEditorToolbar.getImageViewAudio().performClick();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // A one-shot listener: it unregisters itself on the first dialog-ready
                        // callback.
                        mRichEditorToolbar.setOnClickImageSpanDialogReadyListener(new RichEditorToolbar.OnClickImageSpanDialogReadyListener() {
                            @Override
                            public void onDialogReady() {
                                mRichEditorToolbar.setOnClickImageSpanDialogReadyListener(null);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same flow as the audio version, using the image button, but the URI is stored under
     * view_tag_image_src rather than view_tag_image_uri.
     */
    private void handleSendImage(@NonNull final Uri streamUri) {
        if (getActivity() != null) {
            ToastManager.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mRichEditorToolbar.getImageViewImage();
                    if (imageView != null && getActivity() != null) {
                        String authority = getActivity().getPackageName() + ".file.path.share";
                        Uri uri = FileProviderHelper.getUriForFile(getActivity(), authority, streamUri);
                        imageView.setTag(R.id.view_tag_image_src, uri.toString());

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mRichEditorToolbar.getImageViewImage().performClick();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        mRichEditorToolbar.setOnClickImageSpanDialogReadyListener(new RichEditorToolbar.OnClickImageSpanDialogReadyListener() {
                            @Override
                            public void onDialogReady() {
                                mRichEditorToolbar.setOnClickImageSpanDialogReadyListener(null);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same flow as the audio version, using the video button and the view_tag_image_uri tag.
     */
    private void handleSendVideo(@NonNull final Uri streamUri) {
        if (getActivity() != null) {
            ToastManager.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mRichEditorToolbar.getImageViewVideo();
                    if (imageView != null && getActivity() != null) {
                        String authority = getActivity().getPackageName() + ".file.path.share";
                        Uri uri = FileProviderHelper.getUriForFile(getActivity(), authority, streamUri);
                        imageView.setTag(R.id.view_tag_image_uri, uri.toString());

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mRichEditorToolbar.getImageViewVideo().performClick();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        mRichEditorToolbar.setOnClickImageSpanDialogReadyListener(new RichEditorToolbar.OnClickImageSpanDialogReadyListener() {
                            @Override
                            public void onDialogReady() {
                                mRichEditorToolbar.setOnClickImageSpanDialogReadyListener(null);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The MIME type prefix picks image, audio or video handling; any other type, or no type, is
     * ignored.
     */
    private void handleShare(@NonNull Intent intent) {
        String type = intent.getType();
        if (type != null) {
            if (type.startsWith("image/")) {
                handleSendImage(intent);
            } else if (type.startsWith("audio/")) {
                handleSendAudio(intent);
            } else if (type.startsWith("video/")) {
                handleSendVideo(intent);
            }
        }
    }

    /**
     * Links the toolbar to the editor and supplies its callbacks. New media files go to the app's
     * image, video and audio directories through ImageSpanFileFactory. HTML edits open
     * HtmlEditorActivity, whose result returns through onActivityResult under the toolbar's own
     * request code. Previews open EditorPreviewActivity with no result expected.
     */
    private void initRichEditorToolbar(@NonNull View rootView, @Nullable final Bundle savedInstanceState) {
        mRichEditorToolbar = rootView.findViewById(R.id.rich_editor_tool_bar);
        mRichEditorToolbar.setRichEditText(mRichEditText);

        File imageDirectory = AppDirectories.getImageDirectory(getContext());
        File videoDirectory = AppDirectories.getVideoDirectory(getContext());
        File audioDirectory = AppDirectories.getAudioDirectory(getContext());
        mRichEditorToolbar.setImageSpanCallback(new ImageSpanFileFactory(imageDirectory, videoDirectory, audioDirectory));

        mRichEditorToolbar.setHtmlCallback(new RichEditorToolbar.HtmlCallback() {
            @Override
            public void onHtmlEdit(String text) {
                final Intent intent = new Intent(getActivity(), HtmlEditorActivity.class);
                intent.putExtra("key_text", text);
                startActivityForResult(intent, mRichEditorToolbar.getRequestCodeHtmlEditor());
            }
        });

        mRichEditorToolbar.setPreviewCallback(new RichEditorToolbar.PreviewCallback() {
            @Override
            public void onPreview(String text) {
                final Intent intent = new Intent(getActivity(), EditorPreviewActivity.class);
                intent.putExtra("key_text", text);
                startActivity(intent);
            }
        });

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // A ready listener wrapping this fragment is installed only when the intent action
                // is "action_add_item_with_camera".
                if (action != null && "action_add_item_with_camera".equals(action)) {
                    mRichEditorToolbar.setOnReadyListener(new CardEditFrontFragmentListener(this));
                }
            }
        }
        // The undo position drives the save flag: position 0 is the starting state. One edit
        // (position 1) enables save, and undoing it back to 0 disables it again. Callbacks after
        // detachment from the activity are ignored.
        mRichEditorToolbar.setOnPositionChangedListener(new UndoRedoHelper.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position, UndoRedoHelper.Operation lastOperation, boolean isBoldActive, boolean isItalicActive, boolean isUnderlinedActive, boolean isStrikethroughActive) {
                if (getActivity() == null) {
                    return;
                }
                ((CardEditActivity) getActivity()).isNeedSave = position > 0;
                ((CardEditActivity) getActivity()).updateMenuItemSave();
            }
        });
        // init is called last, after every callback has been set.
        mRichEditorToolbar.init();
    }

    public RichEditText getRichEditText() {
        return mRichEditText;
    }

    public DatetimeClass getDatetimeClass() {
        return mDatetimeClass;
    }

    public int getImportance() {
        // The float rating is truncated to an int, so 3.5 stars gives 3.
        return (int) mRatingBar.getRating();
    }

    public String getInputDeckName() {
        return mEditTextInputDeckName.getText().toString();
    }

    public RichEditorToolbar getRichEditorToolbar() {
        return mRichEditorToolbar;
    }

    public String getTitle() {
        return mEditTextTitle.getText().toString();
    }

    public String getTags() {
        // Returns the tags as currently edited, which may differ from the card's stored tags until
        // the activity saves.
        return mTags;
    }
}
