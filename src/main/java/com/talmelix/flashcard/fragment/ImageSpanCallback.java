/*
 * Supplies the rich editor with destination files and share URIs for new media, naming each file
 * from the current formatted timestamp. The directory and extension follow the media type, and
 * covers are compressed to JPEG. Each URI comes from FileShareHelper with an authority built from
 * the caller's package name plus ".file.path.share".
 */
package com.talmelix.flashcard.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.util.Pair;

import cc.brainbook.android.richeditortoolbar.fragment.ClickImageSpanDialogFragment;

import java.io.File;
import java.util.Date;

import files.FileShareHelper;
import files.BitmapCompressor;
import files.DateFormatter;

public final class ImageSpanCallback implements ClickImageSpanDialogFragment.MediaFileCallback {

    private final File imageDir;
    private final File videoDir;
    private final File mediaDir;

    public ImageSpanCallback(File imageDir, File videoDir, File mediaDir) {
        this.imageDir = imageDir;
        this.videoDir = videoDir;
        this.mediaDir = mediaDir;
    }

    @Override
    public final Pair<Uri, File> newMediaFilePair(Context context, int mediaType) {
        // mediaType 0: image, 1: video, otherwise audio
        String timeStamp = DateFormatter.format(new Date());
        // Type 0 gives "<timestamp>.jpg", type 1 gives "<timestamp>.mp4", and any other value,
        // such as 2 or -1, gives "<timestamp>.3gp".
        String mediaFileName = timeStamp + (mediaType == 0 ? ".jpg" : (mediaType == 1 ? ".mp4" : ".3gp"));
        File mediaFile = new File((mediaType == 0 ? imageDir :
                (mediaType == 1 ? videoDir : mediaDir)), mediaFileName);
        Uri mediaUri = FileShareHelper.getUriForFile(context, mediaFile, context.getPackageName() + ".file.path.share");
        return new Pair<>(mediaUri, mediaFile);
    }

    @Override
    public final Pair<Uri, File> newNamedFilePair(Context context, String fileName, String audioPath) {
        Uri audioUri = FileShareHelper.getUriForPath(context,
                audioPath, context.getPackageName() + ".file.path.share");
        // The URI points at audioPath, while the returned file is a separate JPEG in imageDir. For
        // example, fileName "clip" becomes "clip_<timestamp>.jpg".
        File audioFile = new File(imageDir , fileName + "_" + DateFormatter.format(new Date()) + ".jpg");
        return new Pair<>(audioUri, audioFile);
    }

    @Override
    public final File compressCover(Context context, Uri uri) {
        String timeStampCover = DateFormatter.format(new Date()) + "_cover.jpg";
        File imageFileCover = new File(imageDir , timeStampCover);
        // Returns whatever compressToFile produces for the "<timestamp>_cover.jpg" target in
        // imageDir.
        return BitmapCompressor.compressToFile(context, uri,
                imageFileCover, Bitmap.CompressFormat.JPEG);
    }

}
