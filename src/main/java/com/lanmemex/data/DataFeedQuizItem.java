/*
 * One row of the quiz overview with player, status and display fields; setType, setText and
 * setButton return the same object so calls can be chained.
 */
package com.lanmemex.data;

import java.io.Serializable;

public class DataFeedQuizItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String _runde = "";
	public String _gegner = "";
	public String _punkte = "";
	public String _zeit = "";
	public int _status = 0;
	public int _gamewin = 0;
	public int _ID = 0;
	public String _player1_name = "";
	public String _player2_name = "";
	public String _player1 = "";
	public String _player2 = "";
	public String _waitinglist = "";
	public String _avatar = "";
	public int _item_type = 30;
	public boolean _show_button = false;
	public int _item_image = 0;
	
	/**
	 * Any argument other than _player1 yields the second player's name.
	 */
	public String getPlayerName(String player)
	{
		if (player.equals(_player1))
			return _player1_name;
		
		return _player2_name;
	}

	public DataFeedQuizItem setType(int type)
	{
		this._item_type = type;
		return this;
	}

	/**
	 * The text is written into _player1_name, the same field getPlayerName returns for the first
	 * player.
	 */
	public DataFeedQuizItem setText(String text)
	{
		this._player1_name = text;
		return this;
	}

	public DataFeedQuizItem setButton(boolean show)
	{
		this._show_button = show;
		return this;
	}
}
