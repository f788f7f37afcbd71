/*
 * Holds state shared by the app's activities while the process lives: the loaded feeds, user
 * fields, settings and ad configuration. Activities read and write it by casting getApplication().
 * For example, OverviewScreen rereads the quiz feed after each load and sets _currentGame before
 * opening a game.
 */
package com.lanmemex.quizclub;

import android.app.Application;

import com.lanmemex.data.DataAdFeed;
import com.lanmemex.data.DataFeedGames;
import com.lanmemex.data.DataFeedQuiz;
import com.lanmemex.data.DataFeedStatistic;
import com.lanmemex.data.DataFriendFeed;

public class QuizApp extends Application {
		
	private String userData = "";	
	private DataFeedQuiz QuizFeed = null;
	private DataFeedGames GameFeed = null;
	private DataFriendFeed FriendFeed = null;
	private DataFeedStatistic StatisticFeed = null;
	private DataAdFeed AdFeed = null;
	
	public String _userid = "";
	public String _username = "";
	public String _password = "";
	public String _email = "";
	public String _points = "";
	public String _avatar = "";	
	public String _premium = "";
	public String _categorylist = "";
	public String _msgPlayer = "";	
	
	/**
	 * Decides whether OverviewScreen plays its click sound; on by default.
	 */
	public boolean _cbSound = true;
	public boolean _cbVibrate = true;
	
	
	public int __fullAdCount=3;
	public int __fullAdMod=4;
	
	/**
	 * Weights that OverviewScreen.LoadAd uses to choose the ad source. With these defaults (own
	 * feed 0, banner view 1), only the banner view is used.
	 */
	public int __adLanmemex=0;
	public int __adLanmemexFull=0;
	public int __adFox=1;
	public int __adFoxFull=0;
	public int __adSTVFull=1;
	
	
	/**
	 * Key that OverviewScreen passes when it builds the banner view.
	 */
	public String __adFoxBannerKey="";
	public String __adFoxFullKey="";
	public String __adSTVFullKey="";
	
	public int __adSTVcap = 0;
	public int __adSTVfc = 0;
	public String __adSTVcapDate="";
	
	
	public int __playTime=20;
	
	public int __rndRegister=0;
	
	public String _pushID = "";
	
	/**
	 * List position of the last tapped game row; -1 before any tap.
	 */
	public int _currentGame = -1;
	
	
	
	
    public String getUserData(){
    	return userData;
    }
    
    public void setUserData(String Userdata){
    	userData = Userdata;
    }

    public DataFeedQuiz getQuizFeed() {
        return QuizFeed;
    }

    public void setQuizFeed(DataFeedQuiz QuizFeed) {
        this.QuizFeed = QuizFeed;                
    }

    public DataFeedGames getGameFeed() {
        return GameFeed;
    }

    public void setGameFeed(DataFeedGames GameFeed) {
        this.GameFeed = GameFeed;                
    }    
    
    public DataFriendFeed getFriendFeed() {
        return FriendFeed;
    }
    
    public void setFriendFeed(DataFriendFeed FriendFeed) {
        this.FriendFeed = FriendFeed;                
    }    
    
    public DataFeedStatistic getStatistic() {
        return StatisticFeed;
    }

    public void setStatistic(DataFeedStatistic StatisticFeed) {
        this.StatisticFeed = StatisticFeed;                
    }    
    

    public DataAdFeed getAdFeed() {
        return AdFeed;
    }
    
    /**
     * Setting the feed also calls its loadAds with this application.
     */
    public void setAdFeed(DataAdFeed AdFeed) {
        this.AdFeed = AdFeed; 
        AdFeed.loadAds(this);
    }   
    
  
}
