// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.brainbook.android.richeditortoolbar.bean.SpanBean;
import cc.brainbook.android.richeditortoolbar.bean.TextBean;
import cc.brainbook.android.richeditortoolbar.span.block.CustomImageSpan;
import cc.brainbook.android.richeditortoolbar.span.character.BlockSpan;
import cc.brainbook.android.richeditortoolbar.span.character.BoldSpan;
import cc.brainbook.android.richeditortoolbar.span.character.BorderSpan;
import cc.brainbook.android.richeditortoolbar.span.paragraph.AlignCenterSpan;
import cc.brainbook.android.richeditortoolbar.span.paragraph.HeadSpan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rich text (a Spanned with the spans of this library) to and from JSON, and the shown media of
 * its image spans.
 * JSON: {"spans":[{"span":{fields},"spanClassName":"BoldSpan","spanEnd":5,"spanFlags":34,
 * "spanStart":0}, ...],"text":"..."}; "span" holds the span class's own fields (see each span).
 */
public final class RichEditorJsonHelper {
    private static final String PACKAGE = "cc.brainbook.android.richeditortoolbar.";

    /** The span classes that rich text keeps, by the name stored in JSON. */
    private static final Map<String, Class<?>> SPAN_CLASSES = new LinkedHashMap<>();

    static {
        for (Class<?> c : new Class<?>[] {BoldSpan.class, BorderSpan.class, BlockSpan.class,
                HeadSpan.class, AlignCenterSpan.class, CustomImageSpan.class}) {
            SPAN_CLASSES.put(c.getSimpleName(), c);
        }
    }

    /** Writes and reads only the fields that the span classes of this library declare. */
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return !f.getDeclaringClass().getName().startsWith(PACKAGE);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private RichEditorJsonHelper() {
    }

    private static boolean isRichSpan(Object span) {
        return span != null && SPAN_CLASSES.get(span.getClass().getSimpleName()) == span.getClass();
    }

    /**
     * The text from 0 to end with the rich spans in it, clipped to that range.
     */
    @NonNull
    public static String toJson(@NonNull Spanned text, int end) {
        final TextBean textBean = toTextBean(text, 0, end, true);
        final JsonArray spans = new JsonArray();
        for (SpanBean spanBean : textBean.getSpans()) {
            final JsonObject span = new JsonObject();
            span.add("span", GSON.toJsonTree(spanBean.getSpan()));
            span.addProperty("spanClassName", spanBean.getSpanClassName());
            span.addProperty("spanEnd", spanBean.getSpanEnd());
            span.addProperty("spanFlags", spanBean.getSpanFlags());
            span.addProperty("spanStart", spanBean.getSpanStart());
            spans.add(span);
        }
        final JsonObject root = new JsonObject();
        root.add("spans", spans);
        root.addProperty("text", textBean.getText());
        return GSON.toJson(root);
    }

    /**
     * Editable rich text from JSON. Null or empty gives empty text; a string that is not this
     * JSON is taken as plain text. Spans of unknown classes are left out.
     */
    @NonNull
    public static Spannable fromJson(@Nullable String json) {
        final SpannableStringBuilder text = new SpannableStringBuilder();
        if (TextUtils.isEmpty(json)) {
            return text;
        }
        final JsonObject root;
        try {
            root = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return text.append(json);
        }
        final JsonElement textElement = root.get("text");
        if (textElement != null && !textElement.isJsonNull()) {
            text.append(textElement.getAsString());
        }
        final JsonElement spans = root.get("spans");
        if (spans == null || !spans.isJsonArray()) {
            return text;
        }
        for (JsonElement element : spans.getAsJsonArray()) {
            try {
                final JsonObject spanBean = element.getAsJsonObject();
                final Class<?> spanClass = SPAN_CLASSES.get(spanBean.get("spanClassName").getAsString());
                if (spanClass == null) {
                    continue;
                }
                final JsonElement fields = spanBean.get("span");
                final Object span = GSON.fromJson(fields == null || fields.isJsonNull() ? new JsonObject() : fields, spanClass);
                final int start = Math.max(0, Math.min(spanBean.get("spanStart").getAsInt(), text.length()));
                final int end = Math.max(start, Math.min(spanBean.get("spanEnd").getAsInt(), text.length()));
                final JsonElement flags = spanBean.get("spanFlags");
                text.setSpan(span, start, end, flags == null ? Spanned.SPAN_EXCLUSIVE_INCLUSIVE : flags.getAsInt());
            } catch (RuntimeException e) {
                // A malformed span is left out; the text and the other spans stay.
            }
        }
        return text;
    }

    /**
     * The same as fromJson.
     */
    @NonNull
    public static Spannable toSpannable(@Nullable String json) {
        return fromJson(json);
    }

    /**
     * The text from start to end with its rich spans, their ranges made relative to start. With
     * clip, a span reaching out of the range is cut to it; without, it is left out. Empty spans are
     * left out.
     */
    @NonNull
    public static TextBean toTextBean(@NonNull Spanned text, int start, int end, boolean clip) {
        final List<SpanBean> spanBeans = new ArrayList<>();
        for (Object span : text.getSpans(start, end, Object.class)) {
            if (!isRichSpan(span)) {
                continue;
            }
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (spanStart < start || spanEnd > end) {
                if (!clip) {
                    continue;
                }
                spanStart = Math.max(spanStart, start);
                spanEnd = Math.min(spanEnd, end);
            }
            if (spanStart >= spanEnd) {
                continue;
            }
            spanBeans.add(new SpanBean((Parcelable) span, span.getClass().getSimpleName(),
                    spanStart - start, spanEnd - start, text.getSpanFlags(span) & Spanned.SPAN_POINT_MARK_MASK));
        }
        return new TextBean(text.subSequence(start, end).toString(), spanBeans);
    }

