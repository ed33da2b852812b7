/*
 * A filtered-action tree node that refers to one action set by its ID, kept under the
 * "actionSetID" property. It reports the tree type "actionSet" and cannot have children, so it
 * always sits as a leaf. toString returns only the ID, so a node built with the no-argument
 * constructor shows "-1".
 */
package se.obmevo.cargo.system;

//=========================================================================================
//
// Class definitions
//
//=========================================================================================

public class FilteredActionActionSetModel extends AFilteredActionModel 
{

	//------------------------------------------------------------------------------------------------
	//
	// Properties
	//
	//------------------------------------------------------------------------------------------------
	
	static final long serialVersionUID = 1L;

	/**
	 * The key is public, so code that reads or writes the property directly must use this same
	 * string.
	 */
	public static final String PROP_ACTIONSET_ID = "actionSetID";
	
	
	//------------------------------------------------------------------------------------------------
	//
	// Constructors
	//
	//------------------------------------------------------------------------------------------------
	
	public FilteredActionActionSetModel()
	{
		
	}
	
	/**
	 * The ID is stored through the setter, so it lands in the same property that getActionSetID
	 * reads.
	 */
	public FilteredActionActionSetModel(int iActionSetID)
	{
		// Set properties
		setActionSetID (iActionSetID);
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
		return false;
	}
	
	/**
	 * Returns -1 when no ID has been stored, which is the case after the no-argument constructor.
	 */
	public int getActionSetID()
	{
		// Get property
		return getProperty (PROP_ACTIONSET_ID, -1);
	}
	
	/**
	 * The string "actionSet" is what distinguishes this node type from the "filter" type of
	 * FilteredActionFilterModel.
	 */
	@Override
	public String getTreeType()
	{
		// Return
		return "actionSet";
	}

	//------------------------------------------------------------------------------------------------
	//
	// Setters
	//
	//------------------------------------------------------------------------------------------------
	
	public void setActionSetID(int iActionSetID)
	{
		// Set property
		setProperty (PROP_ACTIONSET_ID, iActionSetID);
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
		return "" + getActionSetID ();
	}
}
