package com.talmelix.flashcard;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.concurrent.LocaleUtils;
import app.database.MemoryDatabase;

import config.AppConfigManager;
import manager.UpgradeConfigManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test's app starts as in a new process: before Robolectric creates the application, the process-wide singletons
 * that an earlier test's app left behind (holding that app's context, config and data) are dropped.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        AppConfigManager.instance = null;
        UpgradeConfigManager.instance = null;
        MemoryDatabase.realmConfig = null;
        MemoryDatabase.instance = null;
        LocaleUtils.overrideLocale = null;
    }
}
