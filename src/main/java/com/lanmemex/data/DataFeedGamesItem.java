/*
 * State of one game between two players: ids and display names, points, round and turn counters,
 * raw strings for quizzes and answers, and up to nine category slots (_catp and _cat0 to _cat8)
 * that each hold three questions. The category fields stay null until they are filled.
 */
package com.lanmemex.data;

import java.io.Serializable;

public class DataFeedGamesItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int _id = 0;
	public String _player1 = "";
	public String _player2 = "";
	public String _notify = "";
	public int _status = 0;
	public String _winner = "";
	public String _quizwins1 = "";
	public String _quizwins2 = "";
	public String _quizzes = "";
	public String _answers1 = "";
	public String _answers2 = "";
	public String _time = "";
	public int _round = 0;
	public int _player = 0;
	public int _turn = 0;
	
	public int _points_p1 = 0;
	public int _points_p2 = 0;
	
	public String _gegner = "";
	public String _player1_name = "";
	public String _player2_name = "";
	public String _player1_avatar = "";
	public String _player2_avatar = "";
	
	public DataFeedGamesItemCat _catp = null;
	public DataFeedGamesItemCat _cat0 = null;
	public DataFeedGamesItemCat _cat1 = null;
	public DataFeedGamesItemCat _cat2 = null;
	public DataFeedGamesItemCat _cat3 = null;
	public DataFeedGamesItemCat _cat4 = null;
	public DataFeedGamesItemCat _cat5 = null;
	public DataFeedGamesItemCat _cat6 = null;
	public DataFeedGamesItemCat _cat7 = null;
	public DataFeedGamesItemCat _cat8 = null;	
	
	/**
	 * Any argument not equal to _player1 yields the second player's name, and a null argument
	 * throws.
	 */
	public String getPlayerName(String player)
	{
		if (player.equals(_player1))
			return _player1_name;
		
		return _player2_name;
	}
}
