/*
 * One friend, with display name, avatar and numeric user id.
 */
package com.lanmemex.data;

import java.io.Serializable;

public class DataFriendFeedItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String _username = "";
	public String _avatar = "";
	public int _userid = 0;
}
