/*
 * Runs the download screen for a single pack file. It reads the ad network choice and ad unit ids
 * that SplashActivity left in static fields, then sets up a banner and an interstitial for admob,
 * appodeal or fbads. On the first launch it also shows a loading dialog before an interstitial.
 * The start button goes through onClick, which checks storage permission and then either cancels
 * the running download or queues a new one with the shared DownloadManager. The inner Callback
 * receives progress and completion, updates the bar and speed text, and on success turns the same
 * button into a launcher that hands the file to another app through FileProvider.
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
import com.facebook.ads.Ad;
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

public class Mods3 extends AppCompatActivity implements View.OnClickListener{
	 InterstitialAd interstitial;
	CardView nativecard;
	/**
	 * Log tag shared by the download callbacks and the fbads interstitial listener.
	 */
	private  static final String TAG = "HttpDownloadManager";
	private static final int INDEX_0 = 0;
	private static final int INDEX_1 = 1;
	private static final int INDEX_2 = 2;
	private static final int INDEX_3 = 3;
	private static final int INDEX_4 = 4;

	/**
	 * Holds the one download source; INDEX_0 selects this entry and is also the key under which
	 * its download id is kept in ids.
	 */
	private static final String[] URL = {
			"https://ia601507.us.archive.org/0/items/seusultra_202106/seusultra.mcpack"
	};

	private static final String[] PERMISSIONS = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};



	/**
	 * Maps a slot index to the id the DownloadManager returned for it. A later click uses it to
	 * find and cancel the running transfer, and queryIndex uses it to map callback ids back to a
	 * slot.
	 */
	private SparseIntArray ids = new SparseIntArray();
	private RoundCornerProgressBar progressBar;
	private TextView textSpeed;
	/**
	 * Directory the download request writes into: the root of external storage plus a fixed
	 * subfolder. The run handler in onSuccess builds its file path under the same folder.
	 */
	String destPath=Environment.getExternalStorageDirectory() +  
	"/games/com.mojang/";
	private DownloadManager downloadManager;
	ProgressDialog progress;
	Handler handler = new Handler();
	public static String network;
	public static String bannerID;
	public static String  interstitialID ;
	public String banner;
	public String inter;
	public String faNative;
	public static String idADMB;

	RelativeLayout relativeAdView;

	AdView fbAdView;
	com.facebook.ads.InterstitialAd interstitialAd;
	com.google.android.gms.ads.AdView mAdView;
	public String idAd;
	private LinearLayout adView;
	InterstitialAd mInterstitialAd;
