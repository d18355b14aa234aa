/*
 * Finds the position of the saved language tag within a static list of tags.
 */
package app.concurrent;

import android.text.TextUtils;

public abstract class LanguageTags {
    
    public static String savedTag;
    public static String[] tags;
    
    /**
     * Returns 0 when savedTag is null, -1 when it is empty or not found, and otherwise its index.
     * Tags must be set whenever savedTag is non-empty.
     */
    public static int findSavedTagIndex() {
        int index = 0;
        if (savedTag != null) {
            index = -1;
            if (!TextUtils.isEmpty(savedTag)) {
                for (int i = 0; i < tags.length; i++) {
                    if (savedTag.equals(tags[i])) {
                        index = i;
                        break;
                    }
                }
            }
        }
        
        return index;
    }
}
