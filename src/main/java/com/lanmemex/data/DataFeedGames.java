/*
 * Ordered store of game entries found by their _id through a linear scan; setItemByID replaces an
 * entry with the same id in place or appends the new one.
 */
package com.lanmemex.data;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class DataFeedGames implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DataFeedGamesItem> _itemlist = null;
	private int _itemcount = 0;
	
	public DataFeedGames()
	{
		_itemlist = new Vector<DataFeedGamesItem>(0);
	}

	public void addItem(DataFeedGamesItem item) {
		_itemlist.add(item);
		_itemcount++;
	}
	
	public DataFeedGamesItem getItem(int location) {
		return _itemlist.get(location);
	}
	
	/**
	 * Returns the first index whose _id matches, or -1 when none does.
	 */
	public int getLocationByID(int ID) {
		for (int i=0; i<_itemcount; i++)
		{
			if (this.getItem(i)._id==ID)
				return i;
		}
		return -1;
	}
	
	public DataFeedGamesItem getItemByID(int ID) {
		int loc = this.getLocationByID(ID);
		if (loc>=0)
			return _itemlist.get(loc);
		
		// An unknown id yields a fresh default item rather than null, and that item is not added
		// to the list.
		return new DataFeedGamesItem();
	}

	/**
	 * Returns true only when the item was appended, and false when it replaced an existing entry.
	 */
	public boolean setItemByID(int ID, DataFeedGamesItem item) {
		int loc = this.getLocationByID(ID);
		boolean retval = false;
		if (loc>=0)
			_itemlist.set(loc, item);
		else
		{
			addItem(item);
			retval = true;
		}
		
		return retval;
	}
	
	public int getItemCount() {
		return _itemcount;
	}
}
