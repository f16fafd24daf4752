/*
 * Shows a menu of three entries; each one starts Mods1, Mods2 or Mods3 and finishes this screen.
 * The ad network and unit ids come from SplashActivity's static fields. For admob and fbads a
 * banner is added to relative_adView and an interstitial is preloaded, while for appodeal the SDK
 * is initialised and shown directly. ShowInterstitial runs after each navigation and only shows an
 * ad that has finished loading.
 */
package com.solrovex.littlenmcpe;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class ModsActivity extends AppCompatActivity {

	public static String network;
	public String banner;
	public String inter;
	public String faNative;
	public String idAd;
	com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	InterstitialAd interstitialAd;


	AdView fbAdView;
	com.google.android.gms.ads.AdView mAdView;
	RelativeLayout relativeAdView;
	View view1;
	View view2;
	View view3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mods);

		// SplashActivity must set these statics before this screen is created. Any network value
		// other than the three handled below leaves the screen without ads.
		network = SplashActivity.network;
		banner = SplashActivity.bannerID;
		inter = SplashActivity.interstitialID;
		faNative = SplashActivity.faNative;
		idAd = SplashActivity.idADMB;


		if (network.equals("admob")) {

			relativeAdView = findViewById(R.id.relative_adView);

			mAdView = new com.google.android.gms.ads.AdView(getApplicationContext());
			// SMART_BANNER lets the ad SDK size the banner to the screen width.
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId(banner);

			relativeAdView.addView(mAdView);

			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
			mInterstitialAd.setAdUnitId(inter);
			mInterstitialAd.loadAd(new AdRequest.Builder().build());

			// Only the first close reloads: the listener installed on that close only logs, so an
			// ad closed later is not replaced.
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

		} else if (network.equals("appodeal")) {

			Appodeal.initialize(this, inter, Appodeal.INTERSTITIAL | Appodeal.NON_SKIPPABLE_VIDEO | Appodeal.BANNER, true);
			Appodeal.isLoaded(Appodeal.INTERSTITIAL);

			Appodeal.show(this, Appodeal.INTERSTITIAL);
			Appodeal.setBannerViewId(R.id.appodealBannerView);
			Appodeal.show(this, Appodeal.BANNER_VIEW);


		} else if (network.equals("fbads")) {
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

				}

				// Each dismissal starts a new load, and onAdLoaded shows every loaded ad at once.
				// So while this listener is attached, another fbads interstitial appears each time
				// the next one finishes loading.
				@Override
				public void onInterstitialDismissed(Ad ad) {
					// Interstitial dismissed callback
					interstitialAd.loadAd();
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					// Ad error callback

				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Interstitial ad is loaded and ready to be displayed

					interstitialAd.show();

				}

				@Override
				public void onAdClicked(Ad ad) {
					// Ad clicked callback

				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// Ad impression logged callback

				}
			};
			// create the interstitial ad instance with Placement ID

			interstitialAd = new com.facebook.ads.InterstitialAd(this, inter);
			interstitialAd.setAdListener(interstitialAdListener);

			interstitialAd.loadAd();
		}


		view1 = findViewById(R.id.view1);
		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Starts the chosen screen before this one finishes. The interstitial is then
				// offered from the ad objects of this finishing activity.
				Intent myIntent = new Intent(ModsActivity.this, Mods1.class);
				ModsActivity.this.startActivity(myIntent);
				finish();
				ShowInterstitial();
			}
		});

		view2 = findViewById(R.id.view2);
		view2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent myIntent = new Intent(ModsActivity.this, Mods2.class);
				ModsActivity.this.startActivity(myIntent);
				finish();
				ShowInterstitial();
			}
		});

		view3 = findViewById(R.id.view3);
		view3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent myIntent = new Intent(ModsActivity.this, Mods3.class);
				ModsActivity.this.startActivity(myIntent);
				finish();
				ShowInterstitial();

			}
		});
	}

	/**
	 * Shows the loaded interstitial for admob or fbads and does nothing when nothing has loaded.
	 * For appodeal it does nothing at all.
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
	public void onBackPressed() {
		// Back starts MainActivity and finishes this screen.
		Intent i = new Intent(ModsActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}
}
