// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The authority of the app's FileProvider, through which RichEditorJsonHelper turns local media
 * files of image spans into content URIs that other apps may read.
 */
public class FileProviderAuthority {
    private final String mAuthority;

    public FileProviderAuthority(String authority) {
        mAuthority = authority;
    }

    public String getAuthority() {
        return mAuthority;
    }

    /**
     * A file path or file:// URI becomes a content:// URI of this authority (or stays a file URI
     * when the provider does not share that directory); any other URI is returned as it is.
     */
    @NonNull
    public Uri toContentUri(@NonNull Context context, @NonNull String pathOrUri) {
        final Uri uri = Uri.parse(pathOrUri);
        final File file;
        if (uri.getScheme() == null) {
            file = new File(pathOrUri);
        } else if ("file".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getPath())) {
            file = new File(uri.getPath());
        } else {
            return uri;
        }
        try {
            return FileProvider.getUriForFile(context, mAuthority, file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }
}
