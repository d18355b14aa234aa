package span;

import androidx.annotation.NonNull;

/**
 * The authority of the app's FileProvider ("&lt;package&gt;.file.path.share"), handed to the rich
 * text helpers that turn the file paths of image spans into content Uris.
 */
public final class FileProviderAuthority {

    @NonNull
    private final String authority;

    public FileProviderAuthority(@NonNull String authority) {
        this.authority = authority;
    }

    @NonNull
    public String getAuthority() {
        return authority;
    }
}
