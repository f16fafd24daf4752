package com.facebook.ads;

/** Stand-in for the Facebook Audience Network banner sizes: the height in dp. */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
