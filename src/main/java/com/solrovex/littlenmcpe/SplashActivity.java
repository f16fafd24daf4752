package com.solrovex.littlenmcpe;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: it reads the ad settings shipped with the app (string resources) into the
 * static fields that the other screens read, then hands on to MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

	public static String network;
	public static String bannerID;
	public static String interstitialID;
	public static String faNative;
	public static String idADMB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		network = getString(R.string.network);
		bannerID = getString(R.string.banner_id);
		interstitialID = getString(R.string.interstitial_id);
		faNative = getString(R.string.fa_native);
		idADMB = getString(R.string.id_admob);

		Intent i = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}
}
