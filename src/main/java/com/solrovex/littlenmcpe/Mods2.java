/*
 * Downloads one world file into a folder on external storage, shows its progress and speed, and
 * then turns the start button into a launcher that hands the file to another app through a content
 * URI. Around that flow it loads banner and interstitial ads from whichever of three networks the
 * splash screen chose, stored in static fields of `SplashActivity`. It also shows loading dialogs,
 * interstitials and a rating prompt on a schedule that depends on the first launch, a random draw
 * and the `Show` field. The download manager, the handler and the dialogs are shared by
 * `onCreate`, the click handler and the download callback, and are released in `onDestroy`.
 */
package com.solrovex.littlenmcpe;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Mods2 extends AppCompatActivity implements View.OnClickListener {
  /**
   * Storage write permission, requested when the screen opens and checked again before each
   * download starts.
   */
  private static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE};
  private DownloadManager downloadManager;
  /**
   * Maps a slot index to the id the download manager returned for that slot. Only slot `INDEX_0`
   * is written, and the click handler reads it to decide between cancelling and starting.
   */
  private SparseIntArray ids = new SparseIntArray();
  private static final String    TAG   = "HttpDownloadManager";
  /**
   * Single download source, addressed through `INDEX_0`.
   */
  private static final String[]  URL   = { "https://ia601403.us.archive.org/15/items/parkour-classic/ParkourClassic.mcworld"};
  private static final int INDEX_0 = 0;
  private static final int INDEX_1 = 1;
  private static final int INDEX_2 = 2;
  private static final int INDEX_3 = 3;
  private static final int INDEX_4 = 4;

  AdView fbAdView;
  private RoundCornerProgressBar progressBar;
  private TextView textSpeed;

  public static String network;
  public static String bannerID;
  public static String interstitialID;
  public static String idADMB;

  private Button button1;
  private NativeAdLayout nativeAdLayout;

  CardView nativecard;
  RelativeLayout relativeAdView;
  public String idAd,VersionUpdate;
  public String banner,inter,faNative;
  Dialog mDialog;
  ProgressDialog progress;
  Handler handler = new Handler();
  /**
   * Set to 1 when the first-launch progress dialog closes and to 2 on later launches. `onSuccess`
   * shows its refresh dialog only when it is not 1.
   */
  int Show;
  private LinearLayout adView;
  InterstitialAd interstitial;
  InterstitialAd mInterstitialAd;
  com.google.android.gms.ads.AdView mAdView;
  com.facebook.ads.InterstitialAd interstitialAd;
  String packName;
  /**
   * Target folder for the download. The run button rebuilds the same folder path by hand, so the
   * two paths must change together.
   */
  String destPath = Environment.getExternalStorageDirectory() +
          "/games/com.mojang/";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mods2);

    if (!isFinishing()) {
      if (progress != null) {
        progress.dismiss();
        if (network.equals("appodeal")) {
          Appodeal.show(this, Appodeal.INTERSTITIAL);
        }

      }
    }
    if (!isFinishing()) {
      if (mDialog != null) {
        mDialog.dismiss();
        if (network.equals("appodeal")) {
          Appodeal.show(this, Appodeal.NON_SKIPPABLE_VIDEO);
        }
        new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build().show(getFragmentManager(), "plain-dialog");
      }

    }

    // Ad settings come from the splash screen's static fields. `network` picks one of the three
    // branches below, and for any other value no ad objects are created and `ShowInterstitial`
    // does nothing.
    network=SplashActivity.network;
    banner=SplashActivity.bannerID;
    inter=SplashActivity.interstitialID;
    faNative= SplashActivity.faNative;
    idAd= SplashActivity.idADMB;
    if(network.equals("admob")){

      // The AdMob banner is built in code and placed into the `relative_adView` container, which
      // the Facebook branch also uses.
      relativeAdView = findViewById(R.id.relative_adView);
      mAdView=new com.google.android.gms.ads.AdView(getApplicationContext());
      mAdView.setAdSize(AdSize.LARGE_BANNER);
      mAdView.setAdUnitId(banner);
      relativeAdView.addView(mAdView);
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);

      mInterstitialAd = new InterstitialAd(this);
      mInterstitialAd.setAdUnitId(inter);
      AdRequest adRequest1 = new AdRequest.Builder().build();
      mInterstitialAd.loadAd(adRequest1);
      // When the first interstitial closes, a fresh one is requested so that a later
      // `ShowInterstitial` finds one loaded. The listener is then swapped for one that only logs,
      // so later closings request nothing more.
      mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          AdRequest interstitialRequest = new AdRequest.Builder().build();
          mInterstitialAd.loadAd(interstitialRequest);
          mInterstitialAd.setAdListener(new AdListener(){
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
    }

    else if (network.equals("appodeal")){
      // Initialises Appodeal for interstitial, non-skippable video and banner, then shows the
      // banner inside `appodealBannerView`.
      Appodeal.initialize(this, inter, Appodeal.INTERSTITIAL | Appodeal.NON_SKIPPABLE_VIDEO | Appodeal.BANNER, true);
      Appodeal.isLoaded(Appodeal.INTERSTITIAL);
      Appodeal.show(this, Appodeal.INTERSTITIAL);
      Appodeal.setBannerViewId(R.id.appodealBannerView);
      Appodeal.show(this, Appodeal.BANNER_VIEW);
    }

    else if (network.equals("fbads")){
      // Facebook banner, 90 dp high, placed in the same container the AdMob branch uses.
      fbAdView = new AdView(this, banner, com.facebook.ads.AdSize.BANNER_HEIGHT_90);

      RelativeLayout adContainer = findViewById(R.id.relative_adView);

      adContainer.addView(fbAdView);

      fbAdView.loadAd();

      interstitialAd = new com.facebook.ads.InterstitialAd(this, inter);

      interstitialAd.loadAd();
      // This listener shows the interstitial as soon as it loads, so on this network it appears
      // without waiting for a `ShowInterstitial` call.
      com.facebook.ads.InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
          // Interstitial displayed callback
          Log.e(TAG, "Interstitial ad onInterstitialDisplayed.");
        }

        @Override
        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
          // Interstitial dismissed callback
          Log.e(TAG, "Interstitial ad onInterstitialDismissed.");
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, AdError adError) {
          // Ad error callback
          Log.e(TAG, "Interstitial ad onError.");
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
          // Interstitial ad is loaded and ready to be displayed
          interstitialAd.show();
          Log.e(TAG, "Interstitial ad show.");
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
          Log.e(TAG, "Interstitial ad displayed.");
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
          // Ad impression logged callback
          Log.e(TAG, "Interstitial ad displayed.");
        }
      };
      interstitialAd.setAdListener(interstitialAdListener);
    }
    // Asks for storage access up front; `onClick` checks again and stops if access is still
    // missing.
    EasyPermissions.requestPermissions(this, "Download need external permission", 1, PERMISSIONS);
    button1 = findViewById(R.id.download_btn_start);
    findViewById(R.id.download_btn_start).setOnClickListener(this);
    progressBar = findViewById(R.id.download_progress);
    textSpeed = findViewById(R.id.download_tv_speed0);

    OkHttpClient client = new OkHttpClient.Builder().build();

    // OkHttp-backed manager with three worker threads whose log lines go to logcat. It is released
    // in `onDestroy`.
    downloadManager = new DownloadManager.Builder().context(this)
           .downloader(OkHttpDownloader.create(client))
            .threadPoolSize(3)
            .logger(new Logger() {
              @Override
              public void log(String message) {
                Log.d("TAG",message);
              }
            })
            .build();


    // `isFirstTime` also records the flag, so only the first launch on the device ever takes this
    // branch.
    if (isFirstTime()) {
      if(progress==null) {
        // A non-cancellable dialog stays up until the runnable below cancels it 2000 ms later and
        // sets `Show` to 1.
        progress = new ProgressDialog(this);
        progress.setTitle(R.string.load);
        progress.setCancelable(false);
        progress.setMessage(getText(R.string.wait));
      }
      progress.show();
      ShowInterstitial();
      if (network.equals("appodeal")) {
        Appodeal.show(this, Appodeal.INTERSTITIAL);
      }

      Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
          new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
          Show=1;
          progress.cancel();
        }
      };

      handler.postDelayed(progressRunnable, 2000);

    }
    else {
      Show=2;
      Random r = new Random();
      // `value` is 0 to 9, so `value > 8` holds only for 9: one launch in ten shows the spots
      // dialog. After 1200 ms that dialog gives way to an interstitial and the rating dialog.
      int value = r.nextInt(10);
      Log.d(getClass().getName(), "value = " +value);

      if(value>8) {
        if (mDialog == null){
          mDialog = new SpotsDialog.Builder()
                  .setContext(this)
                  .setMessage(R.string.load)
                  .setCancelable(false)
                  .build();
        }
        mDialog.show();
      final int MILLISECONDS = 1200;
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          ShowInterstitial();

          if (network.equals("appodeal")) {
            Appodeal.show(Mods2.this, Appodeal.INTERSTITIAL);
          }
          ShowInterstitial();
          mDialog.dismiss();
          new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build().show(getFragmentManager(), "plain-dialog");
        }
      }, MILLISECONDS);
      }
    }
  }

  /**
   * Shows the interstitial of the active network only if it has finished loading, and otherwise
   * returns silently. For Appodeal it does nothing, and each caller calls `Appodeal.show` itself.
   */
  public void ShowInterstitial(){
    if (network.equals("admob")) {
      if (mInterstitialAd.isLoaded()) {
        mInterstitialAd.show();
      }
    }

    else if (network.equals("appodeal")){

    }

    else if (network.equals("fbads")) {
      if(interstitialAd.isAdLoaded()) {
        interstitialAd.show();
      }
    }

  }

  @Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

  @Override
  protected void onDestroy() {
    // Frees the download manager's threads and drops the delayed tasks when the activity ends.
    // Both dialogs are then closed if they are still showing, so no window stays attached to a
    // destroyed activity.
    super.onDestroy();
    // Frees the download manager's threads and drops the delayed tasks when the activity ends.
    // Both dialogs are then closed if they are still showing, so no window is left attached to a
    // destroyed activity.
    downloadManager.release();
    handler.removeCallbacksAndMessages(null);
    dismissProgressDialog();
    dismissDialog();
  }

  /**
   * Guards against a dialog that was never created or is already closed; used from `onDestroy`.
   */
  private void dismissProgressDialog() {
    if (progress != null && progress.isShowing()){
      progress.dismiss();
    }
  }
  private void dismissDialog() {
    if (mDialog != null && mDialog.isShowing()){
      mDialog.dismiss();
    }
  }

