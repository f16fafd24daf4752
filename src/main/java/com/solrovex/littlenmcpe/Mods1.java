/*
 * Downloads one add-on archive into the game's folder on external storage and, once it arrives,
 * hands it to the game through an import chooser, with ads from one of three networks shown around
 * the flow. onCreate copies the chosen network and ad unit ids from SplashActivity's static
 * fields, builds banners and interstitials for that network, asks for storage write permission and
 * sets up a download manager on an OkHttp client. The single button toggles the download: onClick
 * starts or cancels a request whose id is kept in ids, and the inner Callback drives the progress
 * bar and speed text. On success Callback replaces the button's listener, so later taps open the
 * import chooser instead of reaching onClick. A first-run flag in preferences and random draws
 * decide whether loading and rating dialogs appear.
 */
package com.solrovex.littlenmcpe;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.androidsx.rateme.RateMeDialog;
import com.appodeal.ads.Appodeal;
import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Logger;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pub.devrel.easypermissions.EasyPermissions;

public class Mods1 extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "HttpDownloadManager";
    /**
     * Only one entry is used, picked by INDEX_0; the file name at the end of this URL is the same
     * name onSuccess later looks for in the game folder.
     */
    private static final String[] URL = new String[] {
            "https://ia601409.us.archive.org/24/items/littlenmcpe/littlenmcpe.mcaddon",
    };

    private static final int INDEX_0 = 0;

    /**
     * Maps a slot index to the id the download manager returned for it; only slot INDEX_0 is ever
     * written, and reads default to -1 while no request has been added.
     */
    private SparseIntArray ids = new SparseIntArray();
    private DownloadManager downloadManager;
    private RoundCornerProgressBar progressBar;
    private TextView textSpeed;
    private Button button1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Static and copied from SplashActivity in onCreate; "admob", "appodeal" and "fbads" select
     * the ad branches here, and any other value leaves every ad branch untouched.
     */
    public static String network;
    InterstitialAd interstitialAd;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    com.google.android.gms.ads.AdView mAdView;
    com.facebook.ads.AdView fbAdView;
    RelativeLayout relativeAdView;
    public String banner;
    public String faNative;
    public String inter;
    public String idAd;
    Dialog mDialog;
    /**
     * Set to 1 when the first-run progress dialog closes and to 2 on later launches; stays 0 until
     * one of those happens, and onSuccess skips its extra dialog only when it is 1.
     */
    int Show;
    ProgressDialog progress;
    /**
     * Created while the activity is constructed, so it posts to the main thread's queue and the
     * delayed runnables below may touch views and dialogs.
     */
    Handler handler = new Handler();

    /**
     * Resolved once per instance; downloads are written here and onSuccess opens a file under the
     * same folder.
     */
    String destPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mods2);

        if (!isFinishing())
        {
            if (progress != null)
            {
                progress.dismiss();
                if (network.equals("appodeal")) {
                    Appodeal.show(this, Appodeal.INTERSTITIAL);
                }
            }
        }
        if (!isFinishing())
        {
            if (mDialog != null)
            {
                mDialog.dismiss();
                if (network.equals("appodeal")) {
                    Appodeal.show(this, Appodeal.NON_SKIPPABLE_VIDEO);
                }
                RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
                rateMeDialog.show(getFragmentManager(), "plain-dialog");
            }
        }

        // These must be copied before the network branches below, because each branch reads
        // network and the ad unit ids.
        network = SplashActivity.network;
        banner = SplashActivity.bannerID;
        inter = SplashActivity.interstitialID;
        faNative = SplashActivity.faNative;
        idAd = SplashActivity.idADMB;

        if (network.equals("admob")) {

            relativeAdView = findViewById(R.id.relative_adView);
            mAdView = new com.google.android.gms.ads.AdView(getApplicationContext());
            mAdView.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
            mAdView.setAdUnitId(banner);
            relativeAdView.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);

            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(inter);
            AdRequest adRequest1 = new AdRequest.Builder()
                    .build();

            mInterstitialAd.loadAd(adRequest1);

            // Reloads the interstitial after it is closed so ShowInterstitial has a loaded ad next
            // time; this listener then replaces itself with one that only logs, so only the first
            // close triggers a reload.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.d("TAG", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.d("TAG", "xxxxxxonAdFailedToLoad");

                        }

                        @Override
                        public void onAdOpened() {
                            Log.d("TAG", "onAdFailedToLoad");
                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdClosed() {
                        }
                    });

                }
            });
        }    else if (network.equals("appodeal")) {

            // The interstitial id is passed as the Appodeal key, and the three ad types requested
            // here are the ones shown elsewhere in this class.
            Appodeal.initialize(this, inter, Appodeal.INTERSTITIAL | Appodeal.NON_SKIPPABLE_VIDEO | Appodeal.BANNER, true);
            Appodeal.isLoaded(Appodeal.INTERSTITIAL);
            Appodeal.show(this, Appodeal.INTERSTITIAL);
            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.show(this, Appodeal.BANNER_VIEW);
        }
        else if (network.equals("fbads")) {

            fbAdView = new com.facebook.ads.AdView(this, banner, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            RelativeLayout adContainer = findViewById(R.id.relative_adView);
            adContainer.addView(fbAdView);
            fbAdView.loadAd();

            interstitialAd = new InterstitialAd(this, inter);
            interstitialAd.loadAd();
            // onAdLoaded shows the interstitial as soon as it arrives, so with this network an ad
            // appears on entering the screen without any tap.
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                    Log.e(TAG, "Interstitial ad onInterstitialDisplayed.");

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    Log.e(TAG, "Interstitial ad onInterstitialDismissed.");

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    Log.e(TAG, "Interstitial ad onError.");

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    interstitialAd.show();
                    Log.e(TAG, "Interstitial ad show.");

                }

                @Override
                public void onAdClicked(Ad ad) {

                    Log.e(TAG, "Interstitial ad displayed.");

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                    Log.e(TAG, "Interstitial ad displayed.");
                }
            };
            interstitialAd.setAdListener(interstitialAdListener);
        }

        // Asked up front; onClick checks again and asks once more if the user refused, so no
        // download starts without it.
        EasyPermissions.requestPermissions(this,
                "Download need external permission", 1, PERMISSIONS);
        button1 = findViewById(R.id.download_btn_start);
        findViewById(R.id.download_btn_start).setOnClickListener(this);

        progressBar = findViewById(R.id.download_progress);
        textSpeed = findViewById(R.id.download_tv_speed0);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Up to three downloads can run at once, and the library's log lines go to logcat under
        // "TAG".
        downloadManager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(okHttpClient))
                .threadPoolSize(3)
                .logger(new Logger() {
                    @Override
                    public void log(String message) {
                        Log.d("TAG", message);
                    }
                }).build();

        // isFirstTime flips the stored flag on its first call, so this branch runs only on the
        // very first launch of this activity.
        if (isFirstTime())
        {
            if (this.progress == null) {
                this.progress = new ProgressDialog(this);
                this.progress.setTitle(R.string.load);
                this.progress.setCancelable(false);
                this.progress.setMessage(getText(R.string.wait));
            }

            this.progress.show();

            // After two seconds the first-run dialog is cancelled and Show becomes 1, which later
            // stops onSuccess from adding its refresh dialog.
            Runnable progressRunnable = new Runnable() {

                @Override
                public void run() {

                    RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
                    Show = 1;
                    progress.cancel();
                }
            };

            handler.postDelayed(progressRunnable, 2000);
        }
        else {
            // Marks a returning launch so onSuccess may show its random refresh dialog.
            Show = 2;
            int Min = 0;
            int Max = 10;
            Random r = new Random();
            // nextInt(10) yields 0 to 9, so only 9 passes the test below: a loading dialog and
            // rating prompt on roughly one launch in ten.
            int value = r.nextInt(Max - Min) + Min;
            Log.d(getClass().getName(), "value = " + value);

            if (value > 8)
            {
                if (this.mDialog == null) {
                    this.mDialog = new SpotsDialog.Builder().setContext(this).setMessage(R.string.load).setCancelable(false).build();
                }

                this.mDialog.show();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mDialog.dismiss();
                        RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
                        rateMeDialog.show(getFragmentManager(), "plain-dialog");
                    }
                }, 1200L);
            }
        }
    }
            /**
             * Shows an interstitial only when the admob or fbads one has finished loading; the
             * appodeal branch does nothing, so callers show Appodeal ads themselves.
             */
            public void ShowInterstitial() {
        if (network.equals("admob")) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }else  if (network.equals("appodeal")) {

        }else  if (network.equals("fbads")) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }
    /**
     * Release the manager, drop the delayed tasks and close any dialogs still on screen, so that
     * no window outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadManager.release();
        handler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        dismissDialog();
    }

    /**
     * Checks isShowing first so a dialog that was already dismissed or never shown is left alone.
     */
    private void dismissProgressDialog()

    {

        if (this.progress != null && this.progress.isShowing()) {
            progress.dismiss();
        }
    }

    private void dismissDialog()

    {

        if (this.mDialog != null && this.mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        // Without storage permission the tap only re-requests it and returns, so no request is
        // built.
        if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            EasyPermissions.requestPermissions(this,
                    "Download need external permission", 1, PERMISSIONS);
            return;
        }
        ShowInterstitial();

        if (network.equals("appodeal")) {
            Appodeal.show(this, Appodeal.INTERSTITIAL);
        }

        // The button text becomes the loading label on every tap of the start button, before the
        // toggle below decides whether to start or cancel.
        if (v.getId() == R.id.download_btn_start) {
            if (network.equals("appodeal")) {
                Appodeal.show(this, Appodeal.INTERSTITIAL);
            }

            ShowInterstitial();
            findViewById(R.id.download_btn_start).setEnabled(true);
            button1.setText(getString(R.string.loading));

        }

        // -1 stands for no request yet; after the first tap this holds the id stored below, so a
        // second tap while running cancels it.
        int id = ids.get(INDEX_0, -1);
        if (downloadManager.isDownloading(id)) {

            downloadManager.cancel(id);
            // Cancelling puts the label back to the download text, so the next tap builds a fresh
            // request.
            button1.setText(getString(R.string.download));
        } else {

            // Up to three retries spaced three seconds apart, progress reported once per second,
            // and the file written into destPath.
            DownloadRequest request = new DownloadRequest.Builder().url(URL[INDEX_0]).downloadCallback(new Callback()).retryTime(3).destinationDirectory(destPath).retryInterval(3, TimeUnit.SECONDS).progressInterval(1, TimeUnit.SECONDS).priority(Priority.NORMAL).allowedNetworkTypes(1).build();
            id = downloadManager.add(request);
            // Stored under slot 0 so the next tap can find and cancel this request, and queryIndex
            // can match its callbacks.
            ids.put(INDEX_0, id);
        }

    }

    /**
     * Returns the slot whose stored id equals the given id; with no match it falls back to 0, the
     * same value as INDEX_0, so onProgress still updates the bar.
     */
    private int queryIndex(int id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i) == id) {
                return ids.keyAt(i);
            }
        }
        return 0;
    }

    /**
     * One instance per request; startTimestamp and startSize hold the previous progress sample so
     * each update measures speed over the latest interval only.
     */
    private class Callback implements DownloadCallback {

        private long startTimestamp = 0;

        private long startSize = 0L;

        @Override
        public void onStart(int downloadId, long totalBytes) {
            Log.d(TAG, "start download: " + downloadId);
            Log.d(TAG, "totalBytes: " + totalBytes);
            startTimestamp = System.currentTimeMillis();
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);
        }

        @Override
        public void onRetry(int downloadId) {
            Log.d(TAG, "retry downloadId: " + downloadId);
        }

        @Override
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            // Float math avoids integer truncation before the cast: 50,000 of 200,000 bytes gives
            // 25.
            int progress = (int)(100.0f * bytesWritten /totalBytes);
            // A full bar is shown as 0, since onSuccess hides the bar when the download completes.
            if (progress == 100) {
                progress = 0;
            }

            long now = System.currentTimeMillis();
            Log.d(TAG, "progress: " + progress);

            long current = bytesWritten - startSize;
            // Bytes since the last sample per millisecond, scaled to KB/s: 512,000 bytes over
            // 1,000 ms gives 512,000,000 / 1,001 = 511,488, divided by 1,024 = 499; the +1 keeps a
            // zero interval from dividing by zero.
            int speed = (int)(current * 1000L / (int)(now - startTimestamp + 1)) / 1024;
            // The current sample becomes the baseline for the next update.
            startSize = bytesWritten;
            startTimestamp = now;
            if (queryIndex(downloadId) == INDEX_0) {
                progressBar.setProgress(progress);
                textSpeed.setText(getString(R.string.loadkbps)+ speed + "kb/s");
            }
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            Log.d(TAG, "success: " + downloadId + " size: " + (new File(filePath)).length());
            textSpeed.setText(getString(R.string.finished));
            progressBar.setVisibility(View.INVISIBLE);
            findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);
            findViewById(R.id.download_btn_start).setEnabled(true);
            button1.setText(getString(R.string.run));
            // Replaces the activity as the button's listener, so from now on taps skip onClick's
            // download toggle and open the import flow.
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new SpotsDialog.Builder().setContext(Mods1.this).setMessage(R.string.instrun).setCancelable(false).build();
                    dialog.show();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dialog.dismiss();

                        }
                    }, 3000L);

                    try {
                        File mediaStorageDir = Environment.getExternalStorageDirectory();
                        // The same name as the end of URL, inside the folder destPath points to,
                        // so it refers to the file just downloaded.
                        File mediaFile = new File(mediaStorageDir, "/games/com.mojang/littlenmcpe.mcaddon");

                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // FileProvider turns the file into a content URI under this authority;
                            // with FLAG_GRANT_READ_URI_PERMISSION the receiving app can read it
                            // without storage permission of its own.
                            Uri uri = FileProvider.getUriForFile(Mods1.this, "com.mod.Little.Nightmares.minecraftpe.provider", mediaFile);
                            intent.setDataAndType(uri, "application/mcworld");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Restricts the intent to the game's package, so the chooser only
                            // offers that app; any failure here is caught and printed rather than
                            // crashing the tap.
                            intent.setPackage("com.mojang.minecraftpe");
                            startActivity(Intent.createChooser(intent, "Import"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            int Min = 0;
            int Max = 10;
            Random r = new Random();
            // Values 6 to 9 pass the check below, about four chances in ten of the refresh dialog
            // with rating prompt and interstitials.
            int value = r.nextInt(Max - Min) + Min;
            Log.d(getClass().getName(), "value = " + value);

            // Skipped after the first-run dialog has closed in this launch, so a new install does
            // not get a second round of dialogs right after its first download.
            if (Show != 1) {

                if (value > 5)
                {
                    if (mDialog == null) {
                        mDialog = new SpotsDialog.Builder().setContext(Mods1.this).setMessage(R.string.refr).setCancelable(false).build();
                    }

                    mDialog.show();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
                            rateMeDialog.show(getFragmentManager(), "plain-dialog");

                            ShowInterstitial();

                            if (network.equals("appodeal")) {
                                Appodeal.show(Mods1.this, Appodeal.INTERSTITIAL);
                            }

                            ShowInterstitial();

                            // Dismissed last, after the rating prompt and ad calls have been made,
                            // so the loading dialog covers the screen until then.
                            mDialog.dismiss();

                        }
                    }, 1200L);
                }
            }
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            // Only logged; the button keeps the loading label and its listener is unchanged, so
            // another tap goes back through onClick.
            Log.d(TAG, "fail: " + downloadId + " " + statusCode + " " + errMsg);
        }
    }
     /**
      * Returns true only on the first call for this activity's preferences, and stores the flag
      * during that call so every later call returns false.
      */
     private boolean isFirstTime()
    {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            // commit writes synchronously, so the flag is stored before the method returns.
            editor.commit();
        }
        return !ranBefore;
    }

    @Override
    public void onBackPressed() {
        // Goes to ModsActivity explicitly and finishes this one, so back never returns here
        // through the stack.
        Intent i = new Intent(this, ModsActivity.class);
        startActivity(i);
        finish();
    }
}
