// Stand-in for Google Mobile Ads (no usable package is served): the members the app calls. No ad ever loads.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
