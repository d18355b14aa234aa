// Stand-in for Facebook Audience Network's AdSettings: the served SDK (5.8.0) has no data processing
// options, and the app calls nothing else of it. The setter's body is empty: nothing here reads the options.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    /**
     * An empty array turns Limited Data Use off.
     */
    public static void setDataProcessingOptions(String[] options) {
    }
}
