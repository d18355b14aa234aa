// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.helper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.brainbook.android.richeditortoolbar.span.block.CustomImageSpan;
import cc.brainbook.android.richeditortoolbar.span.character.BlockSpan;
import cc.brainbook.android.richeditortoolbar.span.character.BoldSpan;
import cc.brainbook.android.richeditortoolbar.span.character.BorderSpan;
import cc.brainbook.android.richeditortoolbar.span.paragraph.AlignCenterSpan;
import cc.brainbook.android.richeditortoolbar.span.paragraph.HeadSpan;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rich text to and from HTML, in the manner of android.text.Html.
 * Written: a line break is "<br>"; a heading paragraph is wrapped in <h1>..<h6>, a centred one in
 * <div style="text-align:center;">; BoldSpan is <b>, BorderSpan <span class="border">, BlockSpan
 * <span class="block">; an image span is <img src="mSource" data-uri="mUri" width="mDrawableWidth"
 * data-align="mVerticalAlignment" alt="its text">. Text keeps its spaces.
 * Read: the same, plus <strong>, <p>, <div>, <center>, any tag with text-align:center or
 * align="center", entities, and block tags starting a new line. Other tags are skipped, their
 * text kept.
 */
public final class RichEditorHtmlHelper {
    private static final String[] BLOCK_TAGS = {"p", "div", "center", "h1", "h2", "h3", "h4", "h5", "h6",
            "blockquote", "li", "ul", "ol", "pre", "section", "article", "header", "footer"};

    private RichEditorHtmlHelper() {
    }

    /**
     * HTML of the whole text. The option is that of android.text.Html.toHtml; only 0 (each line a
     * paragraph) is written.
     */
    @NonNull
    public static String toHtml(@NonNull Spanned text, int option) {
        final StringBuilder out = new StringBuilder();
        int start = 0;
        while (true) {
            int end = TextUtils.indexOf(text, '\n', start);
            if (end < 0) {
                end = text.length();
            }
            final HeadSpan[] heads = text.getSpans(start, end, HeadSpan.class);
            final boolean centre = text.getSpans(start, end, AlignCenterSpan.class).length > 0;
            if (centre) {
                out.append("<div style=\"text-align:center;\">");
            }
            if (heads.length > 0) {
                out.append("<h").append(heads[0].getLevel() + 1).append('>');
            }
            withinParagraph(out, text, start, end);
            if (heads.length > 0) {
                out.append("</h").append(heads[0].getLevel() + 1).append('>');
            }
            if (centre) {
                out.append("</div>");
            }
            if (end >= text.length()) {
                return out.toString();
            }
            start = end + 1;
            // The source line break is left out before leading spaces, which the reader would
            // take for an indent.
            final boolean indented = start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\t');
            out.append(indented ? "<br>" : "<br>\n");
        }
    }

    private static void withinParagraph(@NonNull StringBuilder out, @NonNull Spanned text, int start, int end) {
        int position = start;
        while (position < end) {
            final int next = text.nextSpanTransition(position, end, CharacterStyle.class);
            final CustomImageSpan image = imageAt(text, position, next);
            if (image != null) {
                final int imageEnd = Math.min(end, text.getSpanEnd(image));
                out.append("<img src=\"").append(escape(image.getSource())).append('"');
                if (!TextUtils.isEmpty(image.getUri())) {
                    out.append(" data-uri=\"").append(escape(image.getUri())).append('"');
                }
                if (image.getDrawableWidth() > 0) {
                    out.append(" width=\"").append(image.getDrawableWidth()).append('"');
                }
                if (image.getVerticalAlignment() != CustomImageSpan.ALIGN_BOTTOM) {
                    out.append(" data-align=\"").append(image.getVerticalAlignment()).append('"');
                }
                out.append(" alt=\"").append(escape(text.subSequence(position, imageEnd).toString())).append("\">");
                position = Math.max(imageEnd, position + 1);
                continue;
            }
            final boolean bold = text.getSpans(position, next, BoldSpan.class).length > 0;
            final boolean border = text.getSpans(position, next, BorderSpan.class).length > 0;
            final boolean block = text.getSpans(position, next, BlockSpan.class).length > 0;
            out.append(bold ? "<b>" : "").append(border ? "<span class=\"border\">" : "")
                    .append(block ? "<span class=\"block\">" : "");
            out.append(escape(text.subSequence(position, next).toString()));
            out.append(block ? "</span>" : "").append(border ? "</span>" : "").append(bold ? "</b>" : "");
            position = next;
        }
    }

    @Nullable
    private static CustomImageSpan imageAt(@NonNull Spanned text, int start, int end) {
        for (CustomImageSpan span : text.getSpans(start, end, CustomImageSpan.class)) {
            if (text.getSpanStart(span) <= start) {
                return span;
            }
        }
        return null;
    }

