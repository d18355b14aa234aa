package com.gyf.immersionbar;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Headless fragment that hands its lifecycle callbacks to c; each callback does nothing while c is
 * null.
 */
public final class n_2 extends Fragment {
    public i_2 c;

    // Fragment里的生命周期

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (c != null) {
            getResources().getConfiguration();
            c.a();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (c != null) {
            c.d();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (c != null) {
            c.b(newConfig);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing c stops later callbacks; the next o_2 lookup builds a new one.
        if (c != null) {
            c.c();
            c = null;
        }
    }

}
