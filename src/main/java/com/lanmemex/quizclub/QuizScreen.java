/*
 * Runs one three-round quiz for the game item whose ID comes in the launching intent, then shows a
 * full-screen ad before closing. With no preset category the category picker opens at once; with
 * one, the screen waits for onStartGame. Each round shuffles four answers over the buttons, runs a
 * countdown and records the pick in three pipe-separated strings: question IDs, chosen answer
 * numbers and right/wrong flags. After round three the results go to GameData, and its callback
 * starts the ad chain: video SDK, then AdManager interstitial, then the feed ad, each falling back
 * to the next, with the last step finishing the activity.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.Gender;
import com.lanmemex.data.DataAdFeed;
import com.lanmemex.data.DataAdFeedItem;
import com.lanmemex.data.DataFeedGames;
import com.lanmemex.data.DataFeedGamesItem;
import com.lanmemex.data.DataFeedGamesItemCat;
import com.lanmemex.data.DataFeedGamesItemQuest;
import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;
import com.lanmemex.utils.Utils;
import com.video.adsdk.VideoAdSDK;
import com.video.adsdk.VideoAdSDKListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Implements GameDataCallback so GameDataFinished receives the outcome of the result submission
 * made in NextQuestion.
 */
public class QuizScreen extends Activity implements GameDataCallback{
	/**
	 * Seconds per question; onCreate overwrites it with the app's __playTime.
	 */
	private int quizZeit=20;
	Button btAnswer1, btAnswer2, btAnswer3, btAnswer4;
	Button btCat0, btCat1, btCat2, btCat3, btCat4, btCat5, btCat6, btCat7, btCat8;
	Button btClicked, btGreen;
	ProgressBar progressBar;
	/**
	 * 1-based button position (1..4) holding the right answer, which is always the question's
	 * _answer1 wherever the shuffle put it.
	 */
	int Correct = 0;
	/**
	 * Permutation of answer indexes: button n shows answerTexts[qIDs[n-1]]. It is shuffled in
	 * place for each question, so it stays a permutation of 0..3 across rounds.
	 */
	int[] qIDs = {0, 1, 2, 3 };
	CountDownTimer quizTimer;
	TextView tvQuestion;
	/**
	 * Current round, 1 to 3; NextQuestion ends the game once it passes 3, and AbortQuiz forces it
	 * to 4.
	 */
	int runde = 1;
    DataFeedGames GameFeed = null;
    DataFeedGamesItem GameItem = null;
    DataFeedGamesItemCat GameCat = null;
    DataFeedGamesItemQuest GameQuest = null;
    int _ID=0;
    /**
     * Result strings, every entry ending in "|": the three quiz IDs, the original answer number
     * picked per round (0 for timeout or skipped), and 1 or 0 per round for right or wrong.
     */
    String questions="" ,answers="" ,correct="";
    /**
     * GoNext means the shown question is answered and the next tap advances; Started blocks a
     * second StartGame; Loose means a round has loaded, so back asks before quitting.
     */
    boolean GoNext=false ,Started=false ,Loose=false;
    LinearLayout questionLayout = null;
    LinearLayout questionCat = null;
    MediaPlayer sound_frage=null, sound_category=null, sound_click_weiter=null, sound_click_richtig=null, sound_click_falsch=null;
    ImageView lanmemexAd=null;
    RelativeLayout lanmemexAdLay=null;
    DataAdFeed AdFeed=null;
    DataAdFeedItem AdItem=null;
    /**
     * Set by ad callbacks when the video prefetch or the interstitial load succeeded; the show
     * methods use them to pick a step of the ad chain.
     */
    boolean STVAd_Loaded=false ,FoxAd_Loaded=false;
	
	
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_quiz_screen );
		overridePendingTransition( R.anim.animation_top_down , R.anim.animation_stay );
		
		// GameItem is the object held in the app-wide feed, so the category fields NextQuestion
		// clears are seen through the feed as well.
		GameFeed = ((QuizApp)this.getApplication()).getGameFeed();
		Bundle extras = getIntent().getExtras();
		_ID = extras.getInt( "ID" );
		GameItem = GameFeed.getItemByID( _ID );
		
		progressBar = (ProgressBar)findViewById( R.id.progressBar );
		tvQuestion = (TextView)findViewById( R.id.tvQuestion );
		btAnswer1 = (Button)findViewById( R.id.btAnswer1 );
		btAnswer2 = (Button)findViewById( R.id.btAnswer2 );
		btAnswer3 = (Button)findViewById( R.id.btAnswer3 );
		btAnswer4 = (Button)findViewById( R.id.btAnswer4 );
		btCat0 = (Button)findViewById( R.id.btCat0 );
		btCat1 = (Button)findViewById( R.id.btCat1 );
		btCat2 = (Button)findViewById( R.id.btCat2 );
		btCat3 = (Button)findViewById( R.id.btCat3 );
		btCat4 = (Button)findViewById( R.id.btCat4 );
		btCat5 = (Button)findViewById( R.id.btCat5 );
		btCat6 = (Button)findViewById( R.id.btCat6 );
		btCat7 = (Button)findViewById( R.id.btCat7 );
		btCat8 = (Button)findViewById( R.id.btCat8 );
		questionCat = (LinearLayout)findViewById( R.id.questionCat );
		questionLayout = (LinearLayout)findViewById( R.id.questionLayout );
		
		// Players exist only if sound was enabled here; every later start call checks the same
		// flag first.
		if( this.sound() ) sound_frage = MediaPlayer.create( this, R.raw.swing );
		if( this.sound() ) sound_category = MediaPlayer.create( this, R.raw.closemet );
		if( this.sound() ) sound_click_weiter = MediaPlayer.create( this, R.raw.klick );
		if( this.sound() ) sound_click_richtig = MediaPlayer.create( this, R.raw.empty );
		if( this.sound() ) sound_click_falsch = MediaPlayer.create( this, R.raw.kurz );
		
		quizZeit = ((QuizApp) this.getApplication()).__playTime;
		if( GameItem._catp == null ){
			Started = true;
			StartGame();
		}
		// Ads are requested now so one can be ready when the quiz ends.
		loadAd();
	}
	
	private boolean sound(){
		return ((QuizApp)this.getApplication())._cbSound;
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ){
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.quiz_screen, menu );
		return true;
	}
	
	public void onStartGame( View view ){
		if( Started == false ) StartGame();
	}
	
	/**
	 * Handles both answer taps and the timer's timeout, which calls this with the progress bar.
	 * While GoNext is set, any tap here advances instead of scoring.
	 */
	public void onAnswerClick( View view ){
		// Button click
		if( GoNext ){
			// goto next game
			btAnswer1.setEnabled( false );
			btAnswer2.setEnabled( false );
			btAnswer3.setEnabled( false );
			btAnswer4.setEnabled( false );
			PlayAnimation( false );
			if( this.sound() ) sound_click_weiter.start();
			// The 1000 ms delay lets the slide-out and click sound finish before the next question
			// loads; GoNext is cleared only after NextQuestion has run.
			final Handler handler = new Handler();
			handler.postDelayed( new Runnable(){
				@Override
				public void run(){
					NextQuestion();
					GoNext = false;
				}
			}, 1000 );
			return;
		}
		// Tapping the question text before answering does nothing.
		if( view.getId() == R.id.tvQuestion ){
			// fragetext clicked
			return;
		}
		
		// Stopping the timer first keeps onFinish from scoring the same question a second time.
		quizTimer.cancel();
		
		GoNext = true;
		// Defaults to button 1; the switch overrides for buttons 2 to 4, and a timeout matches no
		// case and is set to 0 below.
		int clicked = 1;
		btClicked = btAnswer1;
		switch( view.getId() ){
		case R.id.btAnswer2:
			clicked = 2;
			btClicked = btAnswer2;
			break;
		case R.id.btAnswer3:
			clicked = 3;
			btClicked = btAnswer3;
			break;
		case R.id.btAnswer4:
			clicked = 4;
			btClicked = btAnswer4;
			break;
		}
		btGreen = btAnswer1;
		switch( Correct ){
		case 2:
			btGreen = btAnswer2;
			break;
		case 3:
			btGreen = btAnswer3;
			break;
		case 4:
			btGreen = btAnswer4;
			break;
		}
		
		
		// Timeout records 0; otherwise the original answer number is stored, e.g. pressing button
		// 2 with qIDs {3,0,2,1} appends 0 + 1, "1|", the right answer.
		if( view.getId() == R.id.progressBar ){
			clicked = 0;
			answers += "0|";
		}else{
			answers += qIDs[ clicked - 1 ] +1 + "|";
		}
		
		
		// On timeout clicked is 0 and never equals Correct, so only the right button turns green.
		if( clicked == Correct ){
			correct += "1|";
			btClicked.setBackgroundResource( R.drawable.em_fragen_gruen );
			btClicked.setTextColor( getResources().getColor( R.color.textcolor_qright ) );
			if( this.sound() ) sound_click_richtig.start();
		}else{
			correct += "0|";
			if( clicked > 0 ){
				btClicked.setBackgroundResource( R.drawable.em_fragen_rot );
				btClicked.setTextColor( getResources().getColor( R.color.textcolor_qwrong ) );
			}
			btGreen.setBackgroundResource( R.drawable.em_fragen_gruen );
			btGreen.setTextColor( getResources().getColor( R.color.textcolor_qright ) );
			if( this.sound() ) sound_click_falsch.start();
		}
		
	}
	
	/**
	 * Slides the question panel in or out and sets its visibility to match.
	 */
	private void PlayAnimation( boolean in ){
		Animation in_out;
		int visible = View.VISIBLE;
		if( in == true ){
			in_out = AnimationUtils.makeInAnimation( this , true );
		}else{
			in_out = AnimationUtils.makeOutAnimation( this , true );
			visible = View.INVISIBLE;
		}
		
		questionLayout.setVisibility( visible );
		questionLayout.startAnimation( in_out );
	}
	
	/**
	 * Shows or hides the category picker; when showing, its sound starts 400 ms later.
	 */
	private void PlayCategory( boolean in ){
		Animation in_out;
		int visible = View.VISIBLE;
		if( in == true ){
			in_out = AnimationUtils.makeInAnimation( this , true );
			final Handler handler = new Handler();
			handler.postDelayed( new Runnable(){
				@Override
				public void run(){
					if( ((QuizApp)getApplication())._cbSound ) sound_category.start();
				}
			}, 400 );
		}else{
			in_out = AnimationUtils.makeOutAnimation( this , true );
			visible = View.INVISIBLE;
			questionCat.startAnimation( in_out );
			if( this.sound() ) sound_click_weiter.start();
		}
		
		questionCat.setVisibility( visible );
		
	}
	
	/**
	 * A preset category goes straight into round one. Otherwise categories 0 to 2 are labelled
	 * without checks once _cat0 exists, and slots 3 to 8 are hidden when null. With neither preset
	 * nor _cat0, nothing is shown.
	 */
	public void StartGame(){
		Started = true;
		
		ImageView click_start = (ImageView)findViewById( R.id.klick_start_logo );
		click_start.setVisibility( View.GONE );
		
		if( GameItem._catp != null ){
			GameCat = GameItem._catp;
			BuildQuestionStr();
			LoadRound();
		}else{
			if( GameItem._cat0 != null ){				
				btCat0.setText( GameItem._cat0._category_name );
				btCat1.setText( GameItem._cat1._category_name );
				btCat2.setText( GameItem._cat2._category_name );
				if( GameItem._cat3 != null ){
					btCat3.setText( GameItem._cat3._category_name );
					btCat3.setVisibility( View.VISIBLE );
				}else{
					btCat3.setVisibility( View.GONE );
				}
				if( GameItem._cat4 != null ){
					btCat4.setText( GameItem._cat4._category_name );
					btCat4.setVisibility( View.VISIBLE );
				}else{
					btCat4.setVisibility( View.GONE );
				}
				if( GameItem._cat5 != null ){
					btCat5.setText( GameItem._cat5._category_name );
					btCat5.setVisibility( View.VISIBLE );
				}else{
					btCat5.setVisibility( View.GONE );
				}
				if( GameItem._cat6 != null ){
					btCat6.setText( GameItem._cat6._category_name );
					btCat6.setVisibility( View.VISIBLE );
				}else{
					btCat6.setVisibility( View.GONE );
				}
				if( GameItem._cat7 != null ){
					btCat7.setText( GameItem._cat7._category_name );
					btCat7.setVisibility( View.VISIBLE );
				}else{
					btCat7.setVisibility( View.GONE );
				}
				if( GameItem._cat8 != null ){
					btCat8.setText( GameItem._cat8._category_name );
					btCat8.setVisibility( View.VISIBLE );
				}else{
					btCat8.setVisibility( View.GONE );
				}
				
				PlayCategory( true );
			}
		}
	}
	
	/**
	 * Any view not matching btCat1 to btCat8 keeps _cat0. LoadRound waits 500 ms so the picker can
	 * slide out first.
	 */
	public void onCatClick( View v ){
		PlayCategory( false );
		
		GameCat = GameItem._cat0;
		if( v.getId() == R.id.btCat1 ) GameCat = GameItem._cat1;
		if( v.getId() == R.id.btCat2 ) GameCat = GameItem._cat2;
		if( v.getId() == R.id.btCat3 ) GameCat = GameItem._cat3;
		if( v.getId() == R.id.btCat4 ) GameCat = GameItem._cat4;
		if( v.getId() == R.id.btCat5 ) GameCat = GameItem._cat5;
		if( v.getId() == R.id.btCat6 ) GameCat = GameItem._cat6;
		if( v.getId() == R.id.btCat7 ) GameCat = GameItem._cat7;
		if( v.getId() == R.id.btCat8 ) GameCat = GameItem._cat8;
		
		BuildQuestionStr();
		
		final Handler handler = new Handler();
		handler.postDelayed( new Runnable(){
			@Override
			public void run(){
				LoadRound();
			}
		}, 500 );
	}
	
	/**
	 * Needs GameCat set; builds "id1|id2|id3|" from the quiz IDs in round order.
	 */
	private void BuildQuestionStr(){
		questions = GameCat._q1._quiz_id + "|";
		questions += GameCat._q2._quiz_id + "|";
		questions += GameCat._q3._quiz_id + "|";
	}
	
	/**
	 * Setting Loose here makes back press ask for confirmation from the first question on.
	 */
	private void LoadRound(){
		Loose = true;
		if( runde == 1 ){
			GameQuest = GameCat._q1;
		}
		if( runde == 2 ){
			GameQuest = GameCat._q2;
		}
		if( runde == 3 ){
			GameQuest = GameCat._q3;
		}
		
		LoadQuestion();
	}
	
	/**
	 * Fisher-Yates shuffle in place: from the last position down, each slot swaps with a random
	 * index at or below it.
	 */
	static void shuffleArray( int[] array ){
		Random rnd = new Random();
		for( int i = array.length - 1 ; i > 0 ; i-- ){
			int index = rnd.nextInt( i + 1 );
			// swap
			int temp = array[ index ];
			array[ index ] = array[ i ];
			array[ i ] = temp;
		}
	}
	
	/**
	 * Shows GameQuest on the question view and buttons, resets their look, works out Correct and
	 * starts the countdown.
	 */
	public void LoadQuestion(){
		if( this.sound() ) sound_frage.start();
		
		shuffleArray( qIDs );
		String[] answerTexts = new String[] { GameQuest._answer1 , GameQuest._answer2 , GameQuest._answer3 , GameQuest._answer4 };
		
		// Build answers
		tvQuestion.setText( GameQuest._question );
		btAnswer1.setText( answerTexts[ qIDs[ 0 ] ] );
		btAnswer2.setText( answerTexts[ qIDs[ 1 ] ] );
		btAnswer3.setText( answerTexts[ qIDs[ 2 ] ] );
		btAnswer4.setText( answerTexts[ qIDs[ 3 ] ] );
		
		btAnswer1.setBackgroundResource( R.drawable.em_fragen );
		btAnswer2.setBackgroundResource( R.drawable.em_fragen );
		btAnswer3.setBackgroundResource( R.drawable.em_fragen );
		btAnswer4.setBackgroundResource( R.drawable.em_fragen );
		try{
			btAnswer1.setTextColor( getResources().getColor( R.color.textcolor ) );
			btAnswer2.setTextColor( getResources().getColor( R.color.textcolor ) );
			btAnswer3.setTextColor( getResources().getColor( R.color.textcolor ) );
			btAnswer4.setTextColor( getResources().getColor( R.color.textcolor ) );
		}catch( Exception e ){
		}
		btAnswer1.setEnabled( true );
		btAnswer2.setEnabled( true );
		btAnswer3.setEnabled( true );
		btAnswer4.setEnabled( true );
		
		PlayAnimation( true );
		
		// answerTexts[0] is _answer1, so the right button is the one whose qIDs entry is 0; e.g.
		// qIDs {2,3,0,1} gives Correct 3.
		Correct = 1;
		if( qIDs[ 1 ] == 0 ) Correct = 2;
		if( qIDs[ 2 ] == 0 ) Correct = 3;
		if( qIDs[ 3 ] == 0 ) Correct = 4;
		
		// Progress is in tenths of a second: quizZeit 20 gives a maximum of 200, and each 100 ms
		// tick sets remaining ms / 100.
		progressBar.setProgress( quizZeit * 10 );
		progressBar.setMax( quizZeit * 10 );
		quizTimer = new CountDownTimer( quizZeit * 1000 , 100 ){
			public void onTick( long millisUntilFinished ){
				progressBar.setProgress( (int) ( millisUntilFinished / 100 ) );
			}
			
			public void onFinish(){
				progressBar.setProgress( 0 );
				// Passing the progress bar makes onAnswerClick score the round as unanswered.
				onAnswerClick( progressBar );
			}
		}.start();
		
	}
	
	/**
	 * After round three, clears the played category on the shared GameItem (the preset slot, or
	 * all nine), writes the item back to the feed and app, and submits results; GameDataFinished
	 * receives the outcome.
	 */
	public void NextQuestion(){
		runde += 1;
		if( runde > 3 ){
			// End
			if( GameItem._catp != null ){
				GameItem._catp = null;
			}else{
				GameItem._cat0 = null;
				GameItem._cat1 = null;
				GameItem._cat2 = null;
				GameItem._cat3 = null;
				GameItem._cat4 = null;
				GameItem._cat5 = null;
				GameItem._cat6 = null;
				GameItem._cat7 = null;
				GameItem._cat8 = null;
			}
			GameFeed.setItemByID( _ID, GameItem );
			((QuizApp)this.getApplication()).setGameFeed( GameFeed );
			
			Intent returnIntent = new Intent();
			// The result is set before submitting so the caller gets RESULT_OK whenever the
			// activity later finishes.
			setResult( RESULT_OK, returnIntent );
			
			GameData gData = new GameData( this , QuizOverview.class );
			gData.SetCallback( this );
			gData.SubmitGameResults( String.valueOf( _ID ), questions, answers, correct );
			
		}else{
			LoadRound();
		}
		
	}

	/**
	 * Only "-$OK$-" starts the ad chain and closing; any other result leaves the screen open.
	 */
	@Override
	public boolean GameDataFinished( String result ){
		if( result.equals( "-$OK$-" ) ){
			doFinish();
		}
		return true;
	}
	
	/**
	 * Before a round has loaded, back goes to the ad chain and closes without submitting; after
	 * that it shows the quit dialog.
	 */
	@Override
	public void onBackPressed(){
		if( Loose ) doExit();
		else doFinish();
	}
	
	private void doFinish(){
		// Null before the first question; cancelling keeps the timeout from scoring after leaving.
		if( quizTimer != null ) quizTimer.cancel();
		showAd();
	}
	
	private void finalFinish(){
		finish();
		overridePendingTransition( R.anim.animation_stay , R.anim.animation_top_up );
	}
	
	/**
	 * Opens the feed ad's link, then closes; with no feed item it only closes.
	 */
	public void onAdClick( View view ){
		if( AdItem != null ){
			// load new link
			Intent browserIntent = new Intent( Intent.ACTION_VIEW , Uri.parse( AdItem.GetLink() ) );
			startActivity( browserIntent );
		}
		finalFinish();
	}
	
	public void onAdCloseClick( View view ){	
		finalFinish();
	}
	/*---------------------------------------- AD Stuff ------------------------------------------*/
	private AdManager mManager;
	/**
	 * Prepares all three ad sources when Utils.mod of the counter and __fullAdMod returns 0, so
	 * showAd can pick later; the counter rises on every call either way.
	 */
	private void loadAd(){
		int fullAdCount = ((QuizApp)this.getApplication()).__fullAdCount;
		int fullAdMod = ((QuizApp)this.getApplication()).__fullAdMod;
		if( Utils.mod( fullAdCount, fullAdMod ) == 0 ){
			
			// 1 SendToVideo AD
			if( this.TestFC() ){
				// The video ad is registered only while the daily cap allows.
				String StvKey = ((QuizApp)this.getApplication()).__adSTVFullKey;
				VideoAdSDK.registerWithPublisherID( getApplicationContext(), StvKey, new VideoAdSDKListener(){
					@Override
					public void onAdvertisingPrefetchingDidComplete(){
						STVAd_Loaded = true;
					}
					
					@Override
					public void onAdvertisingNotAvailable(){
						// not used
					}
					
					// Failure falls through to the interstitial only if a prefetch had already
					// completed.
					@Override
					public void onAdvertisingFailedToLoad( Exception arg0 ){
						// 2 fox ads if stv fails
						if( STVAd_Loaded ) showFoxAd();
					}
					
					@Override
					public void onAdvertisingEventTracked( String arg0 ){
						// not used
					}
					
					@Override
					public void onAdvertisingClicked(){
						// not used
					}
					
					@Override
					public void onPrefetcherProgress( double percent ){
						// not used
					}
					
					@Override
					public void onAdvertisingIsReadyToPlay(){
						// Counts this showing against the daily cap and saves it.
						VideoAdSDK.startAdvertising();
						SetFC();
					}
					
					@Override
					public void onAdvertisingWillShow(){
						// not used
					}
					
					// After the video hides, the chain continues with the interstitial; showFoxAd
					// itself falls back to the feed ad or finishes.
					@Override
					public void onAdvertisingDidHide(){
						// 2 fox ads if stv fails
						showFoxAd();
					}
					
					@Override
					public void onAdvertisingTimedOut(){
						// not used
					}

				});
				VideoAdSDK.startPrefetching();
			}
			
			// 2 Fox ADS
			String foxKey = ((QuizApp)this.getApplication()).__adFoxFullKey;
			
			// Interstitials only, with video off and fixed keyword, age and gender targeting.
			mManager = new AdManager( this, "http://my.mobfox.com/request.php", foxKey, true );
			mManager.setInterstitialAdsEnabled( true );
			mManager.setVideoAdsEnabled( false );
			mManager.setPrioritizeVideoAds( false );
			
			ArrayList<String> keywords = new ArrayList<String>();
			keywords.add( "sports" );
			keywords.add( "hunting" );
			mManager.setKeywords( keywords );
			mManager.setUserAge( 35 );
			mManager.setUserGender( Gender.MALE );
			
			// Closing or clicking the interstitial moves on to the feed ad step, which finishes
			// the activity when that ad is not ready.
			AdListener foxListener = new AdListener(){
				@Override
				public void adClosed( Ad arg0, boolean arg1 ){
					// 3 Lanmemex ads if fox ads fails
					showLanmemexAd();
				}
				
				@Override
				public void adLoadSucceeded( Ad arg0 ){
					FoxAd_Loaded = true;
				}
				
				@Override
				public void adShown( Ad arg0, boolean arg1 ){
					// not used
				}
				
				@Override
				public void adClicked(){
					// 3 Lanmemex ads if fox ads fails
					showLanmemexAd();
				}
				
				@Override
				public void noAdFound(){
					// not used
				}
			};
			mManager.setListener( foxListener );
			mManager.requestAd();
			
			// 3 Lanmemex ads
			AdFeed = ((QuizApp)this.getApplication()).getAdFeed();
			// lanmemexAdLay is set only when the bitmap loads, and showLanmemexAd relies on that
			// to decide.
			if( AdFeed != null ){
				AdItem = AdFeed.randomAd( true );
				if( AdItem != null ){
					// Load image
					Bitmap AdBmp = Utils.loadImage( AdItem._img , this );
					if( AdBmp != null ){
						lanmemexAd = (ImageView)findViewById( R.id.fullAdImg );
						lanmemexAd.setImageBitmap( AdBmp );
						lanmemexAd.setVisibility( View.VISIBLE );
						lanmemexAdLay = (RelativeLayout)findViewById( R.id.fullAd );
					}
				}
			}
		}
		((QuizApp)this.getApplication()).__fullAdCount++;
	}
	
	/**
	 * Daily cap: when today's formatted date differs from the stored one, the count resets to 0
	 * and the date is saved; the trim covers the pattern's trailing space. Video is allowed while
	 * the count is below __adSTVfc.
	 */
	private boolean TestFC(){
		// test for change of day
		CharSequence dateText = DateFormat.format( "MMMM d, yyyy ", new Date().getTime() );
		String olddate = ((QuizApp)this.getApplication()).__adSTVcapDate;
		if( dateText.toString().trim().equals( olddate.trim() ) == false ){
			((QuizApp)this.getApplication()).__adSTVcap = 0;
			((QuizApp)this.getApplication()).__adSTVcapDate = dateText.toString();
		}
		// maxcap = __adSTVfc
		return ((QuizApp)this.getApplication()).__adSTVcap < ((QuizApp)this.getApplication()).__adSTVfc;
	}
	
	/**
	 * Raises the count and persists it through GameData.SaveUserData.
	 */
	private void SetFC(){
		((QuizApp)this.getApplication()).__adSTVcap++;
		GameData gData = new GameData( this , SettingsSettingActivity.class );
		gData.SaveUserData();
	}
	
	/**
	 * Plays the video when prefetched and __adSTVFull is 1, otherwise tries the interstitial.
	 */
	private void showAd(){
		int adSTVFull = ((QuizApp)this.getApplication()).__adSTVFull;
		if( STVAd_Loaded && ( adSTVFull == 1 ) ) VideoAdSDK.playAdvertising();
		else showFoxAd();
	}
	
	private void showFoxAd(){
		int adFoxFull = ((QuizApp)this.getApplication()).__adFoxFull;
		// Requires the manager, the SDK's own loaded state, the listener's success flag and
		// __adFoxFull equal to 1.
		if( ( mManager != null ) && ( mManager.isAdLoaded() ) && FoxAd_Loaded && ( adFoxFull == 1 ) ) mManager.showAd();
		else showLanmemexAd();
	}
	
	private void showLanmemexAd(){
		int adLanmemexFull = ((QuizApp)this.getApplication()).__adLanmemexFull;
		// The feed ad shows when it is enabled, or as a last resort when neither network loaded.
		// It needs lanmemexAdLay, which is set only when its image loaded.
		if( ( lanmemexAdLay != null ) && ( adLanmemexFull == 1 || ( FoxAd_Loaded == false && STVAd_Loaded == false ) ) ){
			// Shows the feed ad over the hidden quiz panels; onAdClick or onAdCloseClick then
			// closes the screen.
			lanmemexAdLay.setVisibility( View.VISIBLE );
			
			questionCat.setVisibility( View.INVISIBLE );
			questionLayout.setVisibility( View.INVISIBLE );
		}else{
			finalFinish();
		}
	}
	
	/*---------------------------------------- AD AddOn -------------------------------------------*/
	
	private void AbortQuiz(){
		// Pads results for unplayed rounds, counting an answered current question as played. E.g.
		// runde 2 unanswered adds "0|0|" for rounds 2 and 3 to both strings; runde then becomes 4,
		// so NextQuestion goes to 5 and ends.
		if( GoNext ) runde += 1;
		String str_add = "";
		if( runde == 1 ) str_add = "0|0|0|";
		if( runde == 2 ) str_add = "0|0|";
		if( runde == 3 ) str_add = "0|";
		
		answers += str_add;
		correct += str_add;
		runde = 4;
		NextQuestion();
	}
	
	/**
	 * Quit aborts and submits the padded results; continue only dismisses the dialog.
	 */
	private void doExit(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder( this );
		alertDialog.setNegativeButton( getString( R.string.qov_game_quit ), new DialogInterface.OnClickListener(){
			@Override
			public void onClick( DialogInterface dialog, int which ){
				AbortQuiz();
			}
		} );
		
		alertDialog.setPositiveButton( getString( R.string.qov_game_continue ), null );
		alertDialog.setMessage( getString( R.string.qov_game_quit_msg ) );
		alertDialog.setTitle( getString( R.string.qov_game_quit_title ) );
		alertDialog.show();
		
	}
}
