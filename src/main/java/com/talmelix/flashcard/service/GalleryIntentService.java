/*
 * Imports new photos from the device gallery as cards in a gallery deck. onHandleIntent walks the
 * MediaStore images newer than the saved timestamp in ascending order of addition, saves each
 * image's time as the new timestamp and calls importImage. importImage creates the deck on first
 * use, inserts a card whose front shows the image and sets its review fields. When at least one
 * image was imported, a local broadcast reports the count.
 */
package com.talmelix.flashcard.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import base.BaseIntentService;

import app.checkin.CheckInManager;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import app.database.MemoryDatabase;

import io.realm.Realm;

import java.util.UUID;

import log.Logger;

import app.util.DateUtils;
import app.util.PrefsUtils;

public class GalleryIntentService extends BaseIntentService {

    public GalleryIntentService() {
        super("GalleryIntentService");
    }

    @Override
    public final void onHandleIntent(@Nullable Intent intent) {
        Logger.log("onHandleIntent()#");

        int count = 0;

        // One Realm serves the whole run: it is passed to every importImage call and closed in the
        // finally block.
        Realm realm = MemoryDatabase.getRealm();

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = getContentResolver();
        String[] cols = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED
        };
        // only images added after the last imported one
        String selection = MediaStore.Images.Media.DATE_ADDED + " > ?";
        // The stored timestamp is in milliseconds while DATE_ADDED is in seconds, so a stored 7000
        // queries DATE_ADDED > 7.
        long timestamp = PrefsUtils.getLong(getApplicationContext(), "key_gallery_timestamp");
        String[] selectionArgs = new String[]{String.valueOf(timestamp / 1000)};
        // 按添加时间排序
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " ASC";

        try (Cursor imageCursor = contentResolver.query(collection, cols, selection, selectionArgs, sortOrder)) {
            // at most 100 images per run, plus any others sharing the last imported second
            while (imageCursor.moveToNext()) {
                long id = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                long dateAdded = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));

                // The query uses a strict greater-than, so images sharing the last saved second
                // would be skipped on the next run; past 100 imports the loop therefore continues
                // while the second still matches. Example: with the 100th image at second 7, a
                // next image at 7 is imported and one at 8 stops the loop.
                if (count >= 100 && dateAdded * 1000 != timestamp) {
                    break;
                }

                // The timestamp is saved for each image, so a run that stops part way, through an
                // exception or the cap, resumes after the last image it reached.
                timestamp = dateAdded * 1000;

                // update for next loop or next query, ascending order
                PrefsUtils.putLong(getApplicationContext(), "key_gallery_timestamp", timestamp);

                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                Uri imageUri = ContentUris.withAppendedId(collection, id);

                if (imageUri != null) {
                    importImage(realm, imageUri, timestamp);

                    count++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            MemoryDatabase.closeRealm(realm);
        }

        Logger.log("onHandleIntent()# count: %s", count);

        if (count > 0) {
            // Listeners registered for action_gallery_service receive the number of imported
            // images.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_gallery_service").putExtra("key_gallery_service_count", count));
        }
    }

    public final void importImage(Realm realm, Uri imageUri, long timestamp) {
        // Deck 100 is looked up by that id and created with it when missing, then fetched again to
        // get the stored object.
        RealmDeckItem deckItem = MemoryDatabase.getInstance().findDeck(realm, 100L);

        if (deckItem == null) {
            String categoryTitle = getString(R.string.gallery_deck_name);
            MemoryDatabase.getInstance().insertDeck(
                realm,
                100L,
                0,
                null,
                categoryTitle,
                false,
                true,
                0,
                CheckInManager.getUserId(this),
                CheckInManager.getUserIdString(this)
            );
            deckItem = MemoryDatabase.getInstance().findDeck(realm, 100L);
        }

        // The card id is the high 64 bits of a random UUID.
        long itemId = UUID.randomUUID().getMostSignificantBits();
        String title = DateUtils.formatDateTime(timestamp);
        String tags = getString(R.string.gallery_tags);

        // The front is span JSON with one image span whose source is the image URI, centred over
        // the [img] placeholder text; the back is an empty span document.
        String text = "{\"spans\":[{\"span\":{\"mDrawableWidth\":768,\"mSource\":\"" + imageUri.toString() + "\",\"mUri\":\"\",\"mVerticalAlignment\":0},\"spanClassName\":\"CustomImageSpan\",\"spanEnd\":5,\"spanFlags\":33,\"spanStart\":0},{\"span\":{\"mNestingLevel\":1},\"spanClassName\":\"AlignCenterSpan\",\"spanEnd\":5,\"spanFlags\":17,\"spanStart\":0}],\"text\":\"[img]\n\"}";
        long cardId = MemoryDatabase.getInstance().insertCard(realm,
                itemId,
                text,
                "{\"spans\":[],\"text\":\"\"}",
                3,
                deckItem,
                title,
                tags,
                timestamp,
                6,
                true
        );

        RealmCardItem cardItem = MemoryDatabase.getInstance().findCard(realm, cardId, false);

        // Counts whole days since the epoch: the milliseconds are divided by 86,400,000 and
        // floored, so a timestamp of 172,800,000 gives 2.
        int todayMinutes = (int) Math.floor(timestamp / 24.0F / 3600.0F / 1000.0F);

        // The review fields are set in a transaction of their own after insertCard returns.
        realm.beginTransaction();

        cardItem.setReviewDateDegree(99);
        cardItem.setReviewDateCount(1);
        cardItem.setReviewDateFactor(1);
        cardItem.setReviewDate(todayMinutes);

        realm.commitTransaction();
    }

}
