/*
 * One quiz question with its text, four answer strings and the id of the quiz it belongs to.
 */
package com.lanmemex.data;

import java.io.Serializable;

public class DataFeedGamesItemQuest implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String _question = "";
	public String _answer1 = "";
	public String _answer2 = "";
	public String _answer3 = "";
	public String _answer4 = "";
	public int _quiz_id = 0;
}
