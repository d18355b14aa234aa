package files;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

/** Writes a bitmap to a Uri, e.g. a feedback screenshot to its file of the app's FileProvider. */
public final class BitmapSaver {

    private BitmapSaver() {
    }

    /** @throws IOException when the Uri cannot be opened for writing or the bitmap is not written */
    public static void save(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull Uri uri,
                            @NonNull Bitmap.CompressFormat format, int quality) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("Cannot write to " + uri);
            }
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Bitmap not written to " + uri);
            }
        }
    }
}
