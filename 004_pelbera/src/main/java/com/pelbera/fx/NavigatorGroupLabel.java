/*
 * Navigator entry holding only a title, with no content and no loading node.
 */
package com.pelbera.fx;

public class NavigatorGroupLabel extends NavigatorItem
{
	public NavigatorGroupLabel(String strTitle) {
		super(strTitle, null, null);
	}
} // end class
