// Stand-in for the product maker's rich-text editor library (cc.brainbook richeditortoolbar, not served),
// written from the app's calls.
package cc.brainbook.android.richeditortoolbar.span.block;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * An image, video or audio item in rich text. mSource is the image shown (for video and audio
 * their cover, may be empty), mUri the video or audio (empty for an image); each is a file path
 * or a URI string. Stored in the rich-text JSON as "CustomImageSpan" with the fields
 * mDrawableWidth, mSource, mUri and mVerticalAlignment.
 * It shows a grey box until RichEditorJsonHelper loads the image into it.
 */
public class CustomImageSpan extends ImageSpan implements Parcelable {
    private static final int PLACEHOLDER_WIDTH = 240;
    private static final int PLACEHOLDER_HEIGHT = 180;

    private int mDrawableWidth;
    private String mSource;
    private String mUri;
    private int mVerticalAlignment;

    public CustomImageSpan() {
        this("", "", 0, ALIGN_BOTTOM);
    }

    public CustomImageSpan(String source, String uri, int drawableWidth, int verticalAlignment) {
        super(newPlaceholder(), source == null ? "" : source, verticalAlignment);
        mSource = source == null ? "" : source;
        mUri = uri == null ? "" : uri;
        mDrawableWidth = drawableWidth;
        mVerticalAlignment = verticalAlignment;
    }

    @NonNull
    private static Drawable newPlaceholder() {
        // The wrapper keeps its identity, so a loaded image can replace the grey box in place.
        final InsetDrawable wrapper = new InsetDrawable(new ColorDrawable(0xFFDDDDDD), 0);
        wrapper.setBounds(0, 0, PLACEHOLDER_WIDTH, PLACEHOLDER_HEIGHT);
        return wrapper;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    public String getUri() {
        return mUri;
    }

    public int getDrawableWidth() {
        return mDrawableWidth;
    }

    @Override
    public int getVerticalAlignment() {
        return mVerticalAlignment;
    }

    /**
     * Shows the given image instead of the grey box, at the given size in pixels.
     */
    public void setImage(@NonNull Drawable image, int width, int height) {
        final InsetDrawable wrapper = (InsetDrawable) getDrawable();
        wrapper.setDrawable(image);
        wrapper.setBounds(0, 0, width, height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(mSource);
        dest.writeString(mUri);
        dest.writeInt(mDrawableWidth);
        dest.writeInt(mVerticalAlignment);
    }

    public static final Creator<CustomImageSpan> CREATOR = new Creator<CustomImageSpan>() {
        @Override
        public CustomImageSpan createFromParcel(Parcel in) {
            return new CustomImageSpan(in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public CustomImageSpan[] newArray(int size) {
            return new CustomImageSpan[size];
        }
    };
}
