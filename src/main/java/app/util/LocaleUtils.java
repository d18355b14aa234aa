/*
 * Turns locale tags into Locale objects and applies a locale to a Context. The result of
 * parseLocale, including null, can go straight to wrapContext, which treats null as no change and
 * otherwise sets the locale as the process default and in the resource configuration.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Pattern;

/** @noinspection unused*/
public abstract class LocaleUtils {
    public static final int NONE = 0;

    static {
        Pattern.compile("^([^_]*)(_([^_]*)(_#(.*))?)?$");
    }

    /**
     * Parses a locale tag; below API 21 the tag is split at '-' into language, country and variant.
     *
     * @param tag see {@link Locale#forLanguageTag(String)}
     */
    @Nullable
    public static Locale parseLocale(String tag) {
        // A null or empty tag returns null. A whitespace-only tag passes this check, so below API
        // 21 it trims to "" and gives a Locale with an empty language.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later the tag is neither trimmed nor checked for "default".
            return Locale.forLanguageTag(tag);
        } else {
            tag = tag.trim();
            Locale result;
            // The match ignores case, so "Default" and " DEFAULT " (after trimming) both return
            // the current default locale.
            if (tag.toLowerCase().equals("default")) {
                result = Locale.getDefault();
            } else {
                // For example, "pt" gives Locale("pt", ""), "pt-BR" gives language pt and country
                // BR, and "en-US-x-y" gives en, US and variant "x-y", because everything after the
                // second dash is kept.
                int firstDash = tag.indexOf('-');
                if (firstDash == -1) {
                    result = new Locale(tag, "");
                } else {
                    String language = tag.substring(0, firstDash);
                    int secondDash = tag.indexOf('-', firstDash + 1);
                    if (secondDash == -1) {
                        String country = tag.substring(firstDash + 1);
                        result = new Locale(language, country);
                    } else {
                        String country = tag.substring(firstDash + 1, secondDash);
                        String variant = tag.substring(secondDash + 1);
                        result = new Locale(language, country, variant);
                    }
                }
            }
            return result;
        }
    }

    public static Context wrapContext(Context srcContext, @Nullable Locale locale) {
        if (locale == null) {
            return srcContext;
        }

        if (!locale.equals(Locale.getDefault())) {
            // setDefault changes the default for the whole process, not just the returned context.
            Locale.setDefault(locale);
        }

        Resources resources = srcContext.getResources();
        Configuration configuration = resources.getConfiguration();
        // The configuration taken from getConfiguration gets the locale before it is used for both
        // the new context and the original resources.
        configuration.setLocale(locale);
        Context result;
        result = srcContext.createConfigurationContext(configuration);
        // also apply the locale to the original context's resources
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return result;
    }
}
