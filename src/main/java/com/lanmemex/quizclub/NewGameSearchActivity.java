/*
 * Lets the user type search text and, on submit, asks GameData to start a new game with it, with
 * this activity as the callback. Only the exact result string "-$OK$-" closes the screen with
 * RESULT_OK. Any other result leaves the search open for another try.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.SearchView;

import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;

public class NewGameSearchActivity extends Activity implements
	SearchView.OnQueryTextListener, GameDataCallback {
	private SearchView searchPlayer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_game_search);
		
		searchPlayer = (SearchView) findViewById(R.id.searchPlayer);
		searchPlayer.requestFocus();

		searchPlayer.setOnQueryTextListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_new_game_search, menu);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		GameData gData = new GameData(this, NewGameSearchActivity.class);
		gData.SetCallback(this);
		gData.StartNewGame(query);
		
		// Returning false lets the SearchView also carry out its default submit action.
		return false;

	}
	public boolean GameDataFinished(String result) {
		if (result.equals("-$OK$-")){
			Intent returnIntent = new Intent();
			setResult(Activity.RESULT_OK,returnIntent);
			finish();
		}
		
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}


}
