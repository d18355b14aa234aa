/*
 * Covers the feedback form: refusing empty text, building the mail intent with its attachments,
 * the terms and privacy links, and the drawing screen that edits the attached screenshot.
 * Attachments are files in the app's feedback directory, shared as content Uris under AUTHORITY,
 * so FileProvider's cached roots are cleared around every test, and a shadow lets ImageDecoder
 * read those files. The form is started either bare or, as startWithScreenshot does, with PNG
 * bytes of a screenshot. send fills in the text, presses the send menu item and returns the intent
 * that was started.
 */
package com.talmelix.flashcard.feedback.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.common.util.concurrent.MoreExecutors;
import com.talmelix.flashcard.about.activity.AboutActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.concurrent.ToastManager;

import config.AppConfigManager;
import files.AppDirectories;
import link.LinkSpan;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedbackActivityTest.FileImageDecoder.class)
public class FeedbackActivityTest {

    /**
     * ImageView.setImageURI of a content Uri reaches SDK 35's ImageDecoder.nCreate(FileDescriptor,
     * long, ...), which Robolectric's legacy shadow lacks; this reads the file as a stream instead.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source src) throws IOException {
            // The length argument is ignored; the whole descriptor is read as a stream through an
            // 8192-byte buffer by the parent shadow's stream-based nCreate.
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    @Before
    public void setUp() {
        clearFileProviderRoots();
    }

    @After
    public void tearDown() {
        // Clearing again after the test keeps this test's directories out of whatever test runs
        // next.
        clearFileProviderRoots();
    }

    /** FileProvider keeps its roots in a static map, while Robolectric gives each test new directories. */
    private static void clearFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Each attachment Uri in these tests is this prefix plus the file name, such as image.jpg or
     * system_info.txt.
     */
    private static final String AUTHORITY = "content://com.talmelix.flashcard.maker.memory.reminder.file.path.share/cache/feedback/";

    /** Started as the shake detector starts it: the screenshot as PNG bytes. */
    private static FeedbackActivity startWithScreenshot() {
        final Bitmap screenshot = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the bitmap is a blank 200 by 400
        // image.
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        final Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.talmelix.flashcard.maker.memory.reminder", FeedbackActivity.class.getName())
                .putExtra(FeedbackActivity.KEY_SCREENSHOT_BYTE_ARRAY, out.toByteArray());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static Intent send(FeedbackActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText(text);
        shadowOf(activity).clickMenuItem(R.id.action_feedback_send);
        // Returns null when the form started nothing, which is how a refused send shows.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emptyTextIsRefused() {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // Empty text starts no mail; instead it marks the field with an error and shows a dialog.
        assertNull(send(activity, ""));
        assertEquals(activity.getString(R.string.feedback_error_cannot_be_empty),
                ((EditText) activity.findViewById(R.id.et_feedback_content)).getError().toString());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.feedback_msg_write_your_feedback_before_sending),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void sendsMailWithTheScreenshotThenWithSystemInfoToo() throws Exception {
        final FeedbackActivity activity = startWithScreenshot();
        final File image = new File(AppDirectories.getDirectory(activity), "image.jpg");
        // saved as the JPEG its name says
        final byte[] head = Arrays.copyOf(Files.readAllBytes(image.toPath()), 2);
        // FF D8 is the JPEG start-of-image marker, so the PNG bytes were re-encoded before saving.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);

        Intent mail = send(activity, "Cards vanish");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("plain/text", mail.getType());
        assertArrayEquals(new String[]{AppConfigManager.load(activity).feedback_email}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Flashcard Maker feedback: Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Cards vanish", mail.getStringExtra(Intent.EXTRA_TEXT));
        // With the default subject and no extra info, the one attachment goes as a single
        // EXTRA_STREAM with ACTION_SEND.
        assertEquals(Uri.parse(AUTHORITY + "image.jpg"), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.rb_subject_problem).performClick();
        activity.findViewById(R.id.cb_system_info).performClick();
        mail = send(activity, "Cards vanish");
        // Adding system info makes two attachments, which switches the intent to
        // ACTION_SEND_MULTIPLE with a Uri list, screenshot first.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Flashcard Maker feedback: Problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        final ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.parse(AUTHORITY + "image.jpg"), Uri.parse(AUTHORITY + "system_info.txt")), streams);
        // system_info.txt is written in the same directory as image.jpg.
        assertTrue(new String(Files.readAllBytes(new File(image.getParent(), "system_info.txt").toPath()))
                .contains("------ Build Info ------"));

        // app info collected, then unchecked: the mail leaves it out
        final ExecutorService executor = ToastManager.getInstance().executor;
        // A direct executor runs the app-info collection during the click instead of on another
        // thread, so its result is there when the next lines check it; finally puts the shared
        // executor back for later tests.
        ToastManager.getInstance().executor = MoreExecutors.newDirectExecutorService();
        try {
            activity.findViewById(R.id.cb_app_info).performClick();
        } finally {
            ToastManager.getInstance().executor = executor;
        }
        // An enabled view button shows the app info was collected.
        assertTrue(activity.findViewById(R.id.btn_view_app_info).isEnabled());
        activity.findViewById(R.id.cb_app_info).performClick();
        mail = send(activity, "Cards vanish");
        // Unchecking after collecting drops the app info, leaving the screenshot and system info
        // as the two attachments.
        assertEquals(2, mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // whatever the mail app answers closes the form
        shadowOf(activity).receiveResult(mail, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED with no data still finishes the form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsAndPrivacyLinksOpenAbout() {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final TextView terms = activity.findViewById(R.id.tv_terms_and_privacy);
        // The terms text holds exactly two link spans, terms first and privacy second.
        final LinkSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), LinkSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(terms);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("action_terms", intent.getAction());
        links[1].onClick(terms);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("action_privacy", intent.getAction());
    }

    @Test
    public void drawingIsSavedAndAttached() {
        final FeedbackActivity feedback = startWithScreenshot();
        feedback.findViewById(R.id.fl_feedback_image).performClick();
        final Intent drawIntent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), drawIntent.getComponent().getClassName());

        final DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, drawIntent).setup().get();
        final File image = new File(AppDirectories.getDirectory(draw), "image.jpg");
        // image.jpg exists from the screenshot; deleting it means the length check below only
        // passes if the draw screen writes the file again.
        assertTrue(image.delete());
        final View paper = draw.findViewById(R.id.paper);
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        // One stroke from (10, 10) to (60, 80): down, move and up at event times 0, 10 and 20 ms.
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 80, 0));
        draw.findViewById(R.id.btn_brush).performClick();
        // After one press the brush button's label names the white brush.
        assertEquals(draw.getString(R.string.btn_brush_white), ((TextView) draw.findViewById(R.id.btn_brush)).getText().toString());
        draw.findViewById(R.id.btn_save).performClick();
        // The queue is drained so whatever the save posted has run before the result is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(draw.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        final Intent result = shadowOf(draw).getResultIntent();
        assertEquals(Uri.parse(AUTHORITY + "image.jpg"), result.getData());
        assertTrue(image.length() > 0);
        // The result grants read access, so the form can open the drawing through its content Uri.
        assertFalse((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0);

        shadowOf(feedback).receiveResult(drawIntent, Activity.RESULT_OK, result);
        // After the drawing comes back, the single attachment of the next mail is the Uri the draw
        // screen returned.
        assertEquals(result.getData(), send(feedback, "See the red mark").getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
