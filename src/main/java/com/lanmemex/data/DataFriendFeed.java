/*
 * Friend list found by _userid through a linear scan; setItemByID replaces a matching entry in
 * place or appends the new one, and returns true only when it appends.
 */
package com.lanmemex.data;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class DataFriendFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DataFriendFeedItem> _friendlist = null;
	private int _friendcount = 0;
	
	public DataFriendFeed()
	{
		_friendlist = new Vector<DataFriendFeedItem>(0);
	}

	public void addItem(DataFriendFeedItem item) {
		_friendlist.add(item);
		_friendcount++;
	}
	
	public DataFriendFeedItem getItem(int location) {
		return _friendlist.get(location);
	}
	
	public int getItemCount() {
		return _friendcount;
	}
	
	/**
	 * Returns the first index whose _userid matches, or -1 when the id is absent.
	 */
	public int getLocationByID(int ID) {
		for (int i=0; i<_friendcount; i++)
		{
			if (this.getItem(i)._userid==ID)
				return i;
		}
		return -1;
	}
	
	/**
	 * True exactly when getLocationByID finds an index of 0 or more.
	 */
	public boolean existsByID(int ID) {
		int loc = this.getLocationByID(ID);
		if (loc>=0)
			return true;
		
		return false;
	}
	
	public DataFriendFeedItem getItemByID(int ID) {
		int loc = this.getLocationByID(ID);
		if (loc>=0)
			return _friendlist.get(loc);
		
		// A missing id returns a fresh empty item that is not stored, never null.
		return new DataFriendFeedItem();
	}

	public boolean setItemByID(int ID, DataFriendFeedItem item) {
		int loc = this.getLocationByID(ID);
		boolean retval = false;
		if (loc>=0)
			_friendlist.set(loc, item);
		else
		{
			this.addItem(item);
			retval = true;
		}
		
		return retval;
	}
}
