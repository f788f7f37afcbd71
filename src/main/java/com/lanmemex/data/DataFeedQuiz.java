/*
 * Keeps the quiz overview rows and a separate notification list, each with its own counter raised
 * on add.
 */
package com.lanmemex.data;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class DataFeedQuiz implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DataFeedQuizItem> _itemlist = null;
	private int _itemcount = 0;
	private List<DataFeedNotifyItem> _notifylist = null;
	private int _notifycount = 0;
	
	public DataFeedQuiz()
	{
		_itemlist = new Vector<DataFeedQuizItem>(0);
		_notifylist = new Vector<DataFeedNotifyItem>(0);
	}

	public void addItem(DataFeedQuizItem item) {
		_itemlist.add(item);
		_itemcount++;
	}
	
	public DataFeedQuizItem getItem(int location) {
		return _itemlist.get(location);
	}

	public int getItemCount() {
		return _itemcount;
	}

	/**
	 * Items already flagged as deleted are dropped on add, so the notify count covers only items
	 * that were live when added.
	 */
	public void addNotifyItem(DataFeedNotifyItem item) {
		if (item._deleted==0)
		{
			_notifylist.add(item);
			_notifycount++;
		}
	}
	
	public DataFeedNotifyItem getNotifyItem(int location) {
		return _notifylist.get(location);
	}
	
	public int getNotifyItemCount() {
		return _notifycount;
	}

	/**
	 * Sets only the flag on the stored item; the entry stays in the list, so getNotifyItem still
	 * returns it and the count is unchanged.
	 */
	public void SetDeleted(int index) {
		_notifylist.get(index)._deleted = 1;
	}
}
