package com.lanmemex.quizclub;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the help layout; no logic beyond the layout and its options menu.
 */
public class SettingsHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_help);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_help, menu);
		return true;
	}

}
