/*
 * Context wrapper with an empty AppCompat theme that replaces any override configuration applied
 * to it with the configuration captured at construction, so the activity keeps the locale-wrapped
 * settings.
 */
package com.talmelix.flashcard.common.base;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.R;

/**
 * 将传入的配置应用到覆盖配置上
 */
public final class ConfigurationContextWrapper extends ContextThemeWrapper {

    private final Configuration configuration;

    public ConfigurationContextWrapper(Context base, Configuration configuration) {
        super(base, R.style.Theme_AppCompat_Empty);
        this.configuration = configuration;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // A null override is passed to the superclass unchanged.
        if (overrideConfiguration != null) {
            overrideConfiguration.setTo(configuration);
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

}
