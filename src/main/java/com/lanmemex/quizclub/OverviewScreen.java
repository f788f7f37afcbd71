/*
 * Shows the user's quiz list from the feed held by QuizApp and reloads it through GameData. An
 * inner adapter draws that list as a header, separators, game rows and a footer. Every reload goes
 * through RefreshQuizData, which stops the 30-second timer. OverviewCallback then rereads the
 * feed, redraws the rows, shows pending notifications one dialog at a time, and restarts the timer
 * only while the screen is resumed. onResume and onPause start and stop that timer, and
 * skipCreateLoad keeps the first resume after creation from reloading. On every resume an ad is
 * shown either from an external banner view or from the app's own ad feed, chosen by weights kept
 * in QuizApp.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.Gender;
import com.adsdk.sdk.banner.AdView;
import com.lanmemex.data.DataAdFeed;
import com.lanmemex.data.DataAdFeedItem;
import com.lanmemex.data.DataFeedNotifyItem;
import com.lanmemex.data.DataFeedQuiz;
import com.lanmemex.data.DataFeedQuizItem;
import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;
import com.lanmemex.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

public class OverviewScreen extends Activity {

	public ListView lv;
	CustomListAdapter adapter;	
	CountDownTimer quizTimer;
	GameDataCallback OverviewCallback;
	/**
	 * Reread from QuizApp in onCreate and after every load; the adapter treats null as an empty
	 * list.
	 */
	DataFeedQuiz QuizFeed = null;

	
	private AdView mAdView;
	private RelativeLayout foxAd;
	/**
	 * Counts lifecycle calls that must not reload. Trace: creation's onResume takes 2 to 1 and
	 * does not reload. On the first return, onRestart takes 1 to 0 and onResume reloads. On each
	 * later return, onRestart reloads and sets 1, and onResume takes it back to 0. So each return
	 * reloads exactly once.
	 */
	private int skipCreateLoad = 2;
	/**
	 * False while a notification dialog is open; ShowNotifications does nothing until a dialog
	 * button sets it back.
	 */
	private boolean NextNotification = true;
	
	/**
	 * Index of the next notification to show; reset to 0 once the whole batch has been shown.
	 */
	private int NotificationCount = 0;
	/**
	 * Player named by the open dialog; its buttons read this to start a game or open the chat.
	 */
	private String NotificationPlayer ="";
	/**
	 * Set when a game request was shown, so the data is reloaded once after the batch ends.
	 */
	private boolean NotificationRefresh = false;
	private boolean resumed = false;

	private String user_avatar = "";
	private String user_name = "";

	MediaPlayer sound_click = null;
	
	/**
	 * AdItem keeps the ad last chosen from the app's own feed; onAdClick opens its link.
	 */
	ImageView lanmemexAd = null;
	DataAdFeed AdFeed = null;
	DataAdFeedItem AdItem = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview_screen);

		
		lanmemexAd = (ImageView)findViewById(R.id.lanmemexAd);
		foxAd= (RelativeLayout) findViewById(R.id.adsdkContent);

		QuizFeed = ((QuizApp) getApplication()).getQuizFeed();
		user_avatar = ((QuizApp) getApplication())._avatar;
		user_name = ((QuizApp) getApplication())._username;
		
		lv = (ListView) findViewById(R.id.listView);

		adapter = new CustomListAdapter(this);
		lv.setAdapter(adapter);
		
		sound_click = MediaPlayer.create(this, R.raw.klick);


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows map one-to-one onto feed items, so the list position is also the feed
				// index.
				DataFeedQuizItem _item = QuizFeed.getItem(position);

				// Only game rows (type 30) react to taps.
				if (_item._item_type == 30) {
					if (((QuizApp) getApplication())._cbSound) {
						sound_click.start();
					}

					// A game that still has a waiting list is not open yet, so a tap only shows
					// whom it waits for.
					if (_item._waitinglist.isEmpty()) {
						// QuizOverview finds the tapped game through the app-wide _currentGame set
						// just below.
						Intent intent = new Intent(OverviewScreen.this,
								QuizOverview.class);
						((QuizApp) getApplication())._currentGame = position;

						startActivity(intent);
					} else {
						// zeige was los ist
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								OverviewScreen.this);

						alertDialog.setPositiveButton(getString(R.string.btn_ok),
								null);

						alertDialog.setMessage(_item._waitinglist);

						alertDialog.setTitle(getString(R.string.ovs_waiting));

						alertDialog.show();
					}

				}
			}
		});

		// Runs after every data load. It rereads the feed and user and redraws the rows, then
		// drains notifications. Last, it restarts the timer that RefreshQuizData cancelled, if the
		// screen is still shown.
		OverviewCallback = new GameDataCallback() {
			public boolean GameDataFinished(String result) {

				QuizFeed = ((QuizApp) getApplication()).getQuizFeed();
				user_avatar = ((QuizApp) getApplication())._avatar;
				user_name = ((QuizApp) getApplication())._username;

				lv.invalidateViews();

				ShowNotifications();

				if (quizTimer != null && resumed) {
					quizTimer.start();
				}

				return true;
			}

		};

		// onTick does nothing and onFinish reloads. RefreshQuizData cancels this timer and
		// OverviewCallback restarts it, so each 30-second countdown begins only after the previous
		// load returns.
		quizTimer = new CountDownTimer(30000, 10000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				RefreshQuizData();

			}
		};
	}

	private boolean sound(){
		return ((QuizApp) getApplication())._cbSound;		
	}
	
	
	/**
	 * Shows the item at NotificationCount, marks it deleted in the feed, and then blocks further
	 * calls through NextNotification. Each dialog button lifts the block and calls back here, so
	 * dialogs chain until the count reaches the item total. Then it reloads if a game request was
	 * in the batch and resets both counters. Example: with 2 items, three calls show item 0, then
	 * item 1, then reset.
	 */
	private void ShowNotifications() {
		if (NextNotification && QuizFeed.getNotifyItemCount()>0){
			
			if (NotificationCount<QuizFeed.getNotifyItemCount()){
				DataFeedNotifyItem notifyItem = QuizFeed.getNotifyItem(NotificationCount);
			
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The item is marked as handled as soon as it is picked, before the user answers.
				QuizFeed.SetDeleted(NotificationCount);
				// Cleared so that a name left over from the previous dialog is not reused.
				NotificationPlayer = "";
			
				
				// Type -1 is a game request from the player in _value. Yes calls StartNewGame with
				// that player; No calls it with the extra true argument.
				if (notifyItem._type ==-1){
					//quiz request
					String pl2 =notifyItem._value;
					String msg = String.format(getString(R.string.ovs_request), pl2);
					NotificationPlayer = pl2;
					
					NotificationRefresh = true;

					
					builder.setMessage(msg).setTitle(pl2).setCancelable(false)
							.setPositiveButton(getString(R.string.btn_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												@SuppressWarnings("unused") final DialogInterface dialog,
												@SuppressWarnings("unused") final int id) {
											if (!NotificationPlayer.isEmpty()){
												GameData gData = new GameData(OverviewScreen.this,
														OverviewScreen.class);
												gData.StartNewGame(NotificationPlayer);		
											}
											NextNotification=true;
											ShowNotifications();
										}
									})
							.setNegativeButton(getString(R.string.btn_no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												@SuppressWarnings("unused") final DialogInterface dialog,
												@SuppressWarnings("unused") final int id) {
											
											if (!NotificationPlayer.isEmpty()){
												GameData gData = new GameData(OverviewScreen.this,
														OverviewScreen.class);
												gData.StartNewGame(NotificationPlayer, true);		
											}
											NextNotification=true;
											ShowNotifications();
										}
									});
					
					
				}else if (notifyItem._type ==-2){
				
					// Type -2 is a message. A value like "x:~:hi" gives title text built from x,
					// body hi, and a reply button. A value without the separator is shown whole,
					// with an empty title and only the OK button.
					String[] tmp = notifyItem._value.split(":~:");
					String msg = notifyItem._value;
					String pl ="";
					Boolean secbtn = false;
					
					if (tmp.length > 1){
						pl = String.format(getString(R.string.ovs_player_msg), tmp[0]);
						msg=tmp[1];
						secbtn = true;
						NotificationPlayer = tmp[0];
					}
					builder.setMessage(msg)
							.setTitle(pl)
							.setCancelable(false)																				
							.setNegativeButton(getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												@SuppressWarnings("unused") final DialogInterface dialog,
												@SuppressWarnings("unused") final int id) {
											NextNotification=true;
											ShowNotifications();											
										}
									});
					
					if (secbtn){
						builder.setPositiveButton(getString(R.string.ovs_player_reply),
								new DialogInterface.OnClickListener() {
									public void onClick(
											@SuppressWarnings("unused") final DialogInterface dialog,
											@SuppressWarnings("unused") final int id) {
										if (!NotificationPlayer.isEmpty()){							
											// ChatActivity learns whom to chat with from the
											// app-wide _msgPlayer set just below.
											Intent intent = new Intent(OverviewScreen.this, ChatActivity.class);
											((QuizApp) getApplication())._msgPlayer = NotificationPlayer;
											startActivity(intent);
										}
											
										NextNotification=true;
										ShowNotifications();
									}
								});
					}
								
					
				}else{				
										
					// Any other type is a game result whose value holds name:points. For example,
					// "x:5" gives title x and passes x and 5 to the format string. Type 2 picks
					// the lose text, type 3 the tie text, and anything else the win text.
					String[] tmp = notifyItem._value.split(":");
					String pl2 =tmp[0];
					String pp2 = tmp[1];
					
					
					String msg = String.format(getString(R.string.ovs_player_win), pl2, pp2);
										
					if (notifyItem._type ==2){
						msg = String.format(getString(R.string.ovs_player_lose), pl2, pp2);
					}
					
					if (notifyItem._type ==3){
						msg = String.format(getString(R.string.ovs_player_tie), pl2, pp2);
					}
					
					builder.setMessage(msg)
							.setTitle(pl2)
							.setCancelable(false)																				
							.setPositiveButton(getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												@SuppressWarnings("unused") final DialogInterface dialog,
												@SuppressWarnings("unused") final int id) {
											NextNotification=true;
											ShowNotifications();											
										}
									});
					
				}
				
				AlertDialog alert = builder.create();
				alert.show();
				
				// Set after show; from here on, only a dialog button can continue the chain.
				NextNotification = false;
				NotificationCount++;
			}else{
				// Reached once every item in the batch has been shown.
				if (NotificationRefresh){
					RefreshQuizData();
				}
				
				NotificationCount=0;
				NotificationRefresh = false;
			}
			
		}
			
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the click sound's MediaPlayer created in onCreate.
		sound_click.release();
		adapter.notifyDataSetChanged();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.overview_screen, menu);
		return true;
	}

	/**
	 * Inflates a fresh layout on every call, picked by _item_type: 30 is a game row, 10 the
	 * header, 40 a separator and 20 the footer. For any other type it returns convertView
	 * unchanged.
	 */
	class CustomListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public CustomListAdapter(OverviewScreen activity) {
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return QuizFeed == null ? 0 : QuizFeed.getItemCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the feed item; the rows read QuizFeed directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View listItem = convertView;

			DataFeedQuizItem _item = QuizFeed.getItem(position);

			if (_item._item_type == 30) {
				listItem = layoutInflater.inflate(
						R.layout.activity_overview_screen_item, null);

				ImageView iv = (ImageView) listItem.findViewById(R.id.thumb);
				TextView tvPunkte = (TextView) listItem
						.findViewById(R.id.punkte);
				TextView tvRunde = (TextView) listItem.findViewById(R.id.runde);
				TextView tvZeit = (TextView) listItem.findViewById(R.id.zeit);
				TextView tvGegner = (TextView) listItem
						.findViewById(R.id.gegner);

				if (_item._waitinglist.isEmpty()) {

					iv.setImageBitmap(Utils.getAvatar(_item._avatar,
							OverviewScreen.this));

					int quizstatus = _item._status;

					// Status 0 is a running game showing points, round, time and opponent. Any
					// other status is drawn as finished: the opponent moves into the time field
					// and the result goes into the opponent field.
					if (quizstatus == 0) {
						tvPunkte.setText(_item._punkte);
						tvRunde.setText(_item._runde);
						tvZeit.setText(_item._zeit);
						tvGegner.setText(_item._gegner);
					} else {

						ImageView ivGewonnen = (ImageView) listItem
								.findViewById(R.id.gewonnen);

						tvZeit.setText(getString(R.string.ovs_gegen) + " "
								+ _item._gegner);
						tvPunkte.setText(_item._punkte);
						tvRunde.setText("");

						int gamewin = _item._gamewin;

						if (gamewin == -1)
							tvGegner.setText(getString(R.string.ovs_text_lose));

						if (gamewin == 0)
							tvGegner.setText(getString(R.string.ovs_text_tie));

						// Only a win (gamewin 1) shows the win image and clears the text; every
						// other value hides the image.
						if (gamewin == 1) {
							ivGewonnen.setVisibility(View.VISIBLE);
							tvGegner.setText("");
						} else {
							ivGewonnen.setVisibility(View.GONE);
						}
					}

					// Status 50 has already passed through the finished branch above; this block
					// overwrites it with a placeholder avatar and the
					// waiting-for-a-random-opponent texts.
					if (_item._status == 50) {
						iv.setImageBitmap(Utils.getAvatar("",
								OverviewScreen.this));
						tvPunkte.setText("");
						tvZeit.setText(_item._zeit);
						tvRunde.setText(getString(R.string.ovs_waiting_random_msg));
						tvGegner.setText(getString(R.string.ovs_waiting_random));
					}
				} else {
					iv.setImageBitmap(Utils.getAvatar("", OverviewScreen.this));
					tvPunkte.setText("");
					tvRunde.setText(getString(R.string.ovs_waiting_player));
					tvZeit.setText("");
					// Puts the waiting list on one line; for example, "a\nb" shows as "a, b".
					tvGegner.setText(_item._waitinglist.replace("\n", ", "));
				}
			}

			if (_item._item_type == 10) {
				listItem = layoutInflater.inflate(
						R.layout.activity_overview_screen_item_top, null);

				TextView tvLoggin = (TextView) listItem
						.findViewById(R.id.item_top_eingeloggt_als);
				ImageView iv = (ImageView) listItem
						.findViewById(R.id.item_top_thumb);

				// Uses the avatar and name cached from QuizApp, which OverviewCallback refreshes
				// after each load.
				iv.setImageBitmap(Utils.getAvatar(user_avatar,
						OverviewScreen.this));
				tvLoggin.setText(String.format(
						getString(R.string.ovs_loggendin), user_name));
			}

			if (_item._item_type == 40) {
				listItem = layoutInflater.inflate(
						R.layout.activity_overview_screen_item_trenner, null);

				TextView tvLoggin = (TextView) listItem
						.findViewById(R.id.item_trenner_titel);
				tvLoggin.setText(_item._player1_name);

				ImageView btnTrenner = (ImageView) listItem
						.findViewById(R.id.item_trenner_close);
				// Whether a separator shows its close button comes from the feed item's
				// _show_button.
				if (_item._show_button) {
					btnTrenner.setVisibility(View.VISIBLE);
				} else {
					btnTrenner.setVisibility(View.GONE);
				}

			}

			if (_item._item_type == 20) {
				listItem = layoutInflater.inflate(
						R.layout.activity_overview_screen_item_bottom, null);

			}

			return listItem;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.itemRefresh:
			RefreshQuizData();
			break;
		case R.id.itemStatistic:
			ShowStatistic();
			break;
		case R.id.itemSettings:
			ShowSettings();
			break;
		default:
			break;
		}

		// Returns true for every item, including ids not handled above.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		if (quizTimer != null) {
			// Stops polling while the screen is hidden; onResume starts it again.
			quizTimer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		if (quizTimer != null) {
			quizTimer.start();
		}
		// See skipCreateLoad for the trace of when this reloads.
		if (skipCreateLoad>0) {
			skipCreateLoad--;
		} else {		
			RefreshQuizData();
		}
		LoadAd();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (skipCreateLoad>0) {
			skipCreateLoad--;
		} else {	
			RefreshQuizData();
			// Set to 1 so the onResume that follows this restart does not reload a second time.
			skipCreateLoad=1;
		}
	}
	
	/**
	 * A weight of 0 for one source means the other source is always used.
	 */
	private void LoadAd() {
		int adFox = ((QuizApp) getApplication()).__adFox;
		int adLanmemex = ((QuizApp) getApplication()).__adLanmemex;

		if (adFox == 0) {
			LoadLanmemexAd();
		}else{
			if (adLanmemex == 0 ){
				LoadAdFoxAd();
			}else{
				// pick the ad source weighted by the configured shares
				int max_val = adFox + adLanmemex;
				Random random = new Random();
		        int randomIndex = random.nextInt(max_val);
		        // Example: adFox 1 and adLanmemex 3 give indices 0 to 3; indices 0 to 2 pick the
		        // own ad (3 in 4) and 3 picks the banner view.
		        if (randomIndex < adLanmemex){
		        	LoadLanmemexAd();
		        }else{
		        	LoadAdFoxAd();
		        }			
			}
		}
		
	}


	private AdManager	mManager;

	/**
	 * Builds a new banner view with the key from QuizApp and adds it to the container. Only the
	 * listener swaps what is visible: success shows the container and hides the own-ad image, and
	 * "no ad" falls back to LoadLanmemexAd.
	 */
	private void LoadAdFoxAd() {
        
		String foxKey = ((QuizApp) getApplication()).__adFoxBannerKey;
		// Drops the previous banner view so that repeated resumes do not stack views in the
		// container.
		if (mAdView != null){
			foxAd.removeView(mAdView);
			mAdView = null;
		}
		
		mAdView = new AdView(this, "http://my.mobfox.com/request.php", foxKey, true, true);
		
        mAdView.setAdspaceWidth(320);
        mAdView.setAdspaceHeight(50);
        mAdView.setAdspaceStrict(false);

        ArrayList<String> keywords = new ArrayList<String>();
        keywords.add("sports");
        keywords.add("hunting");
        mAdView.setKeywords(keywords);

        mAdView.setUserAge(35);
        mAdView.setUserGender(Gender.MALE);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void noAdFound() {
            	LoadLanmemexAd();
            }
            
            public void adShown(Ad arg0, @SuppressWarnings("unused") boolean arg1) {
            };
            
            public void adLoadSucceeded(Ad arg0) {
            	foxAd.setVisibility(View.VISIBLE);
        		lanmemexAd.setVisibility(View.GONE);
            	
            };
            
            public void adClosed(Ad arg0, @SuppressWarnings("unused") boolean arg1) {
            	
            };
            
            
            public void adClicked() {
            };                       
            
        });
        
        foxAd.addView(mAdView);           
     
    }
	
	/**
	 * Each step needs the one before it: with no feed, no ad or an image that fails to load,
	 * nothing changes and the current display stays. On success the own-ad image is shown and the
	 * banner container is hidden and emptied.
	 */
	private void LoadLanmemexAd(){
		AdFeed = ((QuizApp) getApplication()).getAdFeed();
		if (AdFeed != null){
	
			AdItem = AdFeed.randomAd(false);
			if (AdItem!=null){
				Bitmap AdBmp = Utils.loadImage(AdItem._img, this );
				if (AdBmp != null){
					lanmemexAd.setImageBitmap(AdBmp);	
					lanmemexAd.setVisibility(View.VISIBLE);	
					foxAd.setVisibility(View.GONE);
					foxAd.removeView(mAdView);
				}
			}
		}

	}
	public void onAdClick(View view) {
		// AdItem is null until an ad has been chosen from the app's own feed, so a click does
		// nothing before then.
		if (AdItem != null){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdItem.GetLink()));
			this.startActivity(browserIntent);
		}
	}

	public void onQuizOverview(View view) {
		RefreshQuizData();
	}

	public void onNewGame(View view) {
		if (sound()){
			sound_click.start();
		}
		Intent intent = new Intent(this, NewGameActivity.class);
		startActivity(intent);
	}

	public void onClickWebsite(View view) {		
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.quizmaker.example"));
	    this.startActivity(browserIntent);
	}
	

	/**
	 * The only reload that passes true for the clear flag.
	 */
	public void onTrennerClick(View view) {
		RefreshQuizData(true);
	}

	/**
	 * Plain reload used by the timer, the menu, notifications and the lifecycle paths.
	 */
	private void RefreshQuizData() {
		RefreshQuizData(false);
	}

	/**
	 * Cancels the timer first so it cannot start a second load while this one runs;
	 * OverviewCallback restarts it when the load returns.
	 */
	private void RefreshQuizData(boolean clear) {
		if (quizTimer != null) {
			quizTimer.cancel();
		}
		GameData gData = new GameData(this, OverviewScreen.class);
		gData.SetCallback(OverviewCallback);
		gData.LoadGameData(false, clear);
	}

	public void ShowSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	public void ShowStatistic() {
		Intent intent = new Intent(this, StatisticActivity.class);
		startActivity(intent);
	}	
}
