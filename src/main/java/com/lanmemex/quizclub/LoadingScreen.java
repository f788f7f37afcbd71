package com.lanmemex.quizclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;

/**
 * Launcher: registers for push messages, loads the server's settings, then logs in with the saved
 * account and opens OverviewScreen, else opens LoginActivity.
 */
public class LoadingScreen extends Activity implements GameDataCallback {
	private static final String SENDER_ID = "lanmemex-quizclub";

	private String saved = "";
	private boolean loggingIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_screen);

		saved = new GameData(this, OverviewScreen.class).GetUserData();

		// Registering blocks, so it runs off the main thread; the id is there before the login sends it.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				try {
					((QuizApp) getApplication())._pushID = GoogleCloudMessaging.getInstance(LoadingScreen.this).register(SENDER_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						GameData gData = new GameData(LoadingScreen.this, OverviewScreen.class);
						gData.SetCallback(LoadingScreen.this);
						gData.LoadGameData(false, "settings");
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.loading_screen, menu);
		return true;
	}

	/**
	 * First the settings, then the login with the saved account. Without an account, or when a
	 * load fails, the login screen opens. A login that worked has opened OverviewScreen already.
	 */
	public boolean GameDataFinished(String result) {
		boolean ok = result.equals("-$OK$-");
		if (ok && !loggingIn && !saved.isEmpty()) {
			loggingIn = true;
			((QuizApp) getApplication()).setUserData(saved);
			GameData gData = new GameData(this, OverviewScreen.class);
			gData.SetCallback(this);
			gData.LoadGameData(true);
		} else if (!ok || !loggingIn) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		return true;
	}
}
