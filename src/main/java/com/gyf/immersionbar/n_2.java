/*
 * Platform fragment that passes its activity-created, resume, configuration-change and
 * destroy-view callbacks on to the delegate in c. Each callback does nothing while c is null.
 */
package com.gyf.immersionbar;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

public final class n_2 extends Fragment {
    public ImmersionDelegate c;

    // Fragment里的生命周期

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (c != null) {
            // The delegate gets the configuration current at activity creation, read from this
            // fragment's resources.
            Configuration configuration = getResources().getConfiguration();
            c.onActivityCreated(configuration);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (c != null) {
            c.onResume();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (c != null) {
            c.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (c != null) {
            c.onDestroy();
            // Clearing c after onDestroy stops later callbacks from reaching the destroyed
            // delegate, and o_2.a builds a fresh delegate when it finds c null.
            c = null;
        }
    }

}
