/*
 * Context wrapper over the empty AppCompat theme that pins its configuration to the one given at
 * construction.
 */
package com.talmelix.flashcard.store.service;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.R;

public final class ConfigOverrideContext extends ContextThemeWrapper {
    private final Configuration configuration;

    public ConfigOverrideContext(Context context, Configuration configuration) {
        super(context, R.style.Theme_AppCompat_Empty);

        this.configuration = configuration;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Any override passed in is overwritten with the stored configuration first; a null one is
        // passed through unchanged.
        if (overrideConfiguration != null) {
            overrideConfiguration.setTo(configuration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
