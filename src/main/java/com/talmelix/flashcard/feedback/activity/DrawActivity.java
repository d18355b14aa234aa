/*
 * Lets the user draw over an image and returns the drawing as a JPEG. onCreate reads a URI string
 * from the intent extra "key_image_uri", decodes it into mBitmap and shows it on the Paper view.
 * If decoding runs out of memory, it retries with downsampling. With no URI or no bitmap, it shows
 * a toast and finishes. Otherwise buttons clear, undo, switch the brush and save. Save captures
 * the Paper, writes it to a shared file, and finishes with that URI as the result.
 */
package com.talmelix.flashcard.feedback.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.feedback.widget.Paper;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import config.AppConfigManager;

import app.concurrent.TourGuideHelper;

import log.Logger;

import files.AppDirectories;
import files.BitmapSaver;
import files.FileShareHelper;

public class DrawActivity extends BaseActivity {

    /**
     * Drawing surface; every button handler acts on it.
     */
    private Paper mPaper;
    /**
     * Decoded source image, owned here and recycled in onDestroy.
     */
    private Bitmap mBitmap;
    private Uri mImageUri;
    /**
     * Content URI of the saved drawing, sent back in the result intent.
     */
    private Uri mResultImageUri;

    @Override
    @LayoutRes
    public int getContentViewLayoutResID() {
        return R.layout.activity_draw;
    }

    @Override
    public void initImmersionBar() {
        // do nothing
    }

    @Override
    public boolean isShowActionBar() {
        return false;
    }

    // region Lifecycle Methods

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);

        mPaper = findViewById(R.id.paper);

        final String uriString = getIntent().getStringExtra("key_image_uri");
        if (!TextUtils.isEmpty(uriString)) {
            mImageUri = Uri.parse(uriString);

            if (mImageUri != null) {
                try {
                    InputStream stream = null;
                    try {
                        // The first attempt decodes at full resolution; any OutOfMemoryError falls
                        // through to the sampled retry below.
                        stream = getContentResolver().openInputStream(mImageUri);
                        mBitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                    } catch (OutOfMemoryError e1) {
                        if (stream != null) stream.close();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeStream only fills outWidth and
                        // outHeight. The stream is reopened because each decode consumes it.
                        opts.inJustDecodeBounds = true;

                        stream = getContentResolver().openInputStream(mImageUri);
                        BitmapFactory.decodeStream(stream, null, opts);
                        stream.close();

                        final int MAX_SIZE = 1024; // max width/height to support (pixels)

                        int scale = 1;
                        int height = opts.outHeight;
                        int width = opts.outWidth;
                        while ((height / scale) >= MAX_SIZE || (width / scale) >= MAX_SIZE) scale *= 2;
                        opts.inSampleSize = scale;
                        opts.inJustDecodeBounds = false;

                        stream = getContentResolver().openInputStream(mImageUri);
                        mBitmap = BitmapFactory.decodeStream(stream, null, opts);
                        stream.close();
                    }

                    // mBitmap can still be null here if the data could not be decoded; the check
                    // below handles that.
                    mPaper.setImageBitmap(mBitmap);
                } catch (FileNotFoundException e) {
                    Logger.logError(e);
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }


        // Covers a missing extra, an I/O failure and undecodable data. The activity closes without
        // setting up any button.
        if (TextUtils.isEmpty(uriString) || mBitmap == null) {
            Toast.makeText(this, getString(R.string.msg_failed_to_edit_image), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            findViewById(R.id.btn_clear).setOnClickListener(createClearClickListener());
            findViewById(R.id.btn_save).setOnClickListener(createSaveClickListener());
            findViewById(R.id.btn_brush).setOnClickListener(createBrushClickListener());
            findViewById(R.id.btn_undo).setOnClickListener(createUndoClickListener());

            // Posting defers the tour until the Paper view has been laid out.
            mPaper.post(new Runnable() {
                @Override
                public void run() {
                    TourGuideHelper.showTourIfNeeded(DrawActivity.this, getString(R.string.ppw_tour_guide_draw_text));
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the decoded image's pixels once the activity is gone.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    // endregion

    // region Click Listeners

    @NonNull
    private View.OnClickListener createClearClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mPaper.clear();
            }
        };
    }

    @NonNull
    private View.OnClickListener createUndoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mPaper.undo();
            }
        };
    }

    @NonNull
    private View.OnClickListener createSaveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Bitmap bmp = mPaper.capture();
                if (bmp != null) {
                    // The file name comes from app config, so each save writes to the same file.
                    final File imageFile = new File(AppDirectories.getDirectory(DrawActivity.this), AppConfigManager.get(DrawActivity.this).feedback_image_file_name);
                    // The content URI is built from a provider authority made of the package name
                    // plus a fixed suffix.
                    mResultImageUri = FileShareHelper.getUri(DrawActivity.this, imageFile, getPackageName() + ".file.path.share");

                    try {
                        // Writes the capture as JPEG at quality 60 through the content URI.
                        // RESULT_OK is set only if this write does not throw. If it throws, no
                        // result is set and the activity still finishes.
                        BitmapSaver.save(DrawActivity.this, bmp, mResultImageUri, Bitmap.CompressFormat.JPEG, 60);
                        final Intent intent = new Intent();
                        intent.setData(mResultImageUri);
                        // Lets the receiving activity read the URI without holding its own
                        // permission on the file.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        setResult(RESULT_OK, intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The capture is freed once written, whether or not the save succeeded.
                    if (!bmp.isRecycled()) bmp.recycle();
                } else {
                    Toast.makeText(DrawActivity.this, getString(R.string.msg_failed_to_edit_image), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                }

                mPaper.clear();
                finish();
            }
        };
    }

    @NonNull
    private View.OnClickListener createBrushClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mPaper.toggleBrush();
                ((Button) v).setText(getString(mPaper.isThinBrush() ? R.string.btn_brush : R.string.btn_brush_white));
            }
        };
    }

    // endregion


}
