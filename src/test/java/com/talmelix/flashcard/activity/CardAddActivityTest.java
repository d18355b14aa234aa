/*
 * Exercises CardAddActivity's quick-add page through the CardScreens helpers (start, page, idle,
 * onlyCard). The tests type text and a title, add pictures from the camera and gallery sheet,
 * reorder them by drag callbacks, save, hand the card off to CardEditActivity, and start the
 * screen from shared text or images. Pictures are real PNG files, so the screen has valid image
 * data to read. The camera path writes the photo into the file that the screen's EXTRA_OUTPUT uri
 * names, then reports RESULT_OK. Saved cards are checked by parsing the stored rich-text JSON back
 * into spans.
 */
package com.talmelix.flashcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.concurrent.ToastManager;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import cc.brainbook.android.richeditortoolbar.span.block.CustomImageSpan;

import com.google.common.util.concurrent.MoreExecutors;
import com.talmelix.flashcard.fragment.CardAddFragment;
import com.talmelix.flashcard.maker.memory.reminder.R;

import files.FileShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class CardAddActivityTest extends CardScreens {

    /**
     * Writes a 2x2 PNG at full quality. try-with-resources closes the stream before the file is
     * handed to the screen, so the whole image is on disk.
     */
    private static void writeImage(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks "Camera" or "Gallery" in the add-image sheet; returns the started intent. */
    private static ShadowActivity.IntentForResult pick(Activity activity, View page, int option) {
        page.findViewById(R.id.btn_add_image).performClick();
        // The sheet opened by the add-image button is the latest dialog; option is the id of its
        // camera or gallery entry.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Returns null if the pick did not start an activity for result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Takes a photo with the camera the screen starts; returns the photo's file. */
    private static File takePhoto(Activity activity, View page) throws IOException {
        ShadowActivity.IntentForResult camera = pick(activity, page, R.id.fragment_history_bottom_sheet_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Maps the EXTRA_OUTPUT uri back to a file and fills it before the result is delivered,
        // which is what a camera app does before returning.
        File photo = FileShareHelper.getFile(activity, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeImage(photo);
        // The data intent is null, as for a camera that wrote its image to EXTRA_OUTPUT instead of
        // returning it.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return photo;
    }

    /**
     * Parses the stored JSON and returns the source of each CustomImageSpan in the order getSpans
     * gives. The array is empty when the text has no images.
     */
    private static String[] imageSources(String json) {
        Spanned text = RichEditorJsonHelper.fromJson(json);
        CustomImageSpan[] spans = text.getSpans(0, text.length(), CustomImageSpan.class);
        String[] sources = new String[spans.length];
        for (int i = 0; i < spans.length; i++) {
            sources[i] = spans[i].getSource();
        }
        return sources;
    }

    @Test
    public void quickAddSavesTextAndPicturesInTheOrderTheyWereDraggedTo() throws IOException {
        CardAddActivity activity = start(CardAddActivity.class, new Intent());
        View page = page(activity, 0);
        ((EditText) page.findViewById(R.id.et_edit_text)).setText("apple");
        ((EditText) page.findViewById(R.id.et_title)).setText("Fruit");
        File photo = takePhoto(activity, page);

        File picture = new File(activity.getCacheDir(), "tree.png");
        writeImage(picture);
        ShadowActivity.IntentForResult gallery = pick(activity, page, R.id.fragment_history_bottom_sheet_gallery);
        // The gallery result carries the picture's file uri as its data. idle lets the screen
        // finish adding the picture before the count is checked.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        RecyclerView images = page.findViewById(R.id.rv_recycler_view);
        // The adapter holds one item per picture, here the camera photo and the gallery picture.
        assertEquals(2, images.getAdapter().getItemCount());

        // what the drag helper calls when the second picture is dropped on the first
        CardAddFragment fragment = (CardAddFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        // Moving and then dropping from position 1 to 0 puts the gallery picture first. The source
        // order asserted below shows the save follows this order and not the order the pictures
        // were added.
        fragment.itemTouchOnMove(1, 0);
        fragment.itemTouchDropped(1, 0);
        ((Spinner) page.findViewById(R.id.sp_datetime_length)).setSelection(3);
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_save);

        String front = onlyCard().getFrontText();
        assertTrue(RichEditorJsonHelper.fromJson(front).toString().startsWith("apple"));
        String[] sources = imageSources(front);
        assertEquals(2, sources.length);
        assertTrue(sources[0], sources[0].startsWith("content://") && sources[0].endsWith("/tree.png"));
        assertEquals(photo.getPath(), sources[1]);
        assertEquals("Fruit", onlyCard().getTitle());
        // the date alone, as picked
        assertEquals(3, onlyCard().getDatePatternIndex());
    }

    @Test
    public void theRichEditorTakesOverTheQuickCardWithItsPhoto() throws IOException {
        // The controller is kept, unlike with start, so the activity can later be taken through
        // pause, stop and destroy.
        ActivityController<CardAddActivity> controller = Robolectric.buildActivity(CardAddActivity.class, new Intent()).setup();
        CardAddActivity activity = controller.get();
        idle();
        View page = page(activity, 0);
        ((EditText) page.findViewById(R.id.et_edit_text)).setText("pear");
        ((EditText) page.findViewById(R.id.et_title)).setText("Fruit");
        File photo = takePhoto(activity, page);

        shadowOf(activity).clickMenuItem(R.id.action_rich_editor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The hand-off intent has action "action_add_item" and is reused below to start the
        // editor.
        Intent handOff = shadowOf(activity).getNextStartedActivity();
        assertEquals("action_add_item", handOff.getAction());
        assertTrue(activity.isFinishing());
        // The quick-add screen is fully destroyed, and the photo file must still exist because the
        // hand-off intent refers to it.
        controller.pause().stop().destroy();
        assertTrue(photo.exists());

        // The editor started with the same intent shows the title, the text and the photo as its
        // first image span.
        CardEditActivity editor = start(CardEditActivity.class, handOff);
        View front = page(editor, 0);
        assertEquals("Fruit", ((EditText) front.findViewById(R.id.et_title)).getText().toString());
        Spanned text = ((EditText) front.findViewById(R.id.et_rich_edit_text)).getText();
        assertTrue(text.toString().startsWith("pear"));
        assertEquals(photo.getPath(), text.getSpans(0, text.length(), CustomImageSpan.class)[0].getSource());
    }

    @Test
    public void sharedTextAndPicturesStartAQuickCard() throws IOException {
        CardAddActivity text = start(CardAddActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words"));
        assertEquals("shared words", ((EditText) page(text, 0).findViewById(R.id.et_edit_text)).getText().toString());

        File first = new File(text.getCacheDir(), "first.png");
        File second = new File(text.getCacheDir(), "second.png");
        writeImage(first);
        writeImage(second);
        // The executor is swapped for a direct one so tasks submitted to it run on the calling
        // thread during start, and the assertions below see the finished import. The original
        // executor is restored in finally.
        ExecutorService executor = ToastManager.getInstance().executor;
        ToastManager.getInstance().executor = MoreExecutors.newDirectExecutorService();
        try {
            CardAddActivity pictures = start(CardAddActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(first), Uri.fromFile(second)))));
            CardAddFragment fragment = (CardAddFragment) pictures.getSupportFragmentManager().findFragmentByTag("f0");
            // Both shared uris become image entries, in the order they were put in EXTRA_STREAM.
            assertEquals(2, fragment.getImageData().size());
            assertTrue(fragment.getImageData().get(1).getImageUriString().endsWith("/second.png"));
        } finally {
            ToastManager.getInstance().executor = executor;
        }
    }
}
