/*
 * One row of a statistics list with user identity, avatar, rank string, score, play counts and a
 * float ratio.
 */
package com.lanmemex.data;

import java.io.Serializable;

public class DataFeedStatisticItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String _username = "";
	public String _rang = "";
	public String _avatar = "";
	public int _userid = 0;
	public int _score = 0;
	public int _plays = 0;
	public int _wins = 0;
	public int _loses = 0;
	public int _ties = 0;
	public float _ratio = 0;
}
