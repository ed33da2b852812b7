/*
 * Keeps the display options of a field view in the inherited string property store. The getters
 * fall back to a default when a property is unset, so a fresh model reads as the wrap layout with
 * the detail view off.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;

//=========================================================================================
//
// Class definitions
//
//=========================================================================================

public class FieldViewModel extends ALayoutSystemData implements Serializable
{
	//-----------------------------------------------------------------------------------------
	//
	// Properties
	//
	//-----------------------------------------------------------------------------------------
	
	static final long serialVersionUID = 1L;
	
	// PROPERTIES
	private static final String PROP_HAS_DETAIL_VIEW 	= "showDetailView";
	/**
	 * These keys are private, so the two settings are reached only through the accessors below.
	 */
	private static final String PROP_VIEW_LAYOUT_TYPE 	= "viewLayoutType";
	
	// STATIC VARIABLES
	public static final String LAYOUT_TYPE_LIST			= "layout.list";
	/**
	 * LAYOUT_TYPE_WRAP is also what getViewLayoutType returns when no layout type has been stored.
	 */
	public static final String LAYOUT_TYPE_WRAP			= "layout.wrap";

	
	//--------------------------------------------------------------------------------------
	//
	// Constructors
	//
	//--------------------------------------------------------------------------------------
	
	public FieldViewModel()
	{
		// Both constructors only delegate, so no property is set until a setter runs.
		super();
	}
	
	public FieldViewModel(int iID, String strUID)
	{
		super (iID, strUID);
	}
	
	
	//--------------------------------------------------------------------------------------
	//
	// Getters
	//
	//--------------------------------------------------------------------------------------

	public String getViewLayoutType()
	{
		// Get property
		return getProperty (PROP_VIEW_LAYOUT_TYPE, LAYOUT_TYPE_WRAP);
	}
	
	/**
	 * The flag is true only when the stored text is exactly "true". A missing value falls back to
	 * "false", and any other text, such as "TRUE", also reads as false.
	 */
	public boolean isShowingDetailView()
	{
		// Get property
		return "true".equals (getProperty (PROP_HAS_DETAIL_VIEW, "false"));
	}
	
	//---------------------------------------------------------------------------------------------
	//
	// Setters
	//
	//---------------------------------------------------------------------------------------------
	
	public void setShowDetailView(boolean fShowDetail)
	{
		// Set property
		setProperty (PROP_HAS_DETAIL_VIEW, fShowDetail ? "true" : "false");
	}

	/**
	 * Any string is stored as given, with no check against the two layout constants.
	 */
	public void setViewLayoutType(String strType)
	{
		// Set property
		setProperty (PROP_VIEW_LAYOUT_TYPE, strType);
	}

	
}
