/*
 * One category in a game: its id and name plus three question slots, each null until assigned.
 */
package com.lanmemex.data;

import java.io.Serializable;

public class DataFeedGamesItemCat implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int _category_id = 0;
	public String _category_name = "";
	public DataFeedGamesItemQuest _q1 = null;
	public DataFeedGamesItemQuest _q2 = null;
	public DataFeedGamesItemQuest _q3 = null;
}
