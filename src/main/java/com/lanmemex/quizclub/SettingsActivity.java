/*
 * Shows the settings menu as a list and routes each tap either to another screen or to an account
 * action. onCreate fills a DataFeedQuiz with one separator row and then the menu rows built from
 * the menuItems pairs. The inner CustomListAdapter renders that same feed, so a list position and
 * a feed index always match. A tap passes its position to ClickButton, which reads the row's
 * stored string resource id. It then starts the matching settings activity or runs an account
 * method that replaces the user data in QuizApp and closes this screen.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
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

import java.io.FileOutputStream;

public class SettingsActivity extends Activity {
	
	/**
	 * Shared by the activity and CustomListAdapter; the adapter reads it for every count and row,
	 * and reports zero rows while it is null.
	 */
	DataFeedQuiz QuizFeed = null;
    CustomListAdapter adapter;    
	public ListView lv;
	
	// Pairs of (text resource, image resource)
	Integer[] menuItems = {
	        R.string.settings_kontoeinstellungen, R.drawable.ic_button_settings,
	        R.string.settings_avatar_gestalten, R.drawable.avatar_none,
	        R.string.settings_fragen_schreiben, R.drawable.ic_button_write,
	        R.string.settings_premium_kaufen, R.drawable.ic_button_premium,
	        R.string.settings_hilfe, R.drawable.ic_button_question,
	        R.string.dev_loggout, R.drawable.avatar_face05

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// The separator is added first, so it sits at position 0 and the menu rows start at
		// position 1.
		QuizFeed = new DataFeedQuiz();
		// type 40: separator row
		QuizFeed.addItem(new DataFeedQuizItem().setText(getString(R.string.sac_account)).setType(40));

	    BuildList(menuItems);
	    
        lv = (ListView) findViewById(R.id.listView_settings);     
        adapter = new CustomListAdapter(this);       
        lv.setAdapter(adapter);
        
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, 
	                View view, int position, long id) {
		        ClickButton(position);
			}
		});
	}

    /**
     * Reads the array two entries at a time: for i = 2 it takes the text at index 4
     * (settings_fragen_schreiben) and the image at index 5, so twelve entries give six rows; an
     * odd trailing entry would be dropped by the integer division.
     */
    private void BuildList(Integer[] menuItems) {
		for (int i=0; i < menuItems.length/2;i++)
        {
        	DataFeedQuizItem _item = new DataFeedQuizItem();
        	_item.setText(getString(menuItems[i*2]));
        	// The string resource id doubles as the row's identity, which ClickButton switches on
        	// to pick the action.
        	_item._ID = menuItems[i*2];
    		_item._item_image = menuItems[i*2+1];
        	// type 50: menu entry
        	_item._item_type = 50;
       		QuizFeed.addItem(_item);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
	/**
	 * Separator rows (type 40) fail the type check, so a tap on position 0 does nothing. Each case
	 * either sets a target activity, which is started after the switch, or calls an account method
	 * that finishes this screen itself; an id with no case does nothing.
	 */
	public void ClickButton(int pos)
	{
    	DataFeedQuizItem _item = QuizFeed.getItem(pos);
    	if (_item._item_type == 50)
    	{
    		Class<?>fClass = null;
    		
    		switch (_item._ID)
    		{
	    		case R.string.settings_kontoeinstellungen:
	    			fClass = SettingsSettingActivity.class;
	    			break;
	    		case R.string.settings_avatar_gestalten:
	    			fClass = SettingsAvatarActivity.class;
	    			break;
	    		case R.string.settings_fragen_schreiben:
	    			fClass = SettingsFragenActivity.class;
	    			break;
	    		case R.string.settings_premium_kaufen:
	    			fClass = SettingsPremiumActivity.class;
	    			break;
	    		case R.string.settings_hilfe:
	    			fClass = SettingsHelpActivity.class;
	    			break;
	    		case R.string.dev_player_test:
	    			onSwitch2Test(null);
	    			break;
	    		case R.string.dev_player_player:
	    			onSwitch2Player(null);
	    			break;
	    		case R.string.dev_player_test1:
	    			onSwitch2Test1(null);
	    			break;
	    		case R.string.dev_loggout:
	    			onLogout(null);
	    			break;
    		}
    		    		
	    	// Only the first five cases set fClass, so the account cases start no activity.
	    	if (fClass != null)
	    	{
		    	Intent i = new Intent(this, fClass);
		    	startActivity(i);
	    	}
    	}
	}
	
    /**
     * Replaces the user data with a test account, whose password hash is the setting
     * dev_password_hash, and closes settings.
     */
    public  void onSwitch2Test(View view)
    {
    	((QuizApp) getApplication()).setUserData("test:" + getString(R.string.dev_password_hash));
    	finish();
    }
    
    public  void onSwitch2Player(View view)
    {
    	((QuizApp) getApplication()).setUserData("player:" + getString(R.string.dev_password_hash));
    	finish();
    }

    public  void onSwitch2Test1(View view)
    {
    	((QuizApp) getApplication()).setUserData("test1:" + getString(R.string.dev_password_hash));
    	finish();
    }
    
    /**
     * Clears the in-memory user data, then empties the account file in app-private storage:
     * MODE_PRIVATE replaces any existing content and zero bytes are written.
     */
    public  void onLogout(View view)
    {
    	((QuizApp) getApplication()).setUserData("");
    	
    	
		String AccountFile = "lanmemex_account.txt";
		try {
				FileOutputStream fos = openFileOutput(AccountFile, Context.MODE_PRIVATE); // overwrite file!
				String Combined = "";
				fos.write(Combined.getBytes());
				fos.close();
		}
		catch(Exception e){
			// A failed write is only printed; finish still runs, so the screen closes even if the
			// file kept its old content.
			e.printStackTrace();
		}
		
    	finish();
    }
    
    /**
     * Turns each QuizFeed item into one row, choosing the row layout from the item's type field.
     */
    class CustomListAdapter extends BaseAdapter {
    	 
        private LayoutInflater layoutInflater;
    
        public CustomListAdapter(SettingsActivity settingsActivity) {
            layoutInflater = (LayoutInflater)settingsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
    
        @Override
        public int getCount() {
            return (QuizFeed == null) ? 0 : QuizFeed.getItemCount();
        }
    
        @Override
        public Object getItem(int position) {
            // Returns the position itself; this class reads rows through QuizFeed.getItem instead.
            return position;
        }
    
        @Override
        public long getItemId(int position) {
            return position;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	DataFeedQuizItem _item = QuizFeed.getItem(position);
        	if (_item._item_type == 50)
        	{
	        	// Menu rows reuse the overview screen's item layout, so its punkte, runde, zeit
	        	// and gegner fields are blanked and only the thumbnail and menu text show.
	        	convertView = layoutInflater.inflate(R.layout.activity_overview_screen_item, null);
	    		ImageView iv  = (ImageView) convertView.findViewById(R.id.thumb);
	    		TextView tvPunkte  = (TextView) convertView.findViewById(R.id.punkte);
	    		TextView tvRunde  = (TextView) convertView.findViewById(R.id.runde);
	    		TextView tvZeit  = (TextView) convertView.findViewById(R.id.zeit);
	    		TextView tvGegner  = (TextView) convertView.findViewById(R.id.gegner);
	    		TextView tvMenu  = (TextView) convertView.findViewById(R.id.menutext);
	    		
	    		iv.setImageResource(_item._item_image);
	    		
	    		tvPunkte.setText("");
	    		tvRunde.setText("");
	    		tvZeit.setText("");
	    		tvGegner.setText("");
	    		tvMenu.setText(_item._player1_name);
	    		tvMenu.setVisibility(View.VISIBLE);
        	}
        	if (_item._item_type == 40)
        	{
        		
        		convertView = layoutInflater.inflate(R.layout.activity_overview_screen_item_trenner, null);
        		TextView tvLoggin  = (TextView) convertView.findViewById(R.id.item_trenner_titel);
        		
        		tvLoggin.setText(_item._player1_name);

        		ImageView btnTrenner = (ImageView) convertView.findViewById(R.id.item_trenner_close);
        		
        		// onCreate does not set _show_button on its separator, so the close icon follows
        		// the item's default value.
        		if (_item._show_button)
        			btnTrenner.setVisibility(View.VISIBLE);
        		else
        			btnTrenner.setVisibility(View.GONE);
        	}
        	
        	// An item whose type is neither 50 nor 40 returns the convertView passed in, which may
        	// be null.
        	return convertView;
        }
    }
}
