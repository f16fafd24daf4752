/*
 * Inflates activity_main and, when mods_btn is tapped, starts ModsActivity and then finishes this
 * screen.
 */
package com.solrovex.littlenmcpe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: its one button opens the mods list.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.mods_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent myIntent = new Intent(MainActivity.this, ModsActivity.class);
				MainActivity.this.startActivity(myIntent);
				// Finishing takes home off the back stack, so ScreensTest expects this screen to
				// be finishing after the tap.
				finish();
			}
		});
	}
}