    @NonNull
    private static String escape(@Nullable String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Rich text (an Editable) from HTML; null gives empty text.
     */
    @NonNull
    public static Spanned fromHtml(@Nullable String html) {
        return new Reader(html == null ? "" : html).read();
    }

    /** One open tag: its name, where its text starts and the spans it makes. */
    private static final class Open {
        final String tag;
        final int start;
        final Object[] spans;

        Open(String tag, int start, Object... spans) {
            this.tag = tag;
            this.start = start;
            this.spans = spans;
        }
    }

    private static final class Reader {
        private final String html;
        private final SpannableStringBuilder out = new SpannableStringBuilder();
        private final ArrayList<Open> opens = new ArrayList<>();
        /** Closed spans: span, start, end, flags; set when the text is complete, so that appending
         * does not stretch them. */
        private final ArrayList<Object[]> closed = new ArrayList<>();
        private int index;
        /** A block ended: the next text starts a new line. */
        private boolean pendingBreak;

        Reader(String html) {
            this.html = html;
        }

        Spanned read() {
            while (index < html.length()) {
                final char c = html.charAt(index);
                if (html.startsWith("<!--", index)) {
                    final int close = html.indexOf("-->", index);
                    index = close < 0 ? html.length() : close + 3;
                } else if (c == '<' && index + 1 < html.length()
                        && (Character.isLetter(html.charAt(index + 1)) || html.charAt(index + 1) == '/')) {
                    readTag();
                } else if (c == '&') {
                    readEntity();
                } else if (c == '\r') {
                    index++;
                } else if (c == '\n') {
                    index++;
                    if (index == 1 || html.charAt(index - 2) == '>') {
                        // A line break of the source after a tag, with its indent, is layout only.
                        while (index < html.length() && (html.charAt(index) == ' ' || html.charAt(index) == '\t')) {
                            index++;
                        }
                    } else {
                        text(" ");
                    }
                } else {
                    text(String.valueOf(c));
                    index++;
                }
            }
            for (Object[] span : closed) {
                out.setSpan(span[0], (int) span[1], (int) span[2], (int) span[3]);
            }
            return out;
        }

        private void text(String s) {
            if (pendingBreak) {
                lineStart();
            }
            out.append(s);
        }

        private void lineStart() {
            pendingBreak = false;
            if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                out.append('\n');
            }
        }

        private void readEntity() {
            final int semicolon = html.indexOf(';', index);
            final String value = semicolon < 0 || semicolon - index > 10 ? null : entity(html.substring(index + 1, semicolon));
            if (value == null) {
                text("&");
                index++;
            } else {
                text(value);
                index = semicolon + 1;
            }
        }

        /**
         * The text of the entity &name; or null when it is not one.
         */
        @Nullable
        private static String entity(String name) {
            switch (name.toLowerCase(Locale.ROOT)) {
                case "amp": return "&";
                case "lt": return "<";
                case "gt": return ">";
                case "quot": return "\"";
                case "apos": return "'";
                case "nbsp": return " ";
                default:
                    try {
                        if (name.startsWith("#x") || name.startsWith("#X")) {
                            return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                        } else if (name.startsWith("#")) {
                            return new String(Character.toChars(Integer.parseInt(name.substring(1))));
                        }
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                    return null;
            }
        }

        @NonNull
        private static String decode(String value) {
            final StringBuilder decoded = new StringBuilder();
            int i = 0;
            while (i < value.length()) {
                final int semicolon = value.charAt(i) == '&' ? value.indexOf(';', i) : -1;
                final String entity = semicolon < 0 || semicolon - i > 10 ? null : entity(value.substring(i + 1, semicolon));
                if (entity == null) {
                    decoded.append(value.charAt(i++));
                } else {
                    decoded.append(entity);
                    i = semicolon + 1;
                }
            }
            return decoded.toString();
        }

        private void readTag() {
            // Finds the closing '>' outside quoted attribute values.
            int end = index + 1;
            char quote = 0;
            while (end < html.length() && (quote != 0 || html.charAt(end) != '>')) {
                final char c = html.charAt(end);
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '"' || c == '\'') {
                    quote = c;
                }
                end++;
            }
            String body = html.substring(index + 1, Math.min(end, html.length())).trim();
            index = Math.min(end + 1, html.length());
            final boolean closing = body.startsWith("/");
            if (closing) {
                body = body.substring(1);
            }
            if (body.endsWith("/")) {
                body = body.substring(0, body.length() - 1);
            }
            int nameEnd = 0;
            while (nameEnd < body.length() && !Character.isWhitespace(body.charAt(nameEnd))) {
                nameEnd++;
            }
            final String tag = body.substring(0, nameEnd).toLowerCase(Locale.ROOT);
            if (closing) {
                endTag(tag);
            } else {
                startTag(tag, body.substring(nameEnd));
            }
        }

        private void startTag(String tag, String attributes) {
            final boolean block = isBlock(tag);
            if (block) {
                lineStart();
            }
            if ("br".equals(tag)) {
                pendingBreak = false;
                out.append('\n');
            } else if ("img".equals(tag)) {
                final String alt = attribute(attributes, "alt");
                text(TextUtils.isEmpty(alt) ? "[img]" : alt);
                final CustomImageSpan image = new CustomImageSpan(attribute(attributes, "src"),
                        attribute(attributes, "data-uri"), number(attribute(attributes, "width")),
                        number(attribute(attributes, "data-align")));
                closed.add(new Object[] {image, out.length() - (TextUtils.isEmpty(alt) ? 5 : alt.length()),
                        out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE});
            } else if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                final HeadSpan head = new HeadSpan(tag.charAt(1) - '1');
                opens.add(isCentred(tag, attributes) ? new Open(tag, out.length(), head, new AlignCenterSpan())
                        : new Open(tag, out.length(), head));
            } else if (block) {
                opens.add(isCentred(tag, attributes) ? new Open(tag, out.length(), new AlignCenterSpan())
                        : new Open(tag, out.length()));
            } else if ("b".equals(tag) || "strong".equals(tag)) {
                opens.add(new Open(tag, out.length(), new BoldSpan()));
            } else if ("span".equals(tag)) {
                final String classes = attribute(attributes, "class") + " " + attribute(attributes, "style");
                opens.add(classes.contains("border") ? new Open(tag, out.length(), new BorderSpan())
                        : classes.contains("block") ? new Open(tag, out.length(), new BlockSpan()) : new Open(tag, out.length()));
            }
        }

