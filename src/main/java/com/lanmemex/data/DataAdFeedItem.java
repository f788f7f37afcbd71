/*
 * One ad entry with its link, image source, full-screen flag and load-progress flags; GetLink
 * returns the link unchanged when it contains an http or https scheme anywhere, and otherwise
 * prefixes a fixed host.
 */
package com.lanmemex.data;

import java.io.Serializable;

public class DataAdFeedItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String _link = "";
	public String _img = "";
	public boolean _fullAd = false;
	public boolean _loaded = false;
	public boolean _loading = false;
	
	public String GetLink()
	{
		if (_link.contains("http://") || _link.contains("https://"))
			return _link;
		
		return "http://www.adhost.example/"+_link;
	}
}
