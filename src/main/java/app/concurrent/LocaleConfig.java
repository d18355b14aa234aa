package app.concurrent;

import java.util.Locale;

/**
 * The app's supported UI languages. Row 0 is "follow system": its locale is unused and its code is
 * "". Codes are matched by prefix on Locale.toString() (first match wins), so a code comes before
 * any shorter code it starts with ("fil" before "fi"). Each code also names its default config
 * class AppConfig_&lt;code&gt;. The same table is read as LocaleOptions.localeTags and
 * LocaleValues.ENTRY_VALUES.
 */
public final class LocaleConfig {

    public static final String[] localeCodes = {
            "", "en", "am", "ar", "bg", "bn", "cs", "da", "de", "el", "es", "fa", "fil", "fi", "fr",
            "hi", "hr", "hu", "in", "is", "it"
    };

    public static final String[] localeTags = localeCodes;

    public static final String[] ENTRY_VALUES = localeCodes;

    public static final Locale[] locales = new Locale[localeCodes.length];

    /**
     * The language used when the system language is not in the table.
     */
    public static final Locale defaultLocale = Locale.ENGLISH;

    static {
        for (int i = 1; i < localeCodes.length; i++) {
            locales[i] = new Locale(localeCodes[i]);
        }
    }

    private LocaleConfig() {
    }
}
