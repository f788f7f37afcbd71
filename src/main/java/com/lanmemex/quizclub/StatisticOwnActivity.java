/*
 * Shows the user's own game numbers. The layout is set in onCreate, but the text fields are filled
 * in onCreateOptionsMenu, when the options menu is created. The values come from the statistics
 * feed and the points held by QuizApp, each formatted into its string resource.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.lanmemex.data.DataFeedStatistic;

/*
*  Display personal statistic
*/
public class StatisticOwnActivity extends Activity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic_own);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.statistic_own, menu);
		// The counters are turned into text with String.valueOf before formatting, while _points
		// is passed to its format string as it is.
		DataFeedStatistic StatisticFeed = ((QuizApp)this.getApplication()).getStatistic();
		TextView tvPlays = (TextView)findViewById(R.id.sto_plays);
		TextView tvWins = (TextView)findViewById(R.id.sto_wins);
		TextView tvTies = (TextView)findViewById(R.id.sto_ties);
		TextView tvLoses = (TextView)findViewById(R.id.sto_loses);
		TextView tvFragen = (TextView)findViewById(R.id.sto_anz_fragen);
		TextView tvRang = (TextView)findViewById(R.id.sto_rang);
		tvPlays.setText(String.format(getString(R.string.sta_own_games),String.valueOf(StatisticFeed._plays)));
		tvWins.setText(String.format(getString(R.string.sta_own_wins),String.valueOf(StatisticFeed._wins)));
		tvLoses.setText(String.format(getString(R.string.sta_own_lost),String.valueOf(StatisticFeed._loses)));
		tvTies.setText(String.format(getString(R.string.sta_own_ties),String.valueOf(StatisticFeed._ties)));
		tvFragen.setText(String.format(getString(R.string.sta_own_fragen),String.valueOf(StatisticFeed._anz_fragen)));
		tvRang.setText(String.format(getString(R.string.sta_own_points),((QuizApp)this.getApplication())._points));
		return true;
	}



}
