/*
 * Serializable holder for one image: a numeric id, the image URI as a string and a deletable flag.
 * All three are set once in the constructor, and this class only reads them afterwards.
 */
package com.talmelix.flashcard.clazz;

import java.io.Serializable;

public class SimpleImageData implements Serializable {

    private long mIdentifier;
    private String mImageUriString;
    private boolean isDeletable;

    public SimpleImageData(long identifier, String uriStr, boolean isDeletable) {
        this.mIdentifier = identifier;
        this.mImageUriString = uriStr;
        this.isDeletable = isDeletable;
    }

    public long getIdentifier() {
        return mIdentifier;
    }

    public String getImageUriString() {
        return mImageUriString;
    }

    public boolean isDeletable() {
        return isDeletable;
    }
}
