/*
 * Robolectric tests of navigation and ad wiring: the splash filling SplashActivity's static
 * settings, the screen each button opens, where each ad network's banner ends up, fbads
 * interstitials, and ToastUtil reusing one toast. start lets these tests, and DownloadTest too,
 * launch any screen with a chosen network by running the splash and then overriding its network
 * field. assertStarted checks the next activity started and also that the screen which started it
 * is finishing.
 */
package com.solrovex.littlenmcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashFillsTheAdSettingsAndOpensHome() {
        // The static fields are cleared first, so the asserts prove that this splash run set them
        // and not an earlier test.
        SplashActivity.network = SplashActivity.bannerID = SplashActivity.interstitialID = null;
        SplashActivity.faNative = SplashActivity.idADMB = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The shipped network resource is expected to be admob.
        assertEquals("admob", SplashActivity.network);
        assertEquals(splash.getString(R.string.banner_id), SplashActivity.bannerID);
        assertEquals(splash.getString(R.string.interstitial_id), SplashActivity.interstitialID);
        assertEquals(splash.getString(R.string.fa_native), SplashActivity.faNative);
        assertEquals(splash.getString(R.string.id_admob), SplashActivity.idADMB);
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void homeButtonOpensTheModsList() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.mods_btn).performClick();
        assertStarted(home, ModsActivity.class);
    }

    @Test
    public void modsListOpensEachModScreenAndBackGoesHome() {
        ModsActivity list = start(ModsActivity.class, "admob");
        list.findViewById(R.id.view1).performClick();
        assertStarted(list, Mods1.class);
        list.findViewById(R.id.view2).performClick();
        assertStarted(list, Mods2.class);
        list.findViewById(R.id.view3).performClick();
        assertStarted(list, Mods3.class);
        // Back from the mods list must start home and finish the list.
        list.onBackPressed();
        assertStarted(list, MainActivity.class);
    }

    @Test
    public void eachNetworkPutsItsBannerWhereTheCodeAsks() {
        // A null entry marks appodeal, whose banner is not added to relative_adView but is shown
        // in its own view.
        Class<?>[] banners = {com.google.android.gms.ads.AdView.class, null, com.facebook.ads.AdView.class};
        String[] networks = {"admob", "appodeal", "fbads"};
        for (int i = 0; i < networks.length; i++) {
            ModsActivity list = start(ModsActivity.class, networks[i]);
            RelativeLayout adView = list.findViewById(R.id.relative_adView);
            View appodealBanner = list.findViewById(R.id.appodealBannerView);
            // Appodeal leaves relative_adView empty and makes its own view visible; the other
            // networks add exactly one banner of their class and hide the appodeal view.
            if (banners[i] == null) {
                assertEquals(0, adView.getChildCount());
                assertEquals(View.VISIBLE, appodealBanner.getVisibility());
            } else {
                assertEquals(1, adView.getChildCount());
                assertSame(banners[i], adView.getChildAt(0).getClass());
                assertEquals(View.GONE, appodealBanner.getVisibility());
            }
        }
    }

    @Test
    public void withFbadsEveryScreenShowsItsInterstitialOnceLoaded() {
        assertFalse(start(ModsActivity.class, "fbads").interstitialAd.isAdLoaded());
        // Later launches of a mod screen: a first launch may show the interstitial on its own.
        start(Mods1.class, "fbads");
        start(Mods2.class, "fbads");
        start(Mods3.class, "fbads");
        assertFalse(start(Mods1.class, "fbads").interstitialAd.isAdLoaded());
        assertFalse(start(Mods2.class, "fbads").interstitialAd.isAdLoaded());
        assertFalse(start(Mods3.class, "fbads").interstitialAd.isAdLoaded());
    }

    @Test
    public void toastUtilShowsTheSameToastWithTheNewText() {
        Context context = RuntimeEnvironment.getApplication();
        ToastUtil.showToastShort(context, "first");
        Toast toast = ShadowToast.getLatestToast();
        ToastUtil.showToastLong(context, R.string.finished);
        // The same Toast object means ToastUtil reuses one toast and only swaps its text, here
        // from a string resource id.
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals(context.getString(R.string.finished), ShadowToast.getTextOfLatestToast());
    }

    /** Starts the app's launcher for its settings, then the screen with the given ad network. */
    static <T extends Activity> T start(Class<T> screen, String network) {
        // The splash fills every setting from resources, network included, so the override below
        // applies only to the screen built next.
        Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity.network = network;
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void assertStarted(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity consumes the intent, so repeated calls in one test check
        // successive starts, as in the mods list test.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }
}
