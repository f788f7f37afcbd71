/*
 * Game statistics for one player: counts of plays, wins, ties and losses, rank values, and four
 * lists of rows.
 */
package com.lanmemex.data;

import java.io.Serializable;

public class DataFeedStatistic implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int _plays = 0;
	public int _wins = 0;
	public int _ties = 0;
	public int _loses = 0;
	public int _anz_fragen = 0;
	public int _rang = 0;
	public int _rang_all = 0;
	/**
	 * Each list is created here, so it is empty rather than null when no rows are filled in.
	 */
	public DataFeedStatisticList _toplist = new DataFeedStatisticList();
	public DataFeedStatisticList _fragenlist = new DataFeedStatisticList();
	public DataFeedStatisticList _categorylist = new DataFeedStatisticList();
	public DataFeedStatisticList _friendlist = new DataFeedStatisticList();
}
