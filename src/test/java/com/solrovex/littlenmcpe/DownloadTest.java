/*
 * Robolectric tests of the download button on the three mod screens and of the dialogs they show
 * on launch, run against a LocalServer that answers each GET with one given response. A finished
 * download must land under GAMES in the shadowed external storage, and a second tap must offer it
 * to Minecraft through a chooser. Other tests cover a missing storage permission, cancelling with
 * a second tap, retries against a failing server, and the shown speed. emptyStorage runs before
 * each test, and stopServer runs after it to shut down whatever server the test put in the field.
 * Download work posts to the main looper, so waitUntil and the explicit idle calls drain that
 * looper for the callbacks to run.
 */
package com.solrovex.littlenmcpe;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /** One external storage for every test, as a device has, so FileProvider's cached root stays. */
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "littlenmcpe-storage");
    /**
     * Where every screen is expected to save its file; emptyStorage clears the files in it but
     * keeps the directory.
     */
    private static final File GAMES = new File(STORAGE, "games/com.mojang");
    private LocalServer server;

    @Before
    public void emptyStorage() {
        // Set again before each test so every test sees the same root.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        File[] files = GAMES.listFiles();
        // listFiles gives null while the directory does not exist yet, as on a first run, and the
        // loop then deletes nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    @After
    public void stopServer() throws Exception {
        // Null in tests that start no server, such as the dialog tests.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void mods1SavesItsAddonAndOffersItToMinecraft() throws Exception {
        downloadAndImport(Mods1.class, "littlenmcpe.mcaddon");
    }

    @Test
    public void mods2SavesItsWorldAndOffersItToMinecraft() throws Exception {
        downloadAndImport(Mods2.class, "ParkourClassic.mcworld");
    }

    @Test
    public void mods3SavesItsPackAndOffersItToMinecraft() throws Exception {
        downloadAndImport(Mods3.class, "seusultra.mcpack");
    }

    private void downloadAndImport(Class<? extends Activity> screen, String name) throws Exception {
        // The body names the file, so the saved content proves this response was written and not a
        // file left by another test.
        server = new LocalServer(new MockResponse().setBody("bytes of " + name));
        Activity activity = grantedScreen(screen);
        Button button = activity.findViewById(R.id.download_btn_start);
        button.performClick();
        // The button's label turns to the run text once the download has finished.
        waitUntil(() -> button.getText().toString().equals(activity.getString(R.string.run)), 10000);
        File file = new File(GAMES, name);
        assertEquals("bytes of " + name, new String(Files.readAllBytes(file.toPath()), UTF_8));

        // The same button, now showing the run text, must hand the saved file to Minecraft.
        button.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URI is the provider authority, then games/, then the file name.
        assertEquals("content://com.mod.Little.Nightmares.minecraftpe.provider/games/" + name,
                view.getData().toString());
        // The MIME type is expected to be the mcworld one for all three files, whether they end in
        // mcaddon, mcworld or mcpack.
        assertEquals("application/mcworld", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.mojang.minecraftpe", view.getPackage());
    }

    @Test
    public void aTapWithoutStoragePermissionAsksForItAndDownloadsNothing() throws Exception {
        server = new LocalServer(new MockResponse().setBody("file"));
        // This test uses start instead of grantedScreen, so the storage permission stays
        // ungranted.
        Mods1 activity = ScreensTest.start(Mods1.class, "admob");
        // The screen may already ask for the permission at launch; keeping that request lets the
        // next assert prove that the tap asked again.
        Object askedAtStart = shadowOf(activity).getLastRequestedPermission();
        Button button = activity.findViewById(R.id.download_btn_start);
        button.performClick();

        assertNotSame(askedAtStart, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Gives a download that was wrongly started time to reach the server before the GETs are
        // counted.
        Thread.sleep(1000);
        assertEquals(0, server.gets.get());
        assertEquals(activity.getString(R.string.download), button.getText().toString());
        assertFalse(new File(GAMES, "littlenmcpe.mcaddon").exists());
    }

    @Test
    public void aSecondTapWhileDownloadingCancelsIt() throws Exception {
        // 64 KiB sent at 8 KiB per half second takes about 4 s, which is long enough to tap again
        // mid-download.
        server = new LocalServer(throttled(64 * 1024));
        Activity activity = grantedScreen(Mods1.class);
        Button button = activity.findViewById(R.id.download_btn_start);
        button.performClick();
        // The second tap has to come after the request reached the server, so it cancels a running
        // download.
        waitUntil(() -> server.gets.get() == 1, 5000);
        button.performClick();

        // Waits past the roughly 4 s the body would take, then runs what was posted: there must be
        // no second GET, a reset label and no saved file.
        Thread.sleep(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.gets.get());
        assertEquals(activity.getString(R.string.download), button.getText().toString());
        assertFalse(new File(GAMES, "littlenmcpe.mcaddon").exists());
    }

    @Test
    public void aFailingServerIsRetriedThreeTimesThenReportedAndNothingIsOffered() throws Exception {
        // Every GET gets a 500, so the download can never succeed.
        server = new LocalServer(new MockResponse().setResponseCode(500));
        Activity activity = grantedScreen(Mods1.class);
        Button button = activity.findViewById(R.id.download_btn_start);
        button.performClick();
        waitUntil(() -> logged("fail: ") == 1, 20000);

        // The first GET plus three retries gives four GETs.
        assertEquals(4, server.gets.get());
        assertEquals(3, logged("retry downloadId: "));
        // After the failure the button keeps the loading label and never reaches the run label.
        assertEquals(activity.getString(R.string.loading), button.getText().toString());
    }

    @Test
    public void whileDownloadingTheBarShowsAndTheSpeedFollowsTheLastInterval() throws Exception {
        for (Class<? extends Activity> screen : List.of(Mods1.class, Mods2.class, Mods3.class)) {
            // 8 KiB every half second is 16 kb/s, over about four seconds.
            server = new LocalServer(throttled(64 * 1024));
            Activity activity = grantedScreen(screen);
            TextView speed = activity.findViewById(R.id.download_tv_speed0);
            View bar = activity.findViewById(R.id.download_progress);
            // A one-element array, so the lambda can keep the last speed text it saw.
            String[] last = new String[1];
            activity.findViewById(R.id.download_btn_start).performClick();
            waitUntil(() -> {
                // The bar only has to be visible while the speed label shows the loading prefix.
                if (speed.getText().toString().startsWith(activity.getString(R.string.loadkbps))) {
                    last[0] = speed.getText().toString();
                    assertEquals(View.VISIBLE, bar.getVisibility());
                }
                return speed.getText().toString().equals(activity.getString(R.string.finished));
            }, 10000);
            // Stops this screen's server before the next loop pass replaces it; stopServer then
            // stops the last one.
            server.stop();

            // If the loadkbps text is L, a label such as L16kb/s matches, and group 1 gives 16.
            Matcher kbps = Pattern.compile(Pattern.quote(activity.getString(R.string.loadkbps)) + "(\\d+)kb/s").matcher(last[0]);
            assertTrue(last[0], kbps.matches());
            int kb = Integer.parseInt(kbps.group(1));
            // 11 to 24 brackets the 16 kb/s the throttle sends, which leaves room for timing
            // jitter within one interval.
            assertTrue(screen.getSimpleName() + " shows " + last[0], kb >= 11 && kb <= 24);
        }
    }

    @Test
    public void onlyTheFirstLaunchOfAModScreenShowsTheLoadingDialog() {
        // The splash runs first so that the static ad settings are filled.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<Mods2> first = Robolectric.buildActivity(Mods2.class).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The first Mods2 launch in this test must leave a ProgressDialog showing.
        assertTrue(shown instanceof ProgressDialog && shown.isShowing());
        first.pause().stop().destroy();

        Robolectric.buildActivity(Mods2.class).setup();
        Dialog latest = ShadowDialog.getLatestDialog();
        // The next launch of the same screen must not show a ProgressDialog.
        assertFalse(latest instanceof ProgressDialog && latest.isShowing());
    }

    @Test
    public void leavingAModScreenBeforeItsDelayedPromptRemovesThePrompt() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (Class<? extends Activity> screen : List.of(Mods1.class, Mods2.class, Mods3.class)) {
            // A later launch shows the delayed prompt one time in ten.
            ActivityController<? extends Activity> controller;
            Dialog latest;
            int launches = 0;
            // The 300-launch cap fails the test instead of looping forever if the prompt never
            // shows.
            do {
                assertTrue(launches++ < 300);
                controller = Robolectric.buildActivity(screen).setup();
                latest = ShadowDialog.getLatestDialog();
            } while (latest == null || latest instanceof ProgressDialog || !latest.isShowing());
            // Leaves and destroys the screen, then advances the main looper by 1.3 s so that any
            // delayed prompt runs after the screen is gone; the test passes if nothing throws.
            controller.get().onBackPressed();
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        }
    }

    private static MockResponse throttled(int bytes) {
        // A body of zero bytes sent 8192 bytes every 500 ms: 64 KiB takes 8 chunks, about 4 s.
        return new MockResponse().setBody(new Buffer().write(new byte[bytes])).throttleBody(8192, 500, MILLISECONDS);
    }

    private static Activity grantedScreen(Class<? extends Activity> screen) {
        // The permission is granted before launch, so the screen already holds it when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        return ScreensTest.start(screen, "admob");
    }

    private static int logged(String prefix) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpDownloadManager")) {
            if (item.msg.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    /** Lets the main looper run what the download threads post, until the condition holds. */
    private static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked first, so one that already holds returns at once; otherwise it
        // is polled every 50 ms until the deadline fails the test.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Runs whatever the download threads posted, so the next check sees its effect.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
