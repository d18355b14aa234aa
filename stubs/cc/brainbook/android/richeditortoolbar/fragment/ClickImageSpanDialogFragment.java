// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.util.Pair;

import cc.brainbook.android.richeditortoolbar.span.block.CustomImageSpan;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The dialog of a RichEditorToolbar's image, video and audio buttons: the image (for video and
 * audio, the cover) and the media as a file or URI, picked from the gallery, taken with the
 * camera (recorded, for audio) or typed. OK hands the toolbar a CustomImageSpan.
 * New files come from the app's MediaFileCallback (media type 0 image, 1 video, 2 audio).
 */
public class ClickImageSpanDialogFragment extends AppCompatDialogFragment {

    /**
     * Makes the app's files for new media.
     */
    public interface MediaFileCallback {
        /** A new file of the media type (0 image, 1 video, else audio) with its shareable URI. */
        Pair<Uri, File> newMediaFilePair(Context context, int mediaType);

        /** The URI of the file at path, with a new image file named after fileName. */
        Pair<Uri, File> newNamedFilePair(Context context, String fileName, String path);

        /** A new JPEG cover made from the image or video at uri, or null. */
        File compressCover(Context context, Uri uri);
    }

    /**
     * The same as MediaFileCallback under the other names that the app implements.
     */
    public interface ImageSpanCallback {
        Pair<Uri, File> createMediaFile(Context context, int mediaType);

        Pair<Uri, File> createImageFile(Context context, String fileName, String path);

        File createCoverFile(Context context, Uri uri);
    }

    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;

    private static final String ARG_MEDIA_TYPE = "media_type";
    private static final String ARG_SOURCE = "source";
    private static final String ARG_URI = "uri";
    private static final String ARG_DRAWABLE_WIDTH = "drawable_width";
    private static final String STATE_CAPTURE_URI = "capture_uri";
    private static final String STATE_CAPTURE_FILE = "capture_file";
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    @Nullable
    private MediaFileCallback mMediaFileCallback;
    @Nullable
    private Runnable mOnReady;
    @Nullable
    private Consumer<CustomImageSpan> mOnImageSpan;
    private EditText mEditTextSource;
    private EditText mEditTextUri;
    private Button mButtonPickFromCamera;
    /** The file that the camera or the recorder is writing. */
    @Nullable
    private Pair<Uri, File> mCapture;

    @NonNull
    public static ClickImageSpanDialogFragment newInstance(int mediaType, String source, String uri, int drawableWidth) {
        final Bundle args = new Bundle();
        args.putInt(ARG_MEDIA_TYPE, mediaType);
        args.putString(ARG_SOURCE, source);
        args.putString(ARG_URI, uri);
        args.putInt(ARG_DRAWABLE_WIDTH, drawableWidth);
        final ClickImageSpanDialogFragment fragment = new ClickImageSpanDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setMediaFileCallback(@Nullable MediaFileCallback mediaFileCallback) {
        mMediaFileCallback = mediaFileCallback;
    }

    /**
     * onReady runs each time the dialog is shown; onImageSpan gets the span made by OK.
     */
    public void setListeners(@Nullable Runnable onReady, @Nullable Consumer<CustomImageSpan> onImageSpan) {
        mOnReady = onReady;
        mOnImageSpan = onImageSpan;
    }

    @Nullable
    public Button getButtonPickFromCamera() {
        return mButtonPickFromCamera;
    }

    /**
     * Drops the callbacks and listeners and closes the dialog.
     */
    public void clear() {
        mMediaFileCallback = null;
        mOnReady = null;
        mOnImageSpan = null;
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    private int getMediaType() {
        return requireArguments().getInt(ARG_MEDIA_TYPE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAPTURE_FILE) != null) {
            mCapture = new Pair<>(savedInstanceState.<Uri>getParcelable(STATE_CAPTURE_URI),
                    new File(savedInstanceState.getString(STATE_CAPTURE_FILE)));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = requireContext();
        final int mediaType = getMediaType();
        final int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding / 2, padding, 0);

        mEditTextSource = new EditText(context);
        mEditTextSource.setSingleLine();
        mEditTextSource.setHint(R.string.rich_editor_hint_source);
        mEditTextSource.setText(requireArguments().getString(ARG_SOURCE));
        root.addView(mEditTextSource);
        mEditTextUri = new EditText(context);
        mEditTextUri.setSingleLine();
        mEditTextUri.setHint(R.string.rich_editor_hint_uri);
        mEditTextUri.setText(requireArguments().getString(ARG_URI));
        mEditTextUri.setVisibility(mediaType == MEDIA_TYPE_IMAGE ? View.GONE : View.VISIBLE);
        root.addView(mEditTextUri);

        final LinearLayout buttons = new LinearLayout(context);
        final Button buttonPickFromGallery = new Button(context);
        buttonPickFromGallery.setText(R.string.rich_editor_gallery);
        buttonPickFromGallery.setOnClickListener(v -> pickFromGallery());
        buttons.addView(buttonPickFromGallery);
        mButtonPickFromCamera = new Button(context);
        mButtonPickFromCamera.setText(mediaType == MEDIA_TYPE_AUDIO ? R.string.rich_editor_record : R.string.rich_editor_camera);
        mButtonPickFromCamera.setOnClickListener(v -> pickFromCamera());
        buttons.addView(mButtonPickFromCamera);
        root.addView(buttons);

        // A video shared in without a cover gets one made from it.
        if (savedInstanceState == null && mediaType == MEDIA_TYPE_VIDEO
                && TextUtils.isEmpty(mEditTextSource.getText()) && !TextUtils.isEmpty(mEditTextUri.getText())) {
            makeCover(Uri.parse(mEditTextUri.getText().toString()));
        }

        return new AlertDialog.Builder(context)
                .setTitle(mediaType == MEDIA_TYPE_IMAGE ? R.string.rich_editor_image
                        : mediaType == MEDIA_TYPE_VIDEO ? R.string.rich_editor_video : R.string.rich_editor_audio)
                .setView(root)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> insert())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated by the system without its toolbar: there is nothing to insert into.
        if (mOnImageSpan == null) {
            dismissAllowingStateLoss();
            return;
        }
        if (mOnReady != null) {
            mOnReady.run();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCapture != null) {
            outState.putParcelable(STATE_CAPTURE_URI, mCapture.first);
            outState.putString(STATE_CAPTURE_FILE, mCapture.second.getAbsolutePath());
        }
    }