        private void endTag(String tag) {
            final boolean block = isBlock(tag);
            for (int i = opens.size() - 1; i >= 0; i--) {
                if (opens.get(i).tag.equals(tag)) {
                    final Open open = opens.remove(i);
                    for (Object span : open.spans) {
                        setSpan(span, open.start, block);
                    }
                    break;
                }
            }
            if (block) {
                pendingBreak = true;
            }
        }

        private void setSpan(Object span, int start, boolean paragraph) {
            if (start >= out.length()) {
                return;
            }
            if (!paragraph) {
                // Joins with a span of the same kind that ends where this one starts.
                for (int i = closed.size() - 1; i >= 0; i--) {
                    if (closed.get(i)[0].getClass() == span.getClass() && (int) closed.get(i)[2] == start) {
                        start = (int) closed.remove(i)[1];
                    }
                }
            }
            closed.add(new Object[] {span, start, out.length(),
                    paragraph ? Spanned.SPAN_INCLUSIVE_EXCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE});
        }

        private static int number(String value) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private static boolean isBlock(String tag) {
            for (String block : BLOCK_TAGS) {
                if (block.equals(tag)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean isCentred(String tag, String attributes) {
            final String style = attribute(attributes, "style").replace(" ", "").toLowerCase(Locale.ROOT);
            return "center".equals(tag) || style.contains("text-align:center")
                    || "center".equalsIgnoreCase(attribute(attributes, "align"));
        }

        /**
         * The decoded value of the attribute, or "" when it is missing.
         */
        @NonNull
        private static String attribute(String attributes, String name) {
            int i = 0;
            while (i < attributes.length()) {
                while (i < attributes.length() && Character.isWhitespace(attributes.charAt(i))) {
                    i++;
                }
                final int nameStart = i;
                while (i < attributes.length() && attributes.charAt(i) != '=' && !Character.isWhitespace(attributes.charAt(i))) {
                    i++;
                }
                final String key = attributes.substring(nameStart, i);
                while (i < attributes.length() && Character.isWhitespace(attributes.charAt(i))) {
                    i++;
                }
                String value = "";
                if (i < attributes.length() && attributes.charAt(i) == '=') {
                    i++;
                    while (i < attributes.length() && Character.isWhitespace(attributes.charAt(i))) {
                        i++;
                    }
                    if (i < attributes.length() && (attributes.charAt(i) == '"' || attributes.charAt(i) == '\'')) {
                        final char quote = attributes.charAt(i);
                        final int close = attributes.indexOf(quote, i + 1);
                        final int valueEnd = close < 0 ? attributes.length() : close;
                        value = attributes.substring(i + 1, valueEnd);
                        i = Math.min(valueEnd + 1, attributes.length());
                    } else {
                        final int valueStart = i;
                        while (i < attributes.length() && !Character.isWhitespace(attributes.charAt(i))) {
                            i++;
                        }
                        value = attributes.substring(valueStart, i);
                    }
                }
                if (key.equalsIgnoreCase(name)) {
                    return decode(value);
                }
                if (key.isEmpty()) {
                    i++;
                }
            }
            return "";
        }
    }
}