Dialog mDialog;

	private NativeAdLayout nativeAdLayout;

	String VersionUpdate,packName;


	/**
	 * Stays 0 until it is set. The first-launch runnable sets it to 1, and every later launch sets
	 * it to 2 in onCreate. onSuccess only offers its extra ad dialog when the value is not 1.
	 */
	int Show;


	@Override protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.mods3);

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
					Appodeal.show(this, Appodeal.REWARDED_VIDEO);
				}

				RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
				rateMeDialog.show(getFragmentManager(), "plain-dialog");
			}
		}


		// Ad settings are copied from SplashActivity's static fields, so that activity must fill
		// them before this one starts. network chooses which of the branches below runs, and any
		// other value leaves the screen without ads.
		network = SplashActivity.network;
		banner = SplashActivity.bannerID;
		inter = SplashActivity.interstitialID;
		faNative = SplashActivity.faNative;
		idAd = SplashActivity.idADMB;


		if(network.equals("admob")){


			relativeAdView = findViewById(R.id.relative_adView);

			mAdView = new com.google.android.gms.ads.AdView(getApplicationContext());
			mAdView.setAdSize(AdSize.LARGE_BANNER);
			mAdView.setAdUnitId(banner);

			relativeAdView.addView(mAdView);

			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(inter);
			mInterstitialAd.loadAd(new AdRequest.Builder().build());

			// Only the first close reloads the interstitial: the listener installed on that close
			// only logs, so later closes load nothing new.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {

					mInterstitialAd.loadAd(new AdRequest.Builder().build());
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
						public void onAdLeftApplication() {

						}

						@Override
						public void onAdClicked() {
							// Code to be executed when the user clicks on an ad.
						}

						@Override
						public void onAdClosed() {

						}

					});
				}
			});

		}
		else if(network.equals("appodeal")){

			// Initialises Appodeal and asks it to show an ad straight away. Later ad points also
			// call Appodeal.show directly, because ShowInterstitial has no Appodeal branch.
			Appodeal.initialize(this, inter, Appodeal.INTERSTITIAL | Appodeal.NON_SKIPPABLE_VIDEO | Appodeal.BANNER, true);
			Appodeal.isLoaded(Appodeal.INTERSTITIAL);

			Appodeal.show(this, Appodeal.INTERSTITIAL);
			Appodeal.setBannerViewId(R.id.appodealBannerView);
			Appodeal.show(this, Appodeal.BANNER_VIEW);


		} else if(network.equals("fbads")){
			fbAdView = new AdView(this, banner, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
			RelativeLayout adContainer = findViewById(R.id.relative_adView);

		// Add the ad view to your activity layout
			adContainer.addView(fbAdView);

		// Request an ad
			fbAdView.loadAd();


			InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
					// Interstitial ad displayed callback
					Log.e(TAG, "Interstitial ad onInterstitialDisplayed.");
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					// Interstitial dismissed callback
					Log.e(TAG, "Interstitial ad onInterstitialDismissed.");
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					// Ad error callback
					Log.e(TAG, "Interstitial ad onError.");
				}

				// The fbads interstitial is shown as soon as it finishes loading, without waiting
				// for any user action.
				@Override
				public void onAdLoaded(Ad ad) {
					// Interstitial ad is loaded and ready to be displayed
					interstitialAd.show();
					Log.e(TAG, "Interstitial ad show.");
				}

				@Override
				public void onAdClicked(Ad ad) {
					// Ad clicked callback
					Log.e(TAG, "Interstitial ad displayed.");
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// Ad impression logged callback
					Log.e(TAG, "Interstitial ad displayed.");
				}
			};
			// create the interstitial ad instance with Placement ID
			interstitialAd = new com.facebook.ads.InterstitialAd(this, inter);
			interstitialAd.setAdListener(interstitialAdListener);

			interstitialAd.loadAd();}



		// Asks for storage write permission on entry, with request code 1. onClick checks again,
		// so no download is queued without the permission.
		EasyPermissions.requestPermissions(this, "Download need external permission", 1, PERMISSIONS);
		button1 = findViewById(R.id.download_btn_start);
		findViewById(R.id.download_btn_start).setOnClickListener(this);
		progressBar = findViewById(R.id.download_progress);
		textSpeed = findViewById(R.id.download_tv_speed0);
		OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

		// One manager serves every request from this screen. It downloads over OkHttp with three
		// worker threads and passes its log messages to Log.d; onDestroy releases it.
		downloadManager = new DownloadManager.Builder().context(this)
													   .downloader(OkHttpDownloader.create(okHttpClient))
													   .threadPoolSize(3)
													   .logger(new Logger() {
														   @Override
														   public void log(String message) {
															   Log.d("TAG", message);
														   }
													   })
													   .build();


		// isFirstTime also records the launch, so this branch runs only the first time the
		// activity is created while its preferences persist. Later launches take the random branch
		// below.
		if (isFirstTime()) {
			if (progress == null) {
				progress = new ProgressDialog(this);
				progress.setTitle(R.string.load);
				progress.setCancelable(false);
				progress.setMessage(getText(R.string.wait));

			}

			progress.show();
			Runnable progressRunnable = new Runnable() {

				@Override
				public void run() {

					ShowInterstitial();

					if (network.equals("appodeal")) {
						Appodeal.show(Mods3.this, Appodeal.INTERSTITIAL);
					}

					RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
					Show=1;

					progress.cancel();
				}
			};
			// After 2000 ms the runnable cancels the loading dialog and offers an interstitial. If
			// onDestroy clears the handler before then, the runnable is dropped.
			handler.postDelayed(progressRunnable, 2000);

		} else {

			Show=2;
			Random ra =new Random();

			// nextInt(10) yields 0 to 9, so value > 8 holds only for 9. That means about one later
			// launch in ten shows the loading dialog, followed after 1200 ms by an interstitial
			// and a rating prompt.
			int value = ra.nextInt(10);
			Log.d(this.getClass().getName(), "value = " + value);

			if (value > 8) {

				if (mDialog == null) {

					SpotsDialog.Builder builder = new SpotsDialog.Builder();
					builder.setContext(this);
					builder.setMessage(R.string.load);
					builder.setCancelable(false);

					mDialog = builder.build();
				}

				mDialog.show();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						ShowInterstitial();

						if (network.equals("appodeal")) {
							Appodeal.show(Mods3.this, Appodeal.INTERSTITIAL);
						}

						mDialog.dismiss();

						RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(),getString(R.string.app_name)).build();
						rateMeDialog.show(getFragmentManager(), "plain-dialog");

					}
				}, 1200);
			}
		}
	}

	/**
	 * Shows the chosen network's interstitial only if it has finished loading. For appodeal it
	 * does nothing, so the callers in this class follow it with Appodeal.show.
	 */
	public void ShowInterstitial() {

		if (network.equals("admob")) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		} else if (network.equals("appodeal")) {

		} else {
			if (network.equals("fbads")) {
				if (interstitialAd.isAdLoaded()) {
					interstitialAd.show();
				}
			}
		}
	}
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * The download manager is released first and the delayed tasks dropped; open dialogs are then
	 * dismissed so they do not outlive the window.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		downloadManager.release();
		handler.removeCallbacksAndMessages(null);

		dismissProgressDialog();
		dismissDialog();

	}
	private void dismissProgressDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}


	@Override
	public void onClick(View view) {

		// Without permission the click only requests it again and returns, so the user has to
		// click again after granting it.
		if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
			EasyPermissions.requestPermissions(this,"Download need external permission", 1, PERMISSIONS);
			return;
		}

		ShowInterstitial();

		if (network.equals("appodeal")) {
			Appodeal.show(this, Appodeal.INTERSTITIAL);
		}


		// Only the start button carries this listener. After a successful download onSuccess
		// replaces that button's listener, so this method no longer runs for it.
		if(view.getId() == R.id.download_btn_start){
			if (network.equals("appodeal")) {
				Appodeal.show(this, Appodeal.INTERSTITIAL);

			}
				findViewById(R.id.download_btn_start).setEnabled(true);
			    button1.setText(getString(R.string.loading));

		}
		// The lookup yields -1 when nothing has been queued yet. A download that is still running
		// is cancelled, so the button toggles between start and cancel. Otherwise a new request
		// for URL[INDEX_0] is queued into destPath, with 3 retries 3 seconds apart and a progress
		// report once a second, and its id is stored under INDEX_0.
		int downloadId = ids.get(INDEX_0, -1);
		if (downloadManager.isDownloading(downloadId)) {
			// cancel downloading the file if the file is downloading
			downloadManager.cancel(downloadId);
			button1.setText(getString(R.string.download));
		} else {
			// target file is downloaded or interrupted due to exception
			DownloadRequest downloadRequest = new DownloadRequest.Builder().url(URL[INDEX_0])
																		   .downloadCallback(new Callback())
																		   .retryTime(3)
																		   .destinationDirectory(destPath)
																		   .retryInterval(3, TimeUnit.SECONDS)
																		   .progressInterval(1, TimeUnit.SECONDS)
																		   .priority(Priority.NORMAL)
																		   .allowedNetworkTypes(1)
																		   .build();
			// add download request to download queue 
			downloadId = downloadManager.add(downloadRequest);
			// store download ids for later management, eg. pause or resume, cancel 
			ids.put(INDEX_0, downloadId);
		}
	}

	/**
	 * Receives the events of each queued request. startTimestamp and startSize hold the time and
	 * byte count of the previous report, so onProgress can measure speed over the last interval
	 * only.
	 */
	private class Callback implements DownloadCallback {

		private long startTimestamp = 0;
		private long startSize = 0;

		/**
		 * The bar is shown while downloading, beside the speed text.
		 */
		@Override public void onStart(int downloadId, long totalBytes) {
			Log.d(TAG, "start download: " + downloadId);
			Log.d(TAG, "totalBytes: " + totalBytes);

			// Marks the start of the first speed interval for this request.
			startTimestamp = System.currentTimeMillis();
			progressBar.setVisibility(View.VISIBLE);
			findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);

		}

		@Override public void onRetry(final int downloadId) {
			Log.d(TAG, "retry downloadId: " + downloadId);
		}

		@Override
		public void onProgress(final int downloadId, final long bytesWritten, final long totalBytes) {
		// Gives the percentage of the file written; for example, 250000 of 1000000 bytes gives 25.
		// Because the division is done in float, a totalBytes of 0 gives infinity or NaN, which
		// the int cast turns into Integer.MAX_VALUE or 0.
		int progress = (int) (bytesWritten * 100.f / totalBytes);

			if(progress==100){

			progress = 0;

			}


			long current = System.currentTimeMillis();
			Log.d(TAG, "progress: " + progress);

			// The extra 1 ms keeps the divisor above zero when two reports fall in the same
			// millisecond. Example: 512000 new bytes over 999 ms gives a duration of 1000, then
			// 512000 * 1000 / 1000 = 512000 bytes per second, and / 1024 gives 500 kb/s.
			int duration = (int) (current - startTimestamp + 1);
			int speed = (int) ((bytesWritten - startSize) * 1000 / duration) / 1024;
	// Both baselines move to this report, so the next speed covers only the interval that follows.
	startSize = bytesWritten;
			startTimestamp = current;
			// Only the slot-0 download drives the bar and the speed text. queryIndex also returns
			// 0 for an id it cannot find.
			int index = queryIndex(downloadId);
			if (index == INDEX_0) {
				progressBar.setProgress(progress);
				textSpeed.setText(getString(R.string.loadkbps) + speed + "kb/s");

			}
		}

		/**
		 * Runs once the file is written. It shows the finished text, hides the bar, relabels the
		 * button and swaps the button's click listener for one that opens the file.
		 */
		@Override public void onSuccess(final int downloadId, final String filePath) {
			Log.d(TAG, "success: " + downloadId + " size: " + new File(filePath).length());
			textSpeed.setText(getString(R.string.finished));
			progressBar.setVisibility(View.INVISIBLE);
			findViewById(R.id.download_btn_start).setVisibility(View.VISIBLE);
			findViewById(R.id.download_btn_start).setEnabled(true);
			button1.setText(getString(R.string.run));
			
				// This listener replaces onClick for the same button, so later clicks open the
				// pack instead of restarting or cancelling the download.
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Dialog dialog;
						SpotsDialog.Builder builder = new SpotsDialog.Builder();
						builder.setContext(Mods3.this); //activity
						builder.setMessage(R.string.instrun);
						builder.setCancelable(false);
						dialog = builder.build();
						dialog.show();
						// The handler dismisses the spinner after 3000 ms, whether or not the
						// launch below succeeds.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						}, 3000);
						try {

							// Builds the file path again from the external storage root, naming
							// the file expected inside destPath.
							File sdcard = Environment.getExternalStorageDirectory();
							File packFile = new File(sdcard, "/games/com.mojang/seusultra.mcpack");

							{
								// FileProvider turns the file into a content URI under the given
								// authority, and FLAG_GRANT_READ_URI_PERMISSION lets the receiving
								// app read it. The intent is limited to one package and wrapped in
								// a chooser titled Import.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = FileProvider.getUriForFile(Mods3.this, "com.mod.Little.Nightmares.minecraftpe.provider", packFile);
								intent.setDataAndType(uri, "application/mcworld");
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.setPackage("com.mojang.minecraftpe");
								startActivity(Intent.createChooser(intent, "Import"));

							}

						} catch (Exception e) {
							// Any exception from building the URI or starting the activity is only
							// printed, so a failed launch leaves the screen unchanged.
							e.printStackTrace();
						}
					}
				});



			Random ra =new Random();
			int value = ra.nextInt(10);
			Log.d(this.getClass().getName(), "value = " + value);
			// Skips the extra dialog when the first-launch ad path set Show to 1. Otherwise values
			// 6 to 9, four cases in ten, show a dialog for 1200 ms, followed by an interstitial
			// and a rating prompt.
			if (Show!=1) {
				if (value > 5) {
					if (mDialog == null) {
						SpotsDialog.Builder builder = new SpotsDialog.Builder();
						builder.setContext(Mods3.this); //activity
						builder.setMessage(R.string.refr);
						builder.setCancelable(false);
						mDialog = builder.build();
					}
					mDialog.show();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (network.equals("appodeal")) {
								Appodeal.show(Mods3.this, Appodeal.INTERSTITIAL);
							}
							ShowInterstitial();

							RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name)).build();
							rateMeDialog.show(getFragmentManager(), "plain-dialog");
							mDialog.dismiss();
						}
					}, 1200);



				}
			}
		}

		@Override
		public void onFailure(final int downloadId, final int statusCode, final String errMsg) {
			Log.d(TAG, "fail: " + downloadId + " " + statusCode + " " + errMsg);
		}
	}

	/**
	 * Reverse lookup over ids: returns the key whose stored value equals downloadId, checking
	 * entries in key order. It returns 0 when nothing matches, which is the same value as INDEX_0.
	 */
	private int queryIndex(int downloadId) {
		for (int i = 0; i < ids.size(); i++) {
			if (ids.valueAt(i) == downloadId) {
				return ids.keyAt(i);
			}
		}
		return 0;
	}


	/**
	 * Returns true only on the first call for this activity's private preferences. The flag is
	 * saved with commit, which writes synchronously before the method returns, so every later call
	 * returns false.
	 */
	private boolean isFirstTime() {
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		boolean ranBefore = preferences.getBoolean("RanBefore", false);
		if (!ranBefore) {

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("RanBefore", true);
			editor.commit();
		}
		return !ranBefore;
	}

	/**
	 * The start button. onSuccess replaces its click listener, so the one view serves first for
	 * start and cancel, then for opening the file.
	 */
	private Button button1;

	@Override
	public void onBackPressed() {
		// Back always starts ModsActivity and finishes this screen.
		Intent i = new Intent(Mods3.this, ModsActivity.class);
		startActivity(i);
		finish();

	}
}
