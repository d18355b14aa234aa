// Stand-in for Google Mobile Ads (no usable package is served): the members the app calls. No ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdRequest {

    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
