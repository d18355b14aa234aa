/*
 * Supplies the rich editor's media dialog with target files for new media. Each file goes into the
 * directory for its kind and is named from the current date through DateFormatter. Each is paired
 * with a content URI under the "<package>.file.path.share" authority.
 */
package com.talmelix.flashcard.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.util.Pair;

import cc.brainbook.android.richeditortoolbar.fragment.ClickImageSpanDialogFragment;

import java.io.File;
import java.util.Date;

import files.BitmapCompressor;
import files.DateFormatter;
import files.FileShareHelper;

/**
 * The factory of this app for images in RichEditText
 * For creating file.
 */
final class ImageSpanFileFactory implements ClickImageSpanDialogFragment.ImageSpanCallback {
    private final File imageDir;
    private final File videoDir;
    private final File audioDir;

    public ImageSpanFileFactory(File imageDir, File videoDir, File audioDir) {
        this.imageDir = imageDir;
        this.videoDir = videoDir;
        this.audioDir = audioDir;
    }

    @Override
    public final Pair<Uri, File> createMediaFile(Context context, int mediaType) {
        Uri uri;
        String suffix;
        File imageDirectory;
        // mediaType 0 selects the image directory and .jpg, 1 selects video and .mp4, and any
        // other value selects audio and .3gp.
        if (mediaType == 0) {
            imageDirectory = imageDir;
            suffix = ".jpg";
        } else if (mediaType == 1) {
            imageDirectory = videoDir;
            suffix = ".mp4";
        } else {
            imageDirectory = audioDir;
            suffix = ".3gp";
        }

        // new File only builds the path; it does not create the file on disk.
        File file = new File(imageDirectory, DateFormatter.format(new Date()) + suffix);
        uri = FileShareHelper.getUriForFile(context, file, context.getPackageName() + ".file.path.share");

        return new androidx.core.util.Pair<>(uri, file);
    }

    @Override
    public final File createCoverFile(Context context, Uri uri) {
        // Cover images go into the image directory with a "_cover.jpg" suffix, and the file
        // BitmapCompressor returns from compressing the source URI is passed back.
        String fileName = DateFormatter.format(new Date()) + "_cover.jpg";
        return BitmapCompressor.compress(context, uri, new File(imageDir, fileName), Bitmap.CompressFormat.JPEG);
    }

    @Override
    public final androidx.core.util.Pair<Uri, File> createImageFile(Context context, String namePrefix, String nameBase) {
        Uri uri;

        File file;
        // The URI is looked up from nameBase, while the file name is namePrefix, an underscore,
        // the date and ".jpg".
        uri = FileShareHelper.getUriByName(context, nameBase, context.getPackageName() + ".file.path.share");
        file = new File(imageDir, namePrefix + "_" + DateFormatter.format(new Date())  + ".jpg");

        return new androidx.core.util.Pair<>(uri, file);
    }
}
