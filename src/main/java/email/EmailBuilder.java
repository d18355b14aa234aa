package email;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The parts of a mail to send: subject, text and stream in a bundle under the Intent extra keys,
 * and the list of attachment Uris.
 */
public final class EmailBuilder {

    public static final String KEY_SUBJECT = Intent.EXTRA_SUBJECT;
    public static final String KEY_TEXT = Intent.EXTRA_TEXT;
    public static final String KEY_STREAM = Intent.EXTRA_STREAM;

    public final Bundle bundle = new Bundle();
    private final ArrayList<Uri> attachments = new ArrayList<>();

    @NonNull
    public ArrayList<Uri> getAttachments() {
        return attachments;
    }
}
