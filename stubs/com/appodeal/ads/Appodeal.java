package com.appodeal.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the Appodeal ad SDK, an ad service that is not rebuilt here. No ad server exists,
 * so every ad type given to initialize counts as loaded with a blank placeholder. Showing a
 * banner view makes the view with the banner view id visible; other ads show nothing on screen.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int NON_SKIPPABLE_VIDEO = 128;
    public static final int REWARDED_VIDEO = 128;

    private static int initializedTypes;
    private static int bannerViewId;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        initializedTypes |= adTypes;
    }

    public static boolean isLoaded(int adTypes) {
        if (adTypes == BANNER_VIEW) {
            adTypes = BANNER;
        }
        return (initializedTypes & adTypes) == adTypes;
    }

    public static boolean show(Activity activity, int adTypes) {
        boolean loaded = isLoaded(adTypes);
        if (loaded && adTypes == BANNER_VIEW) {
            activity.findViewById(bannerViewId).setVisibility(View.VISIBLE);
        }
        return loaded;
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }
}