    /**
     * HTML of the text from 0 to end (see RichEditorHtmlHelper).
     */
    @NonNull
    public static String toHtml(@NonNull Spanned text, int end) {
        return RichEditorHtmlHelper.toHtml((Spanned) text.subSequence(0, end), 0);
    }

    /**
     * Rich text from HTML (see RichEditorHtmlHelper).
     */
    @NonNull
    public static Spannable fromHtml(@Nullable String html) {
        return (Spannable) RichEditorHtmlHelper.fromHtml(html);
    }

    /**
     * Rewrites the local files (paths or file:// URIs) of the image spans of the text into
     * content URIs of the given FileProvider authority, in place.
     */
    public static void resolveFileUris(@NonNull Context context, @NonNull Spannable text, @NonNull FileProviderAuthority authority) {
        for (CustomImageSpan span : text.getSpans(0, text.length(), CustomImageSpan.class)) {
            final String source = resolve(context, span.getSource(), authority);
            final String uri = resolve(context, span.getUri(), authority);
            if (!source.equals(span.getSource()) || !uri.equals(span.getUri())) {
                final int start = text.getSpanStart(span);
                final int end = text.getSpanEnd(span);
                final int flags = text.getSpanFlags(span);
                text.removeSpan(span);
                text.setSpan(new CustomImageSpan(source, uri, span.getDrawableWidth(), span.getVerticalAlignment()), start, end, flags);
            }
        }
    }

    @NonNull
    private static String resolve(@NonNull Context context, @Nullable String pathOrUri, @NonNull FileProviderAuthority authority) {
        return TextUtils.isEmpty(pathOrUri) ? "" : authority.toContentUri(context, pathOrUri).toString();
    }

    /**
     * Shows the images of the image spans of the TextView's text, and opens an image, video or
     * audio when its span is tapped (the TextView needs a movement method that handles
     * ClickableSpan). Local files are shared through the given FileProvider authority.
     */
    public static void loadImageSpans(@NonNull Activity activity, @NonNull TextView textView, @NonNull String authority) {
        final CharSequence shown = textView.getText();
        final Spannable text = shown instanceof Spannable ? (Spannable) shown : new SpannableString(shown);
        resolveFileUris(activity, text, new FileProviderAuthority(authority));
        for (final CustomImageSpan span : text.getSpans(0, text.length(), CustomImageSpan.class)) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openMedia(widget.getContext(), TextUtils.isEmpty(span.getUri()) ? span.getSource() : span.getUri());
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (text != shown) {
            textView.setText(text);
        }
        loadImages(textView);
    }

    /**
     * The form of loadImageSpans for the editor preview: the media files are shown and opened
     * through the given FileProvider authority.
     */
    public static void shareFile(@NonNull Activity activity, @NonNull TextView textView, @NonNull String authority) {
        loadImageSpans(activity, textView, authority);
    }

    private static void openMedia(@NonNull Context context, @Nullable String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return;
        }
        final Uri uri = Uri.parse(uriString);
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uriString));
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.rich_editor_msg_cannot_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the image (mSource) of each image span of the TextView's text into the span, scaled
     * to fit the view's width (and at most the span's width). Spans without an image keep their
     * grey box.
     */
    public static void loadImages(@NonNull final TextView textView) {
        final CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        int available = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
        if (available <= 0) {
            available = textView.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        }
        for (final CustomImageSpan span : ((Spanned) text).getSpans(0, text.length(), CustomImageSpan.class)) {
            if (TextUtils.isEmpty(span.getSource())) {
                continue;
            }
            final int maxWidth = span.getDrawableWidth() > 0 ? Math.min(span.getDrawableWidth(), available) : available;
            Glide.with(textView.getContext().getApplicationContext()).load(span.getSource())
                    .into(new CustomTarget<Drawable>(maxWidth, maxWidth) {
                        @Override
                        public void onResourceReady(@NonNull Drawable image, @Nullable Transition<? super Drawable> transition) {
                            final int width = Math.max(1, image.getIntrinsicWidth());
                            final int height = Math.max(1, image.getIntrinsicHeight());
                            final float scale = width > maxWidth ? (float) maxWidth / width : 1f;
                            span.setImage(image, Math.round(width * scale), Math.round(height * scale));
                            refresh(textView, span);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    /**
     * Lays the text out again after the size of a span's image changed.
     */
    private static void refresh(@NonNull TextView textView, @NonNull Object span) {
        final CharSequence text = textView.getText();
        if (text instanceof Editable) {
            final Editable editable = (Editable) text;
            final int start = editable.getSpanStart(span);
            if (start >= 0) {
                final int end = editable.getSpanEnd(span);
                final int flags = editable.getSpanFlags(span);
                editable.removeSpan(span);
                editable.setSpan(span, start, end, flags);
            }
        } else if (text instanceof Spanned && ((Spanned) text).getSpanStart(span) >= 0) {
            textView.setText(text);
        }
    }
}
