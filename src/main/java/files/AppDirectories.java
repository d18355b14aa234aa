package files;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * The app's own directories. Each lies under a root that res/xml/file_paths.xml shares through
 * the FileProvider, so every file in them can be handed out as a content Uri. Every getter
 * creates its directory when it is missing.
 */
public final class AppDirectories {

    private AppDirectories() {
    }

    /**
     * Parent of the media directories: the app's external files directory, or its internal files
     * directory when no external storage is mounted.
     */
    @NonNull
    public static File getMediaFilesDir(@NonNull Context context) {
        final File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Images of the cards. The folder is named "Pictures", because export zips media as
     * "&lt;folder&gt;/&lt;file&gt;" and import routes the entries back by that folder name.
     */
    @NonNull
    public static File getPicturesDir(@NonNull Context context) {
        return dir(getMediaFilesDir(context), Environment.DIRECTORY_PICTURES);
    }

    /** Videos of the cards, folder "Movies". */
    @NonNull
    public static File getMoviesDir(@NonNull Context context) {
        return dir(getMediaFilesDir(context), Environment.DIRECTORY_MOVIES);
    }

    /** Audio of the cards, folder "Music". */
    @NonNull
    public static File getMusicDir(@NonNull Context context) {
        return dir(getMediaFilesDir(context), Environment.DIRECTORY_MUSIC);
    }

    @NonNull
    public static File getImageDir(@NonNull Context context) {
        return getPicturesDir(context);
    }

    @NonNull
    public static File getImageDirectory(@NonNull Context context) {
        return getPicturesDir(context);
    }

    @NonNull
    public static File getVideoDir(@NonNull Context context) {
        return getMoviesDir(context);
    }

    @NonNull
    public static File getVideoDirectory(@NonNull Context context) {
        return getMoviesDir(context);
    }

    @NonNull
    public static File getAudioDir(@NonNull Context context) {
        return getMusicDir(context);
    }

    @NonNull
    public static File getAudioDirectory(@NonNull Context context) {
        return getMusicDir(context);
    }

    /** Where import and export write and read data.json, log.json and setup.json. */
    @NonNull
    public static File getTempDir(@NonNull Context context) {
        return dir(context.getCacheDir(), "temp");
    }

    /** The same directory as {@link #getTempDir}: the export service cleans up the json files there. */
    @NonNull
    public static File getWorkingDir(@NonNull Context context) {
        return getTempDir(context);
    }

    /** Attachments of a feedback mail: the screenshot and the system and app info files. */
    @NonNull
    public static File getDirectory(@NonNull Context context) {
        return dir(context.getCacheDir(), "feedback");
    }

    @NonNull
    private static File dir(@NonNull File parent, @NonNull String name) {
        final File dir = new File(parent, name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
