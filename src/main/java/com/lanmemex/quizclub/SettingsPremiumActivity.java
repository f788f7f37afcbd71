package com.lanmemex.quizclub;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the premium layout; no logic beyond the layout and its options menu.
 */
public class SettingsPremiumActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_premium);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_premium, menu);
		return true;
	}

}
