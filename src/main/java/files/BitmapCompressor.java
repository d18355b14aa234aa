/*
 * Turns the picture of a media Uri into a compressed file. compress first tries decodeImage, which
 * reads the bounds, picks a power-of-two sample size and decodes again. If that yields nothing, it
 * falls back to decodeVideoFrame, which scales one frame so its longer side is MAX_SIZE. The
 * chosen bitmap is written with QUALITY and then recycled.
 */
package files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the cover of a media Uri into a file, scaled down: an image is decoded as it is, a video
 * gives its first frame.
 */
public final class BitmapCompressor {

    /** Longest side of a cover; larger pictures are halved until they fit. */
    private static final int MAX_SIZE = 1024;
    /**
     * Quality from 0 to 100 passed to Bitmap.compress; lossless formats such as PNG ignore it.
     */
    private static final int QUALITY = 80;

    private BitmapCompressor() {
    }

    /** @return the written file, or null when the Uri gives no picture or the file cannot be written */
    @Nullable
    public static File compress(@NonNull Context context, @NonNull Uri uri, @NonNull File file,
                                @NonNull Bitmap.CompressFormat format) {
        // Content that is not an image gives no bounds and a null result here, so the video path
        // is only tried then.
        Bitmap bitmap = decodeImage(context, uri);
        if (bitmap == null) {
            bitmap = decodeVideoFrame(context, uri);
        }
        if (bitmap == null) {
            return null;
        }
        // The file is opened and truncated before compress runs; a false result from compress
        // returns null.
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, QUALITY, out) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every outcome after the stream is closed; the bitmap is local and never
            // returned, so its pixels are freed here.
            bitmap.recycle();
        }
    }

    @Nullable
    public static File compressToFile(@NonNull Context context, @NonNull Uri uri, @NonNull File file,
                                      @NonNull Bitmap.CompressFormat format) {
        // Same result as compress.
        return compress(context, uri, file, format);
    }

    @Nullable
    private static Bitmap decodeImage(@NonNull Context context, @NonNull Uri uri) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and
            // leaves them at -1 when the stream is not an image.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int inSampleSize = 1;
            // Doubles until both sides fit, e.g. 3000x2000: 1 (3000 > 1024), 2 (1500 > 1024), then
            // 4 gives 750x500, so inSampleSize is 4.
            while (options.outWidth / inSampleSize > MAX_SIZE || options.outHeight / inSampleSize > MAX_SIZE) {
                inSampleSize *= 2;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // A fresh stream is needed because the bounds pass consumed the first one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Nullable
    private static Bitmap decodeVideoFrame(@NonNull Context context, @NonNull Uri uri) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            final Bitmap frame = retriever.getFrameAtTime();
            if (frame == null || (frame.getWidth() <= MAX_SIZE && frame.getHeight() <= MAX_SIZE)) {
                return frame;
            }
            // E.g. 1920x1080: scale = 1024 / 1920 ≈ 0.533, giving 1024x576.
            final float scale = (float) MAX_SIZE / Math.max(frame.getWidth(), frame.getHeight());
            final Bitmap scaled = Bitmap.createScaledBitmap(frame,
                    Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
            // The longer side shrank, so scaled is a new bitmap and the full-size frame can be
            // freed.
            frame.recycle();
            return scaled;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Released on every path; errors from release are ignored so they cannot replace
                // the returned frame.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
