/*
 * Chooses the app locale from an override, the system locale or LocaleConfig's default, and builds
 * the labels for a language chooser. Position 0 of LocaleConfig's arrays stands for "follow
 * system", and findLocaleIndex searches from position 1. systemLocale must be set before
 * getLanguageNames is called, and before getLocale when no override is set.
 */
package app.concurrent;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.Locale;

public abstract class LocaleUtils {
    public static Locale overrideLocale = null;
    public static Locale systemLocale = null;

    @NonNull
    public static String[] getLanguageNames(@NonNull Context context) {
        String[] lans = new String[LocaleConfig.locales.length];
        // Entry 0 names the follow-system choice with the system language, adding the country in
        // parentheses when there is one.
        lans[0] = context.getString(R.string.locale_follow_system) + ": ";
        if (systemLocale.getDisplayCountry().length() == 0) {
            lans[0] += systemLocale.getDisplayLanguage();
        } else {
            lans[0] += systemLocale.getDisplayLanguage() + "(" + systemLocale.getDisplayCountry() + ")";
        }
        // When the system locale matches no supported entry, the label also names the default that
        // getLocale will fall back to.
        if (!(findLocaleIndex(systemLocale) > 0)) {
            lans[0] += "\n" + context.getString(R.string.locale_app_default) + ": ";
            Locale defaultLocale = LocaleConfig.defaultLocale;
            if (defaultLocale.getDisplayCountry().length() == 0) {
                lans[0] += defaultLocale.getDisplayLanguage();
            } else {
                lans[0] += defaultLocale.getDisplayLanguage() + "(" + defaultLocale.getDisplayCountry() + ")";
            }
        }
        // Other entries show the language in the current locale, then in its own, e.g. "French -
        // français".
        for (int i = 1; i < lans.length; i++) {
            Locale locale = LocaleConfig.locales[i];
            if (locale.getDisplayCountry().length() == 0) {
                lans[i] = locale.getDisplayLanguage() + " - " + locale.getDisplayLanguage(locale);
            } else {
                lans[i] = locale.getDisplayLanguage() + "(" + locale.getDisplayCountry() + ")"
                        + " - " + locale.getDisplayLanguage(locale) + "(" + locale.getDisplayCountry(locale) + ")";
            }
        }
        return lans;
    }

    public static Locale getLocale() {
        Locale locale;
        if (overrideLocale != null) {
            locale = overrideLocale;
        } else if (findLocaleIndex(systemLocale) > 0) {
            locale = systemLocale;
        } else {
            locale = LocaleConfig.defaultLocale;
        }
        return locale;
    }

    /**
     * Returns 0 for follow-system; an override that is not in the list gives -1.
     */
    public static int getSelectedIndex() {
        int index = 0;
        if (overrideLocale != null) {
            index = findLocaleIndex(overrideLocale);
        }
        return index;
    }

    /**
     * Matches on a prefix of Locale.toString, e.g. the tag en_US matches a code "en". The first
     * match wins, so an earlier, shorter code takes precedence.
     */
    public static int findLocaleIndex(@NonNull Locale locale) {
        String tag = locale.toString();
        int i =1;
        while (i < LocaleConfig.localeCodes.length) {
            if (tag.startsWith(LocaleConfig.localeCodes[i])) return i;
            i++;
        }
        return -1;
    }

    @NonNull
    public static String getLocaleTag() {
        // Requires the chosen locale to match a code at position 1 or later; otherwise the -1
        // index fails.
        return LocaleConfig.localeCodes[findLocaleIndex(getLocale())];
    }

    /**
     * Unlike getLocale, this wraps the context with the raw system locale even when that locale is
     * unsupported.
     */
    public static Context wrapContext(Context base) {
        Context newContext;
        if (overrideLocale == null) {
            newContext = app.util.LocaleUtils.wrapContext(base, systemLocale);
        } else {
            newContext = app.util.LocaleUtils.wrapContext(base, overrideLocale);
        }
        return newContext;
    }
    
}