@Override
  public void onClick(View v) {
  // Without permission the click only triggers a new request and returns, so neither an ad nor a
  // download starts.
  if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
    // Do not have permissions, request them now
    EasyPermissions.requestPermissions(this, "Download need external permission",
            1, PERMISSIONS);
    return;
  }
  ShowInterstitial();
  if (network.equals("appodeal")) {
    Appodeal.show(this, Appodeal.INTERSTITIAL);
  }
  if(v.getId() == R.id.download_btn_start){
    findViewById(R.id.download_btn_start).setEnabled(true);
     button1.setText(getString(R.string.loading));
  }
    // `-1` is the default when slot 0 holds no id yet. The button toggles: a running download is
    // cancelled and its label reset, otherwise a new request starts and its id is stored in slot
    // 0.
    int id0 = ids.get(INDEX_0, -1);
    if(downloadManager.isDownloading(id0)){
      downloadManager.cancel(id0);
      button1.setText(getString(R.string.download));
    }else{
      // Each request retries up to 3 times, 3 seconds apart, and reports progress once per second
      // into the `Callback` below.
      DownloadRequest downloadRequest0 = new DownloadRequest.Builder().url(URL[INDEX_0])
              .downloadCallback(new Callback())
              .retryTime(3)
              .destinationDirectory(destPath)
              .retryInterval(3, TimeUnit.SECONDS)
              .progressInterval(1, TimeUnit.SECONDS)
              .priority(Priority.NORMAL)
              .allowedNetworkTypes(1)
              .build();
      id0 = downloadManager.add(downloadRequest0);
      ids.put(INDEX_0, id0);
    }
  }

    /**
     * Keeps the byte count and time of the previous report so that each progress call can compute
     * the speed since that report.
     */
    private class Callback implements DownloadCallback {
      private long startTimestamp = 0L;
      private long startSize      = 0L;
      @Override public void onStart(int downloadId, long totalBytes) {
        // Download start
        Log.d(TAG, "start download: " + downloadId);
        Log.d(TAG, "totalBytes: " + totalBytes);
        startTimestamp = System.currentTimeMillis();
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);
      }
      @Override public void onRetry(int downloadId) {
        // Download retry
        Log.d(TAG, "retry downloadId: " + downloadId);
      }
      @Override public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
        // Percent of bytes written, for example 512000 of 2048000 bytes gives 25.
        int progress = (int) (bytesWritten * 100.0F / totalBytes);
        if (progress==100){
          progress = 0;
        }
        long currentTimestamp = System.currentTimeMillis();
        // Download progress
        Log.d(TAG, "progress: " + progress);
        // Bytes per second since the last report; the +1 keeps the divisor above zero when two
        // reports fall in the same millisecond. For example, 204800 bytes over 999 ms gives a
        // divisor of 1000, 204800 bytes per second, and 200 after dividing by 1024.
        int speed = (int) ((bytesWritten - startSize) * 1000 / ((int)(currentTimestamp - startTimestamp + 1)));
        speed /= 1024;
        // The next report measures from this byte count and time.
        startSize = bytesWritten;
        startTimestamp = currentTimestamp;
        // Only slot 0 drives the bar and the speed text.
        if(queryIndex(downloadId) == INDEX_0){
          progressBar.setProgress(progress);
          textSpeed.setText(getString(R.string.loadkbps) + speed + "kb/s");
        }
      }
      @Override public void onSuccess(int downloadId, String filePath) {
        // Download success
        Log.d(TAG, "success: " + downloadId + " size: " + (new File(filePath)).length());
        textSpeed.setText(getString(R.string.finished));
        progressBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);
        findViewById(R.id.download_btn_start).setEnabled(true);
        button1.setText(getString(R.string.run));
        // Replacing the listener means every later tap opens the downloaded file instead of
        // toggling the download.
        button1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Dialog shown for 3 seconds while the chooser opens; the handler's pending tasks are
            // cleared in `onDestroy`.
            final Dialog dialog = new SpotsDialog.Builder()
                    .setContext(Mods2.this)
                    .setMessage(R.string.instrun)
                    .setCancelable(false)
                    .build();
            dialog.show();
            final int MILLISECONDS = 3000;
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                dialog.dismiss();
              }
            }, MILLISECONDS);

            try {
                  File sdCard = Environment.getExternalStorageDirectory();
                  // This path must match `destPath` plus the name the download was saved under.
                  File mapFile = new File(sdCard, "/games/com.mojang/ParkourClassic.mcworld");
                  Intent intent = new Intent(Intent.ACTION_VIEW);
                // `getUriForFile` needs a provider with this authority declared in the manifest
                // and configured to cover the path, and throws otherwise. The read-grant flag lets
                // the receiving app open the URI, and `setPackage` limits the intent to one app.
                // Any exception is printed, and the tap then has no further effect.
                Uri uri = FileProvider.getUriForFile(Mods2.this,
                        "com.mod.Little.Nightmares.minecraftpe.provider", mapFile);
                intent.setDataAndType(uri, "application/mcworld");
                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  intent.setPackage("com.mojang.minecraftpe");
                  startActivity(Intent.createChooser(intent, "Import"));
            } catch (Exception e) {
                  e.printStackTrace();
            }
          }
        });
        Random r = new Random();
        // `value > 5` holds for 6 to 9, four times in ten, and is only checked when `Show` is not
        // 1, so the first-launch session never shows this dialog.
        int value = r.nextInt(10);
        Log.d(getClass().getName(), "value = " +value);
        if (Show != 1) {
          if (value > 5) {
            if (mDialog == null){
              mDialog = new SpotsDialog.Builder()
                      .setContext(Mods2.this)
                      .setMessage(R.string.refr)
                      .setCancelable(false)
                      .build();
            }
              mDialog.show();
              final int MILLISECONDS = 1200;
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build().show(getFragmentManager(), "plain-dialog");
                  if (network.equals("appodeal")) {
                    Appodeal.show(Mods2.this, Appodeal.INTERSTITIAL);
                  }
                  ShowInterstitial();
                  mDialog.dismiss();
                }
              }, MILLISECONDS);
            }
        }
      }
      /**
       * A failed download is only logged, and the button keeps the label set when it was clicked.
       */
      @Override public void onFailure(int downloadId, int statusCode, String errMsg) {
        // Download fail
        Log.d(TAG, "fail: " + downloadId + " " + statusCode + " " + errMsg);
      }
    }

  /**
   * Reverse lookup from download id to slot. An unknown id returns 0, which equals `INDEX_0`, so
   * progress for such an id also reaches the bar.
   */
  private int queryIndex(int downloadId){
    for(int i = 0; i < ids.size(); i++){
      if(ids.valueAt(i) == downloadId){
        return ids.keyAt(i);
      }
    }
    return 0;
  }

	/**
	 * `getPreferences` uses a preferences file private to this activity. `commit` writes the flag
	 * synchronously before the result is returned, so a second call always returns false.
	 */
	private boolean isFirstTime()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		boolean ranBefore = preferences.getBoolean("RanBefore", false);
		if (!ranBefore) {
			// first time
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("RanBefore", true);
			editor.commit();
		}
		return !ranBefore;
	}
  @Override
  public void onBackPressed()
  {
    // Back opens `ModsActivity` and finishes this one, instead of returning to whatever screen
    // came before.
    startActivity(new Intent(this, ModsActivity.class));
    finish();
  }
}
