/*
 * Shows one ranking, chosen by the "list" intent extra, from the DataFeedStatistic held by
 * QuizApp. onCreate picks the matching sublist and heading. CustomListAdapter draws each entry
 * with rank position+1 and a score column whose format depends on the list. Tapping an entry in
 * any list except categories asks whether to start a new game against that user through
 * GameData.StartNewGame.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmemex.data.DataFeedStatistic;
import com.lanmemex.data.DataFeedStatisticItem;
import com.lanmemex.data.DataFeedStatisticList;
import com.lanmemex.utils.GameData;
import com.lanmemex.utils.Utils;

/*
 * Show TOP Lists
 *  
 */
public class StatisticTopListActivity extends Activity {
	/**
	 * StatisticActivity puts these same values into the "list" extra.
	 */
	static final int TOP_PLAYERS		= 10;
	static final int TOP_FRAGEN			= 20;
	static final int TOP_CATEGORIES		= 30;
	static final int TOP_FREUNDE		= 40;

	public ListView lv;
	private CustomListAdapter adapter;
	private DataFeedStatisticList StatisticList = null;
	/**
	 * Entry tapped last, kept in a field so the dialog's "yes" handler can read it after
	 * onItemClick has returned.
	 */
	private DataFeedStatisticItem _item = null;
	private int _whatlist=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic_top_list);
		DataFeedStatistic StatisticFeed = ((QuizApp)this.getApplication()).getStatistic();
		
		// A missing "list" key yields 0, which matches no case: StatisticList stays null, the list
		// stays empty, and the heading stays blank.
		_whatlist = getIntent().getExtras().getInt("list");
		
		// display data in a List
		lv = (ListView) findViewById(R.id.stl_playerlist);
		lv.setVerticalFadingEdgeEnabled(true);
		adapter = new CustomListAdapter(this);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Category rows do not name a player, so no game can be started from them.
				if (_whatlist!=TOP_CATEGORIES) { // not when categories list
					_item = StatisticList.getItem(position);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(StatisticTopListActivity.this);
					alertDialog.setNegativeButton(getString(R.string.btn_no), null);
					alertDialog.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (_item!=null) {
								// start new game
								GameData gData = new GameData(StatisticTopListActivity.this,StatisticTopListActivity.class);
								gData.StartNewGame(_item._username);
							}
						}
					});
					alertDialog.setMessage(String.format(getString(R.string.sta_top_newgame),_item._username));
					alertDialog.setTitle(getString(R.string.sta_top_newgame_title));
					alertDialog.show();
				}
	    	}
		});

		// set Intro message
		String toptext="";
		// The adapter reads StatisticList on every call, so assigning it after setAdapter still
		// affects what the list draws.
		switch (_whatlist) {
		case TOP_PLAYERS:
			StatisticList = StatisticFeed._toplist;
			toptext = getString(R.string.sta_top_topplayers);
			break;
		case TOP_FRAGEN:
			StatisticList = StatisticFeed._fragenlist;
			toptext = getString(R.string.sta_top_topfragen);
			break;
		case TOP_CATEGORIES:
			StatisticList = StatisticFeed._categorylist;
			toptext = getString(R.string.sta_top_categories);
			break;
		case TOP_FREUNDE:
			StatisticList = StatisticFeed._friendlist;
			toptext = getString(R.string.sta_top_friends);
			break;
		}
		TextView tvListname = (TextView)findViewById(R.id.stl_listname);
		tvListname.setText(toptext);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.statistic_top_list, menu);
		return true;
	}

	/*
	 * Build ListBox
	 */
	class CustomListAdapter extends BaseAdapter{

		private LayoutInflater layoutInflater;

		public CustomListAdapter(StatisticTopListActivity statisticTopListActivity) {
			layoutInflater = (LayoutInflater)statisticTopListActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public int getCount() {
			return StatisticList==null ? 0 : StatisticList.getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listItem = convertView;
			DataFeedStatisticItem _item;
			
			_item = StatisticList.getItem(position);
			if (_item!=null) {
				// All rows share one layout, so recycled views are reused; the name and category
				// visibility is reset for each row below.
				if (listItem == null) {
					listItem = layoutInflater.inflate(R.layout.activity_statistic_top_list_item, null);
				}
				TextView tvName = (TextView)listItem.findViewById(R.id.stl_friendname);
				TextView tvCat = (TextView)listItem.findViewById(R.id.stl_catname);
				TextView tvScore = (TextView)listItem.findViewById(R.id.stl_score);
				TextView tvRang = (TextView)listItem.findViewById(R.id.stl_rang);
				ImageView iv = (ImageView)listItem.findViewById(R.id.stl_thumb);

				tvName.setText(_item._username);
				// The rank comes from list order: the first entry shows 1.
				tvRang.setText(String.valueOf(position+1));

				switch (_whatlist) {
				case TOP_PLAYERS:
					// The leading newline pushes the score onto a second line of the score field.
					tvScore.setText("\n"+String.valueOf(_item._score));
					break;
				case TOP_FRAGEN:
					tvScore.setText("\n"+String.valueOf(_item._score));
					break;
				case TOP_CATEGORIES:
					// Win rate as a truncated whole percent: 7 wins in 9 plays gives 700/9 = 77 %.
					// Zero plays shows 0 % instead of dividing by zero.
					tvScore.setText("\n"+String.valueOf(_item._plays == 0 ? 0 : _item._wins*100/_item._plays)+" %");
					break;
				case TOP_FREUNDE:
					// The friends list shows wins, ties and losses on three lines instead of one
					// score.
					String scoreText = String.format(getString(R.string.sta_own_wins),String.valueOf(_item._wins)) + "\n" +
						String.format(getString(R.string.sta_own_ties),String.valueOf(_item._ties)) + "\n" +
						String.format(getString(R.string.sta_own_lost),String.valueOf(_item._loses));
					tvScore.setText(scoreText);
					break;
				}

				if (_whatlist!=TOP_CATEGORIES)
					iv.setImageBitmap(Utils.getAvatar(_item._avatar, StatisticTopListActivity.this));

				// Category rows show their name in the category field and hide the player name
				// field.
				if (_whatlist==TOP_CATEGORIES) {
					tvName.setVisibility(View.GONE);
					tvCat.setVisibility(View.VISIBLE);
					tvCat.setText(_item._username);
				} else {
					tvName.setVisibility(View.VISIBLE);
					tvCat.setVisibility(View.GONE);			
				}
			}

			return listItem;
		}
	}


}
