package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.PrefsUtils;

import com.google.gson.Gson;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import listener.UpgradeListener;

@RunWith(RobolectricTestRunner.class)
public class UpgradeConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<UpgradeInfo> offered = new ArrayList<>();
    private final List<UpgradeInfo> offeredInBackground = new ArrayList<>();

    @After
    public void tearDown() {
        UpgradeConfigManager.instance = null;
    }

    static UpgradeInfo info(int versionCode, boolean forced) {
        return new Gson().fromJson("{\"version_code\":" + versionCode + ",\"is_constraint\":" + forced + "}", UpgradeInfo.class);
    }

    private UpgradeListener recorder(final List<UpgradeInfo> list) {
        return new UpgradeListener() {
            @Override
            public void onSuccess(UpgradeInfo info) {
                list.add(info);
            }

            @Override
            public void onFail(Exception e) {
            }
        };
    }

    private boolean forcedFlag() {
        return PrefsUtils.getBoolean2(context, "key_app_is_constrain", false);
    }

    @Test
    public void offersOnlyNewerNotIgnoredVersionsAndKeepsTheForcedFlagTrue() {
        // the installed version code is 1 (manifest)
        UpgradeConfigManager manager = UpgradeConfigManager.getInstance(context);
        manager.listener = recorder(offered);
        manager.upgradeListener = recorder(offeredInBackground);

        UpgradeInfo newer = info(2, false);
        manager.checkUpgrade(newer);
        assertEquals(1, offered.size());
        assertSame(newer, offered.get(0));
        assertFalse(forcedFlag());

        manager.checkUpgrade(info(1, false));
        assertEquals(1, offered.size());

        PrefsUtils.putInt(context, "key_app_ignore_version", 2);
        manager.checkUpgrade(info(2, false));
        assertEquals(1, offered.size());

        // a forced upgrade is offered even when ignored, and sets the flag
        manager.checkUpgrade(info(2, true));
        assertEquals(2, offered.size());
        assertTrue(forcedFlag());

        // once the installed version is current the flag is cleared, nothing offered
        manager.checkUpgrade(info(1, true));
        assertFalse(forcedFlag());
        assertEquals(2, offered.size());
        assertTrue(offeredInBackground.isEmpty());

        // with no waiting screen the background listener is told
        manager.listener = null;
        manager.checkUpgrade(info(3, false));
        assertEquals(1, offeredInBackground.size());
        assertNull(manager.listener);
    }
}
