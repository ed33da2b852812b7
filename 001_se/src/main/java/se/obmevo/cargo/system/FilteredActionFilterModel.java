/*
 * A filtered-action tree node that refers to one filter by its ID, kept under the "filterID"
 * property. Unlike the action set node it can have children. It reports the tree type "filter",
 * and toString returns only the stored ID.
 */
package se.obmevo.cargo.system;

//=========================================================================================
//
// Class definitions
//
//=========================================================================================

public class FilteredActionFilterModel extends AFilteredActionModel 
{

	//------------------------------------------------------------------------------------------------
	//
	// Properties
	//
	//------------------------------------------------------------------------------------------------
	
	static final long serialVersionUID = 1L;

	/**
	 * The key is public, so code that reads or writes the filter ID directly must use this same
	 * string.
	 */
	public static final String PROP_FILTER_ID = "filterID";
	
	
	//------------------------------------------------------------------------------------------------
	//
	// Constructors
	//
	//------------------------------------------------------------------------------------------------
	
	public FilteredActionFilterModel()
	{
		
	}
	
	/**
	 * The ID is stored through setFilterID, so getFilterID reads it back from the same property.
	 */
	public FilteredActionFilterModel(int iFilterID)
	{
		// Set properties
		setFilterID (iFilterID);
	}
	
	
	//------------------------------------------------------------------------------------------------
	//
	// Getters
	//
	//------------------------------------------------------------------------------------------------
	
	@Override
	public boolean canHaveChildren()
	{
		// Return
		return true;
	}
	
	/**
	 * Returns -1 when nothing has been stored, for example after the no-argument constructor.
	 */
	public int getFilterID()
	{
		// Get property
		return getProperty (PROP_FILTER_ID, -1);
	}
	
	/**
	 * The string "filter" marks this node apart from the "actionSet" leaf nodes.
	 */
	@Override
	public String getTreeType()
	{
		// Return
		return "filter";
	}

	//------------------------------------------------------------------------------------------------
	//
	// Setters
	//
	//------------------------------------------------------------------------------------------------
	
	public void setFilterID(int iFilterID)
	{
		// Set property
		setProperty (PROP_FILTER_ID, iFilterID);
	}

	//------------------------------------------------------------------------------------------------
	//
	// Overrides
	//
	//------------------------------------------------------------------------------------------------
	
	@Override
	public String toString()
	{
		// Return
		return "" + getFilterID ();
	}
}
