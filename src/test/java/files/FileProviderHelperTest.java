package files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileProviderHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String authority = context.getPackageName() + ".file.path.share";

    private static File write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    // One test: FileProvider caches its roots per authority in a static map, while Robolectric gives
    // each test new data directories.
    @Test
    public void urisResolveToFilesAndForeignContentIsCopied() throws IOException {
        File image = write(new File(AppDirectories.getPicturesDir(context), "a b.jpg"), "img");
        Uri uri = FileShareHelper.getUriForFile(context, image, authority);
        assertEquals(authority, uri.getAuthority());
        assertEquals(image.getCanonicalFile(), FileShareHelper.getFile(context, uri));
        assertEquals("a b.jpg", FileProviderHelper.getFileName(context, authority, uri));
        assertEquals(uri, FileProviderHelper.getUriForFile(context, authority, uri));
        // A Uri that leaves its root through ".." is not resolved.
        assertNull(FileShareHelper.getFile(context, Uri.parse(uri.toString().replace("a%20b.jpg", "..%2F..%2Fx"))));

        File plain = new File(context.getCacheDir(), "export.zip");
        assertEquals(plain, FileProviderHelper.getFile(context, authority, Uri.fromFile(plain)));
        assertEquals("export.zip", FileProviderHelper.getFileName(context, authority, Uri.fromFile(plain)));

        // Foreign content is copied under the own authority, without replacing another file.
        File foreign = write(new File(Files.createTempDirectory("gallery").toFile(), "photo.jpg"), "pixels");
        write(new File(AppDirectories.getPicturesDir(context), "photo.jpg"), "another card");

        Uri shared = FileProviderHelper.toSharedUri(context, authority, Uri.fromFile(foreign));

        assertEquals(authority, shared.getAuthority());
        File copy = FileShareHelper.getFile(context, shared);
        assertEquals("photo-1.jpg", copy.getName());
        assertEquals(AppDirectories.getPicturesDir(context).getCanonicalFile(), copy.getParentFile());
        assertArrayEquals("pixels".getBytes("UTF-8"), Files.readAllBytes(copy.toPath()));
    }
}
