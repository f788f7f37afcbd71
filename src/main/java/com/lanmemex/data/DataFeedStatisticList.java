/*
 * Append-only list of statistic rows whose counter is raised on each add; getItem throws for an
 * index outside the list.
 */
package com.lanmemex.data;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class DataFeedStatisticList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DataFeedStatisticItem> _list = null;
	private int _count = 0;
	
	public DataFeedStatisticList()
	{
		_list = new Vector<DataFeedStatisticItem>(0);
	}

	public void addItem(DataFeedStatisticItem item) {
		_list.add(item);
		_count++;
	}
	
	public DataFeedStatisticItem getItem(int location) {
		return _list.get(location);
	}

	public int getItemCount() {
		return _count;
	}
}
