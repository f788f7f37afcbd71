/*
 * Shows the state of one quiz game: both players' names, avatars, score and up to 18 round markers
 * each, plus buttons to play, abort, add the other player as a friend or chat. onCreate turns the
 * app's current-game index into a game ID, hides the layout and builds a 30-second countdown.
 * onResume starts a load for that ID, with this activity as the GameData callback.
 * GameDataFinished redraws through DrawStatus and then DrawButtons, and restarts the countdown
 * while the screen is resumed. The feeds, the current-game index, the sound flag and the chat
 * partner name all live on the shared QuizApp object.
 */
package com.lanmemex.quizclub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmemex.data.DataFeedGames;
import com.lanmemex.data.DataFeedGamesItem;
import com.lanmemex.data.DataFeedQuiz;
import com.lanmemex.data.DataFriendFeed;
import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;
import com.lanmemex.utils.Utils;

public class QuizOverview extends Activity implements GameDataCallback
{
	/**
	 * Game ID in the feeds; it stays -1 unless onCreate finds a valid index.
	 */
	private int _ID = -1;
	/**
	 * True until the first DrawButtons schedules the fade-in, so later redraws do not repeat it.
	 */
	private boolean doAnimation = true;
	DataFeedQuiz QuizFeed = null;
	DataFeedGames GameFeed = null;
	DataFriendFeed FriendFeed = null;
	LinearLayout quiz_overview = null;
	MediaPlayer sound_click = null;
	MediaPlayer sound_animation = null;
	/**
	 * Runs for 30000 ms with a 10000 ms tick that does nothing; only onFinish acts, by starting a
	 * reload.
	 */
	CountDownTimer quizTimer; // Autorefresh
	/**
	 * True between onResume and onPause; GameDataFinished reads it so a load that finishes after
	 * onPause does not restart the countdown.
	 */
	private boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_overview);
		overridePendingTransition(R.anim.animation_left_rev, R.anim.animation_right_rev);
		
	
		QuizFeed = ((QuizApp)getApplication()).getQuizFeed();
		GameFeed = ((QuizApp)getApplication()).getGameFeed();
		FriendFeed = ((QuizApp)getApplication()).getFriendFeed();

		// pos must be an index into QuizFeed; with three items, pos 0 to 2 is accepted and pos 3
		// or -1 finishes the activity.
		int pos = ((QuizApp)this.getApplication())._currentGame;
		if ( (pos > -1) && (pos < QuizFeed.getItemCount()) )
		{
			_ID = QuizFeed.getItem(pos)._ID;
			quiz_overview = (LinearLayout)findViewById(R.id.quiz_overview);
			// Kept invisible until DoAnimation fades or slides it in after the first draw.
			quiz_overview.setVisibility(View.INVISIBLE);
			doAnimation = true;
		
			// The players exist only if the sound flag was on when the activity was created.
			if (sound()) sound_click = MediaPlayer.create(this, R.raw.klick);
			if (sound()) sound_animation = MediaPlayer.create(this, R.raw.swing);
		}
		else
		{
			finish();
		}    	
		
    	// Used only by onAddFriend: it re-reads the friend feed from the app so later duplicate
    	// checks see the new friend, then confirms with a dialog.
    	CallbackRefreshFriendFeed = new GameDataCallback()
    	{
			@Override
			public boolean GameDataFinished(String result) 
			{
				FriendFeed = ((QuizApp)getApplication()).getFriendFeed();

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuizOverview.this);	
	   			alertDialog.setPositiveButton(getString(R.string.btn_ok), null);
	   			alertDialog.setMessage(getString(R.string.qov_addfriend_msg));
	   			alertDialog.setTitle(getString(R.string.qov_addfriend_title));
	   			alertDialog.show();			
	   			return true;
			}		
    	};     	
    	
		quizTimer = new CountDownTimer(30000, 10000) 
		{  
			public void onTick(long millisUntilFinished) {} 
			public void onFinish() { RefreshQuizData(); } 
		};		
	}
	
	/**
	 * Reads the app-wide flag on each call rather than caching it.
	 */
	private boolean sound()
	{
		return ((QuizApp)getApplication())._cbSound; 
	}
	
	/**
	 * Default action "gamedata"; onQuizAbort passes "abortgame" to the same path.
	 */
	private void RefreshQuizData()
	{
		RefreshQuizData("gamedata");
	}
	
	private void RefreshQuizData(String action)
	{
		// Cancel first so a running countdown cannot fire a second load while this one is pending.
		// The timer restarts only when the load reports back while the screen is shown.
		if (quizTimer != null) quizTimer.cancel();
		GameData gData = new GameData(this, OverviewScreen.class);
		gData.SetCallback(this);
		gData.LoadSingleGame(String.valueOf(_ID), action);		
	}
	
	@Override
	public boolean GameDataFinished(String result)
	{
		DrawStatus();
		if (quizTimer != null && resumed) quizTimer.start();
		return true;
	}

	
	/**
	 * Re-fetches GameFeed from the app because a load may have replaced it, then looks up the game
	 * by _ID.
	 */
	private void DrawStatus()
	{
		String winner = "";
		
		GameFeed = ((QuizApp)getApplication()).getGameFeed();
		Button playButton = (Button)findViewById(R.id.playButton);
		Button abortButton = (Button)findViewById(R.id.abortButton);
		Button friendButton = (Button)findViewById(R.id.friendButton);
		
		DataFeedGamesItem _item = GameFeed.getItemByID(_ID);
		// When neither _catp nor _cat0 is set, play is disabled; status 100, 200 or 300 then
		// replaces the waiting text with the finished, aborted or timeout text, and only status 0
		// shows the abort button again.
		if ((GameFeed.getItemByID(_ID)._catp == null) &&
			(GameFeed.getItemByID(_ID)._cat0 == null)) 
		{ 
			playButton.setEnabled(false);
			playButton.setText(getString(R.string.qov_waiting_enemy));
			abortButton.setVisibility(View.GONE);

			int _status = GameFeed.getItemByID(_ID)._status;
			if (_status == 100) playButton.setText(String.format(getString(R.string.qov_game_finished), winner));			
			if (_status == 200) playButton.setText(String.format(getString(R.string.qov_game_aborted), winner));
			if (_status == 300) playButton.setText(String.format(getString(R.string.qov_game_timeout), winner));
			if (_status == 0) abortButton.setVisibility(View.VISIBLE);
		}
		else 
		{ 
			playButton.setEnabled(true);
			playButton.setText(getString(R.string.qov_game_play));
			abortButton.setVisibility(View.VISIBLE);
		}
		
		// A _gegner of "-1" disables abort and add-friend; the friend button is still made visible
		// either way.
		if (_item._gegner.equals("-1"))
		{
			abortButton.setEnabled(false);
			friendButton.setEnabled(false);			
		}
		else
		{
			abortButton.setEnabled(true);
			friendButton.setEnabled(true);
		}
		friendButton.setVisibility(Button.VISIBLE);
		
		DrawButtons(_item);
	}
	
	/**
	 * Fills names, avatars, score and markers. When _player1 equals _gegner the two sides swap, so
	 * the _gegner player always lands in the second slot; points 5 and 3 then read "3 - 5".
	 */
	private void DrawButtons(DataFeedGamesItem GamesItem)
	{
		String p1 = GamesItem._player1_name;
		String p2 = GamesItem._player2_name;
		String w1 = GamesItem._quizwins1;
		String w2 = GamesItem._quizwins2;
		String a1 = GamesItem._player1_avatar;
		String a2 = GamesItem._player2_avatar;
		String punkte = String.valueOf(GamesItem._points_p1) + " - " + String.valueOf(GamesItem._points_p2);
		if ( GamesItem._player1.equals( GamesItem._gegner) )
		{
			p2 = GamesItem._player1_name;
			p1 = GamesItem._player2_name;
			w2 = GamesItem._quizwins1;
			w1 = GamesItem._quizwins2;
			a2 = GamesItem._player1_avatar;
			a1 = GamesItem._player2_avatar;			
			punkte = String.valueOf(GamesItem._points_p2) + " - " + String.valueOf(GamesItem._points_p1);
		}
		
		// Both '|' and ',' act as separators, so "1|0,1" gives three entries; String.split drops
		// trailing empty entries, which shortens the array.
		String[] wins1 = w1.replace('|',',').split(",");
		String[] wins2 = w2.replace('|',',').split(",");
		
		ImageView ivPlayer1 = (ImageView)findViewById(R.id.qo_thumb_player1);
		ImageView ivPlayer2 = (ImageView)findViewById(R.id.qo_thumb_player2);
		ivPlayer1.setImageBitmap( Utils.getAvatar(a1, this) );
		ivPlayer2.setImageBitmap( Utils.getAvatar(a2, this) );
		
		TextView tv = (TextView)findViewById(R.id.punkte);
		tv.setText(punkte);
		
		tv = (TextView)findViewById(R.id.player1);
		tv.setText(p1);
		
		tv = (TextView)findViewById(R.id.player2);
		tv.setText(p2);

		// Eighteen markers per player, indices 0 to 17; ColorButton disables any index past the
		// parsed entries.
		ColorButton( 0, wins1, R.id.status_p1_0 );
		ColorButton( 1, wins1, R.id.status_p1_1 );
		ColorButton( 2, wins1, R.id.status_p1_2 );
		ColorButton( 3, wins1, R.id.status_p1_3 );
		ColorButton( 4, wins1, R.id.status_p1_4 );
		ColorButton( 5, wins1, R.id.status_p1_5 );
		ColorButton( 6, wins1, R.id.status_p1_6 );
		ColorButton( 7, wins1, R.id.status_p1_7 );
		ColorButton( 8, wins1, R.id.status_p1_8 );
		ColorButton( 9, wins1, R.id.status_p1_9 );
		ColorButton(10, wins1, R.id.status_p1_10 );
		ColorButton(11, wins1, R.id.status_p1_11 );
		ColorButton(12, wins1, R.id.status_p1_12 );
		ColorButton(13, wins1, R.id.status_p1_13 );
		ColorButton(14, wins1, R.id.status_p1_14 );
		ColorButton(15, wins1, R.id.status_p1_15 );
		ColorButton(16, wins1, R.id.status_p1_16 );
		ColorButton(17, wins1, R.id.status_p1_17 );

		ColorButton( 0, wins2, R.id.status_p2_0 );
		ColorButton( 1, wins2, R.id.status_p2_1 );
		ColorButton( 2, wins2, R.id.status_p2_2 );
		ColorButton( 3, wins2, R.id.status_p2_3 );
		ColorButton( 4, wins2, R.id.status_p2_4 );
		ColorButton( 5, wins2, R.id.status_p2_5 );
		ColorButton( 6, wins2, R.id.status_p2_6 );
		ColorButton( 7, wins2, R.id.status_p2_7 );
		ColorButton( 8, wins2, R.id.status_p2_8 );
		ColorButton( 9, wins2, R.id.status_p2_9 );
		ColorButton(10, wins2, R.id.status_p2_10 );
		ColorButton(11, wins2, R.id.status_p2_11 );
		ColorButton(12, wins2, R.id.status_p2_12 );
		ColorButton(13, wins2, R.id.status_p2_13 );
		ColorButton(14, wins2, R.id.status_p2_14 );
		ColorButton(15, wins2, R.id.status_p2_15 );
		ColorButton(16, wins2, R.id.status_p2_16 );
		ColorButton(17, wins2, R.id.status_p2_17 );
		
		// The fade-in runs once, 500 ms later, through a Handler on the calling thread's looper.
		if (  doAnimation )
		{
			doAnimation = false;			
		    Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		      public void run()
		      {
		    	DoAnimation();
		      }
		    }, 500); 		
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void DoAnimation()
	{
	    // From API 13 up, the layout fades from alpha 0 to 1 over 500 ms; older versions show it
	    // at once and play a slide-in animation.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
	    {
			quiz_overview.setAlpha(0);
			quiz_overview.setVisibility(View.VISIBLE);
			quiz_overview.animate().setDuration(500).alpha(1).
	    	setListener(new AnimatorListenerAdapter() {
	    	    @Override
	    	    public void onAnimationEnd(Animator animation) 
	    	    {
	    	    	// Ende Animation
	    	    }
	    	  });
	    }
	    else
	    {
		    quiz_overview.setVisibility(View.VISIBLE);
		    Animation anim = AnimationUtils.makeInAnimation(this, true);
		    quiz_overview.startAnimation(anim);
	    }		
	}
	
	/**
	 * "1" sets the lost background and "0" the win background, both enabled; an index past the
	 * array or any other value disables the button and leaves its background. With three entries,
	 * index 5 is disabled.
	 */
	private void ColorButton( int status, String[] wins, int btnID )
	{
		final Button btn = (Button)findViewById(btnID); 
		
		if ( status >= wins.length ) btn.setEnabled(false); 
		else if ( wins[status].equals("1")) { btn.setBackgroundResource(R.drawable.em_btn_lost); btn.setEnabled(true); }
		else if ( wins[status].equals("0")) { btn.setBackgroundResource(R.drawable.em_btn_win); btn.setEnabled(true); }
		else btn.setEnabled(false);
	}
	
	public void onStatusClick(View v)
	{
	}

	/**
	 * Assigned in onCreate before any add-friend click can use it.
	 */
	private GameDataCallback CallbackRefreshFriendFeed = null;
	
	/**
	 * _gegner is parsed with Integer.parseInt, which throws NumberFormatException on non-numeric
	 * text. If the ID is already in FriendFeed, a dialog is shown and no request is sent.
	 */
	public void onAddFriend(View v)
	{
		String friendID = GameFeed.getItemByID(_ID)._gegner;
		
		if ( FriendFeed.existsByID(Integer.parseInt(friendID)) )
		{	
   			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);	
   			alertDialog.setPositiveButton(getString(R.string.btn_ok), null);
   			alertDialog.setMessage(getString(R.string.qov_already_friends));
   			alertDialog.setTitle(getString(R.string.qov_addfriend_title));
   			alertDialog.show();			
			return;
		}
		
		GameData gData = new GameData(this, OverviewScreen.class); // Callback für FriendFeed Refresh
		gData.SetCallback(CallbackRefreshFriendFeed);
		gData.AddFriend(friendID);
	}
	
	/**
	 * The opponent's name goes through the application field _msgPlayer, set before ChatActivity
	 * starts, rather than through an intent extra.
	 */
	public void onChat(View v)
	{
		String gegner = GameFeed.getItemByID(_ID)._gegner;
		String friend = GameFeed.getItemByID(_ID).getPlayerName(gegner);
		
		Intent intent = new Intent(this, ChatActivity.class);
		((QuizApp)getApplication())._msgPlayer = friend; // Objektübergabe		    			
		startActivity(intent);			
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	  super.onActivityResult(requestCode, resultCode, data);

	  // Request code 1 comes from onQuizScreen. On RESULT_OK the screen is redrawn from the cached
	  // GameFeed, with no load; the timer restarts in onResume, which follows.
	  if (requestCode == 1)  // Ergebnis aus QuizScreen
	  {
         if(resultCode == RESULT_OK) GameDataFinished(""); // Status String
	  }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.quiz_overview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Only itemRefresh starts a load; every item returns true as handled.
	    switch (item.getItemId()) 
	    {
	        case R.id.itemRefresh:
	        	RefreshQuizData();
	            break;
	        default:
	            break;
	    }
	    return true;
	}	
	
	/**
	 * Clearing resumed and cancelling the countdown together keeps both an ending countdown and a
	 * late load from refreshing the hidden screen.
	 */
	public void onPause()
	{
		super.onPause();

		resumed = false;
		if (quizTimer != null) quizTimer.cancel();
	}
	
	/**
	 * The countdown started here is cancelled at once by RefreshQuizData and restarted when the
	 * load reports back.
	 */
	public void onResume()
	{
		super.onResume();

		if (quizTimer != null) quizTimer.start();
		resumed = true;
		RefreshQuizData();
	}	
	
	/**
	 * Request code 1 is the one onActivityResult checks; the game ID goes to QuizScreen as the
	 * "ID" extra.
	 */
	public void onQuizScreen(View view)
	{
		if ( sound() ) sound_click.start();
			
		Intent intent = new Intent(this, QuizScreen.class);
		intent.putExtra("ID", _ID);
		startActivityForResult(intent, 1);
	}	
	
	/**
	 * The negative "quit" button sends an "abortgame" load whose callback redraws the screen; the
	 * positive "continue" button only dismisses the dialog.
	 */
	public void onQuizAbort(View view)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);	
		alertDialog.setNegativeButton(getString(R.string.qov_game_quit), 
			new DialogInterface.OnClickListener()
			{ public void onClick(DialogInterface dialog, int which) 
			  {
				RefreshQuizData("abortgame");
			  }	
			});
		alertDialog.setPositiveButton(getString(R.string.qov_game_continue), null);
		alertDialog.setMessage(getString(R.string.qov_game_quit_msg));
		alertDialog.setTitle(getString(R.string.qov_game_quit_title));
		alertDialog.show();			
	}

	public void onBackPressed() 
	{
	    super.onBackPressed();
	    // Uses the opposite pair of slide animations to the one set in onCreate.
	    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
	} 

}
