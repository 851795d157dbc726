package com.bravedex.birdsbeep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravedex.birdsbeep.util.Common;

/**
 * The first screen of a first run: the app's name and a button that leads to the sign-up by
 * phone number.
 */
public class WelcomeActivity extends Common {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, SignUp0Activity.class));
				// finish() drops this screen, so Back from the sign-up does not return to it.
				finish();
			}
		});
	}
}
