/*
 * A notification value with a type code; a nonzero _deleted marks it as removed.
 */
package com.lanmemex.data;

import java.io.Serializable;

public class DataFeedNotifyItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String _value = "";
	public int _type = 0;
	public int _deleted = 0;
}
