package files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Resolves the Uris that reach the app from outside (gallery picks, shared streams, export
 * targets) against the app's own FileProvider authority. A foreign Uri's read permission lasts
 * only while the receiving screen lives, so its content is copied into the app's media
 * directories and handed out under the own authority.
 */
public final class FileProviderHelper {

    private FileProviderHelper() {
    }

    /**
     * The file name behind a Uri: the file of a Uri of the own authority, the display name that
     * a content provider reports, else the Uri's last path segment.
     */
    @Nullable
    public static String getFileName(@NonNull Context context, @NonNull String authority, @NonNull Uri uri) {
        if (authority.equals(uri.getAuthority())) {
            final File file = FileShareHelper.getFile(context, uri);
            if (file != null) {
                return file.getName();
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The local file of a Uri, for export: the file of a Uri of the own authority, the file of a
     * file Uri, else a copy of the content in the image directory. Null when nothing can be read.
     */
    @Nullable
    public static File getFile(@NonNull Context context, @Nullable String authority, @NonNull Uri uri) {
        if (authority != null && authority.equals(uri.getAuthority())) {
            return FileShareHelper.getFile(context, uri);
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        return copy(context, authority, uri, AppDirectories.getPicturesDir(context));
    }

    /**
     * A Uri of the own authority for the content of any Uri: a Uri of the own authority comes
     * back as it is; other content is copied into the image, video or music directory (by its
     * MIME type) and the copy's Uri is returned. When the content cannot be read, the Uri given.
     */
    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull String authority, @NonNull Uri uri) {
        if (authority.equals(uri.getAuthority())) {
            return uri;
        }
        final String type = context.getContentResolver().getType(uri);
        final File dir;
        if (type != null && type.startsWith("video/")) {
            dir = AppDirectories.getMoviesDir(context);
        } else if (type != null && type.startsWith("audio/")) {
            dir = AppDirectories.getMusicDir(context);
        } else {
            dir = AppDirectories.getPicturesDir(context);
        }
        final File file = copy(context, authority, uri, dir);
        return file == null ? uri : FileShareHelper.getUriForFile(context, file, authority);
    }

    @NonNull
    public static Uri getAuthorityUri(@NonNull Context context, @NonNull String authority, @NonNull Uri uri) {
        return getUriForFile(context, authority, uri);
    }

    @NonNull
    public static Uri toSharedUri(@NonNull Context context, @NonNull String authority, @NonNull Uri uri) {
        return getUriForFile(context, authority, uri);
    }

    /** Copies the content of the Uri into a new file of the directory; null when it cannot be read. */
    @Nullable
    private static File copy(@NonNull Context context, @Nullable String authority, @NonNull Uri uri, @NonNull File dir) {
        String name = getFileName(context, authority == null ? "" : authority, uri);
        if (name != null) {
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = DateFormatter.format(new Date());
        }
        // A name taken already gets a number, so a copy never replaces another card's file.
        File file = new File(dir, name);
        final int dot = name.lastIndexOf('.');
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, dot > 0 ? name.substring(0, dot) + "-" + i + name.substring(dot) : name + "-" + i);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = in == null ? null : new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}
