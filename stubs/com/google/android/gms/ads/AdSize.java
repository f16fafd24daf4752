package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads banner sizes: the height in dp, or -2 for wrap content. */
public class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize(100);
    public static final AdSize SMART_BANNER = new AdSize(-2);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
