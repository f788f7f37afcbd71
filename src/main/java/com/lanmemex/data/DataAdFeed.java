/*
 * Holds a list of ad entries and picks one at random from those whose image has finished loading
 * and whose full-screen flag matches the request. loadAds starts an image fetch for each entry
 * that is neither loaded nor loading, and passes the entry itself to Utils.LoadAdsFromURL.
 * randomAd considers only entries with _loaded set, so it returns null until at least one matching
 * entry has loaded.
 */
package com.lanmemex.data;

import android.content.Context;

import com.lanmemex.utils.Utils;

import java.io.Serializable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class DataAdFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DataAdFeedItem> _adlist = null;
	/**
	 * Only addItem raises this count, and every loop here uses it as its bound.
	 */
	private int _adcount = 0;
	
	public DataAdFeed()
	{
		_adlist = new Vector<DataAdFeedItem>(0);
	}

	public void addItem(DataAdFeedItem item) {
		_adlist.add(item);
		_adcount++;
	}
	
	public DataAdFeedItem getItem(int location) {
		return _adlist.get(location);
	}
	
	public int getItemCount() {
		return _adcount;
	}
	
	public DataAdFeedItem randomAd(boolean full)
	{
		DataAdFeedItem item = null;
		int count = 0;
		for (int i=0; i<_adcount; i++)
		{
			if ((this.getItem(i)._loaded==true)&&(this.getItem(i)._fullAd==full))
				count++;
		}
		// The first pass counted the matching ads so that nextInt gets a positive bound; with zero
		// matches, null is returned instead.
		if (count!=0)
		{
			Random rand = new Random();
			int random = rand.nextInt(count);
			// The second pass walks the same matching entries and returns the one at position
			// random; with count 3 and random 1, the second matching entry is returned.
			for (int i=0; i<_adcount; i++)
			{
				if ((this.getItem(i)._loaded==true)&&(this.getItem(i)._fullAd==full))
				{
					if (random==0)
						return this.getItem(i);
					
					random--;
				}
			}
		}
		return item;
	}
	
	public void loadAds(Context context)
	{
		for (int i=0; i<_adcount; i++)
		{
			if ((this.getItem(i)._loaded==false)&&(this.getItem(i)._loading==false))
			{
				// Setting _loading before the fetch stops a repeated loadAds call from starting a
				// second fetch for the same entry.
				this.getItem(i)._loading = true;
				Utils.LoadAdsFromURL(this.getItem(i)._img,context,this.getItem(i));
			}
		}
	}
}
