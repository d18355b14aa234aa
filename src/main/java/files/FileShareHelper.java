package files;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Content Uris of the app's own files, handed out by androidx.core's FileProvider under the
 * authority "&lt;package&gt;.file.path.share" (AndroidManifest.xml, res/xml/file_paths.xml), and
 * the way back from such a Uri to its file.
 */
public final class FileShareHelper {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    private FileShareHelper() {
    }

    /** The content Uri of a file under one of the provider's roots. */
    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull File file, @NonNull String authority) {
        return FileProvider.getUriForFile(context, authority, file);
    }

    @NonNull
    public static Uri getShareUri(@NonNull Context context, @NonNull File file, @NonNull String authority) {
        return getUriForFile(context, file, authority);
    }

    @NonNull
    public static Uri getUri(@NonNull Context context, @NonNull File file, @NonNull String authority) {
        return getUriForFile(context, file, authority);
    }

    /** The content Uri of a file given by its path. */
    @NonNull
    public static Uri getUriForPath(@NonNull Context context, @NonNull String path, @NonNull String authority) {
        return getUriForFile(context, new File(path), authority);
    }

    /** The content Uri of the file with this name in the image directory. */
    @NonNull
    public static Uri getUriByName(@NonNull Context context, @NonNull String name, @NonNull String authority) {
        return getUriForFile(context, new File(AppDirectories.getPicturesDir(context), name), authority);
    }

    /**
     * The file behind a content Uri of a FileProvider of this app: the Uri's first segment names a
     * root of the provider's paths file, the rest is the path below that root. Null when the Uri
     * is not of such a provider or points outside the root.
     */
    @Nullable
    public static File getFile(@NonNull Context context, @NonNull Uri uri) {
        final String authority = uri.getAuthority();
        final List<String> segments = uri.getPathSegments();
        if (TextUtils.isEmpty(authority) || segments.size() < 2) {
            return null;
        }
        final PackageManager pm = context.getPackageManager();
        final ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || !context.getPackageName().equals(info.packageName)) {
            return null;
        }
        try (XmlResourceParser parser = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS)) {
            if (parser == null) {
                return null;
            }
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG || !segments.get(0).equals(parser.getAttributeValue(null, "name"))) {
                    continue;
                }
                final File root = getRoot(context, parser.getName());
                if (root == null) {
                    return null;
                }
                final String path = parser.getAttributeValue(null, "path");
                final File base = (path == null ? root : new File(root, path)).getCanonicalFile();
                final File file = new File(base, TextUtils.join("/", segments.subList(1, segments.size()))).getCanonicalFile();
                return file.getPath().startsWith(base.getPath() + File.separator) ? file : null;
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The directory that a tag of a FileProvider paths file stands for. */
    @Nullable
    private static File getRoot(@NonNull Context context, @NonNull String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "root-path":
                return new File("/");
            default:
                return null;
        }
    }
}
