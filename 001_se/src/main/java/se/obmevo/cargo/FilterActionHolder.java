/*
 * Holds an ID and a class name, and marks the entry as a filter or an action. getChildren returns
 * the mutable child list itself, so callers build the tree by adding to it.
 */
package se.obmevo.cargo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterActionHolder implements Serializable
	{
	private static final long serialVersionUID = 1L;

	public static final String TYPE_FILTER     = "filter";
	public static final String TYPE_ACTION     = "action";

	private final int  miSystemID;
	private final String mstrClass;
	private String mstrType;
	private final List<FilterActionHolder> mvChildren;

	public FilterActionHolder( int iID, String strClass)
		{
		miSystemID = iID;
		mstrClass = strClass;
		// A class name that contains CargoFilter anywhere, such as CargoFilterDate, is a filter;
		// every other name is an action. A null class name throws here.
		if(mstrClass.indexOf( "CargoFilter" ) != -1)
			{
			mstrType = TYPE_FILTER;
			}
		else
			{
			mstrType = TYPE_ACTION;
			}
		mvChildren = new ArrayList<FilterActionHolder>();
		}
	public List<FilterActionHolder> getChildren()
		{
		return mvChildren;
		}
	public int getID()
		{
		return miSystemID;
		}
	public String getType()
		{
		return mstrType;
		}
	}
