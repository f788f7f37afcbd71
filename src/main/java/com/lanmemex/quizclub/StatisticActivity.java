/*
 * Builds the statistics menu. onCreate starts the statistics download through GameData and fills a
 * DataFeedQuiz with two header rows (type 40), each followed by buttons (type 50) made from pairs
 * of string and icon ids. CustomListAdapter renders this feed. A click maps the button's string id
 * to a StatisticTopListActivity list constant. The top-players and top-question-writer lists open
 * for everyone; the other entries need QuizApp._premium to equal "1", otherwise a dialog is shown.
 * The own-statistics entry keeps _list at 0 and opens StatisticOwnActivity.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

import com.lanmemex.data.DataFeedQuiz;
import com.lanmemex.data.DataFeedQuizItem;
import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;

/*
*  Display statistics
*/

public class StatisticActivity extends Activity implements  GameDataCallback {
	CustomListAdapter adapter;
	public ListView lv;
	/**
	 * List constant chosen by the last click; 0 means the own-statistics page.
	 */
	private int _list=0;
	DataFeedQuiz QuizFeed = null;  

	/**
	 * Flattened pairs: each even index is a string resource used as the button text and ID, and
	 * the following odd index is its icon.
	 */
	Integer[] menuItemsTop = {
		R.string.statistic_top_players, R.drawable.ic_button_flag,
		R.string.statistic_top_fragenschreiber, R.drawable.ic_button_write
	};
	Integer[] menuItemsOwn = {
		R.string.statistic_eigene_statistik, R.drawable.ic_button_statistic,
		R.string.statistic_besten_kategorien, R.drawable.ic_button_category,
		R.string.statistic_vs_freunde, R.drawable.ic_button_vsfriend
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic);

		// Download statistic data
		GameData gData = new GameData(this,StatisticActivity.class);
		gData.LoadStatistics();
		    
		// Buildout data
		QuizFeed = new DataFeedQuiz();
		// The order of addItem calls fixes the list positions that ClickButton looks up: 0 header,
		// 1–2 top-list buttons, 3 header, 4–6 own buttons.
		QuizFeed.addItem(new DataFeedQuizItem().setText(getString(R.string.sta_top_lists)).setType(40));
		BuildList(menuItemsTop);
		QuizFeed.addItem(new DataFeedQuizItem().setText(getString(R.string.sta_own_lists)).setType(40));
		BuildList(menuItemsOwn);
		// display datas in a List
		lv = (ListView) findViewById(R.id.listView_statistic);
		adapter = new CustomListAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClickButton(position);
	    	}
		});
	}

	/*
	 * Read buttons (DataFeedQuizItem) from item list
	 */
	private void BuildList(final Integer[] menuItems) {
		// Walks length/2 pairs, so menuItemsOwn with 6 entries yields 3 buttons; an unpaired
		// trailing entry would be ignored.
		for (int i = 0; i < menuItems.length/2; i++) {
			DataFeedQuizItem _item = new DataFeedQuizItem();
			_item.setText(getString(menuItems[i*2]));
			// The string resource id doubles as the item ID that ClickButton switches on.
			_item._ID = menuItems[i*2];
			_item._item_image = menuItems[i*2+1];
			_item._item_type = 50;
			QuizFeed.addItem(_item);
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.statistic, menu);
		return true;
	}

	public boolean GameDataFinished(String result) {  // called when gamedata has finished execution
		return true;
	}

	public void ClickButton(int pos) {
		DataFeedQuizItem _item;

		_item = QuizFeed.getItem(pos);
		// Header rows (type 40) ignore clicks.
		if (_item._item_type == 50) { // button
			// Reset first, so the own-statistics entry, which has no case in the switch, opens
			// with 0.
			_list = 0;
			// Defaults to premium-only, so every entry except the two top lists needs premium,
			// including own statistics.
			boolean prem=true;
			switch (_item._ID) {
			case R.string.statistic_top_players:
				 _list=StatisticTopListActivity.TOP_PLAYERS;
				 prem=false;
				break;
			case R.string.statistic_top_fragenschreiber:
				_list=StatisticTopListActivity.TOP_FRAGEN;
				 prem=false;
				break;
			case R.string.statistic_besten_kategorien:
				_list=StatisticTopListActivity.TOP_CATEGORIES;
				break;
			case R.string.statistic_vs_freunde:
				_list=StatisticTopListActivity.TOP_FREUNDE;
				break;
			}

			boolean start=true;
			if (prem) { // Premium Lists (only when userlevel==1)
				start = false;
				// check premium -> userlevel = 1
				if (((QuizApp)this.getApplication())._premium.equals("1"))
					start=true;
			}
			if (start) {
				if (_list==0) {
					// open own statistics
					Intent i = new Intent(StatisticActivity.this,StatisticOwnActivity.class); 
					startActivity(i);
				} else { // open Top list
					Intent i = new Intent(StatisticActivity.this,StatisticTopListActivity.class);
					// StatisticTopListActivity reads this "list" extra to pick which ranking to
					// show.
					i.putExtra("list",_list); 
					startActivity(i);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(StatisticActivity.this);
				builder.setMessage(getString(R.string.sta_premium_msg))
					.setTitle(getString(R.string.sac_premium_title))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.btn_ok), null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/*
	 * Add a Button to ListView
	 */
	class CustomListAdapter extends BaseAdapter{

		private LayoutInflater layoutInflater;

		public CustomListAdapter(StatisticActivity statisticActivity) {
			layoutInflater = (LayoutInflater)statisticActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public int getCount() {
			// Shows an empty list while QuizFeed is null.
			return QuizFeed==null ? 0 : QuizFeed.getItemCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; getView reads QuizFeed directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listItem = convertView;
			DataFeedQuizItem _item;
			
			_item = QuizFeed.getItem(position);
			// convertView is not reused: headers and buttons use different layouts, so each call
			// inflates a fresh row of the right kind. An item of any other type returns
			// convertView unchanged.
			if (_item._item_type==50) { // button
				listItem = layoutInflater.inflate(R.layout.activity_overview_screen_item, null);

				ImageView iv = (ImageView)listItem.findViewById(R.id.thumb);
				TextView tvPunkte = (TextView)listItem.findViewById(R.id.punkte);
				TextView tvRunde = (TextView)listItem.findViewById(R.id.runde);
				TextView tvZeit = (TextView)listItem.findViewById(R.id.zeit);
				TextView tvGegner = (TextView)listItem.findViewById(R.id.gegner);
				TextView tvMenu = (TextView)listItem.findViewById(R.id.menutext);

				iv.setImageResource(_item._item_image);
				tvPunkte.setText("");	tvRunde.setText("");
				tvZeit.setText("");		tvGegner.setText("");
				tvMenu.setText(_item._player1_name); tvMenu.setVisibility(View.VISIBLE);
			}
			if (_item._item_type==40) {	// trenner	
				listItem = layoutInflater.inflate(R.layout.activity_overview_screen_item_trenner, null);
				TextView tvLoggin = (TextView)listItem.findViewById(R.id.item_trenner_titel);
				tvLoggin.setText(_item._player1_name);
				ImageView btnTrenner = (ImageView)listItem.findViewById(R.id.item_trenner_close);
				// The close icon's visibility follows the item's _show_button flag.
				if (_item._show_button)
					btnTrenner.setVisibility(View.VISIBLE);
				else
					btnTrenner.setVisibility(View.GONE);
				
			}
			return listItem;
		}
	}
}