    private void insert() {
        final String source = mEditTextSource.getText().toString().trim();
        final String uri = getMediaType() == MEDIA_TYPE_IMAGE ? "" : mEditTextUri.getText().toString().trim();
        if ((source.isEmpty() && uri.isEmpty()) || mOnImageSpan == null) {
            return;
        }
        mOnImageSpan.accept(new CustomImageSpan(source, uri, requireArguments().getInt(ARG_DRAWABLE_WIDTH),
                CustomImageSpan.ALIGN_BOTTOM));
    }

    private void pickFromGallery() {
        final int mediaType = getMediaType();
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mediaType == MEDIA_TYPE_IMAGE ? "image/*" : mediaType == MEDIA_TYPE_VIDEO ? "video/*" : "audio/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            startActivityForResult(Intent.createChooser(intent,
                    getString(R.string.click_image_span_dialog_builder_title_select_picture)), REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            toast(R.string.click_image_span_dialog_builder_msg_image_select_failed);
        }
    }

    private void pickFromCamera() {
        final int mediaType = getMediaType();
        if (mMediaFileCallback == null) {
            toast(R.string.click_image_span_dialog_builder_msg_image_capture_failed);
            return;
        }
        mCapture = mMediaFileCallback.newMediaFilePair(requireContext(), mediaType);
        final Intent intent = new Intent(mediaType == MEDIA_TYPE_IMAGE ? MediaStore.ACTION_IMAGE_CAPTURE
                : mediaType == MEDIA_TYPE_VIDEO ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // A sound recorder takes no output: its result is copied into the new file.
        if (mediaType != MEDIA_TYPE_AUDIO) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapture.first);
        }
        try {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            toast(R.string.click_image_span_dialog_builder_msg_image_capture_failed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final int mediaType = getMediaType();
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode != Activity.RESULT_OK) {
                toast(R.string.click_image_span_dialog_builder_msg_image_select_cancelled);
                return;
            }
            final Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                toast(R.string.click_image_span_dialog_builder_msg_cannot_retrieve_image);
                return;
            }
            try {
                requireContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                // Not a persistable grant: the URI is readable for now only.
            }
            setPicked(mediaType, uri);
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode != Activity.RESULT_OK) {
                toast(R.string.click_image_span_dialog_builder_msg_image_capture_cancelled);
            } else if (mCapture == null) {
                toast(R.string.click_image_span_dialog_builder_msg_image_capture_failed);
            } else if (mediaType != MEDIA_TYPE_AUDIO) {
                setPicked(mediaType, mCapture.first);
            } else if (data == null || data.getData() == null) {
                toast(R.string.click_image_span_dialog_builder_msg_cannot_retrieve_image);
            } else {
                copyRecording(data.getData(), mCapture);
            }
        }
    }

    private void setPicked(int mediaType, @NonNull Uri uri) {
        if (mediaType == MEDIA_TYPE_IMAGE) {
            mEditTextSource.setText(uri.toString());
        } else {
            mEditTextUri.setText(uri.toString());
            if (mediaType == MEDIA_TYPE_VIDEO) {
                makeCover(uri);
            }
        }
    }

    /**
     * Makes the cover of the video off the UI thread and puts its path into the image field.
     */
    private void makeCover(@NonNull final Uri video) {
        final MediaFileCallback callback = mMediaFileCallback;
        if (callback == null) {
            return;
        }
        final Context context = requireContext().getApplicationContext();
        EXECUTOR.execute(() -> {
            final File cover = callback.compressCover(context, video);
            if (cover != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mEditTextSource != null) {
                        mEditTextSource.setText(cover.getAbsolutePath());
                    }
                });
            }
        });
    }

    /**
     * Copies the recorder's result into the app's new audio file off the UI thread, then puts
     * the file's URI into the media field.
     */
    private void copyRecording(@NonNull final Uri recording, @NonNull final Pair<Uri, File> target) {
        final Context context = requireContext().getApplicationContext();
        EXECUTOR.execute(() -> {
            boolean copied;
            try (InputStream in = context.getContentResolver().openInputStream(recording);
                 OutputStream out = new FileOutputStream(target.second)) {
                final byte[] buffer = new byte[8192];
                int read;
                while (in != null && (read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                copied = in != null;
            } catch (IOException | SecurityException e) {
                copied = false;
            }
            final boolean success = copied;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!success) {
                    Toast.makeText(context, R.string.click_image_span_dialog_builder_msg_image_capture_failed, Toast.LENGTH_SHORT).show();
                } else if (mEditTextUri != null) {
                    mEditTextUri.setText(target.first.toString());
                }
            });
        });
    }

    private void toast(@StringRes int message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
