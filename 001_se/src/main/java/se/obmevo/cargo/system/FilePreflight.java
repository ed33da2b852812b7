/*
 * Holds a file preflight configuration in the inherited data property store: file tags, actions,
 * condition and notification settings, each kept as one string. isCheckingFileTag splits the
 * stored tag string on commas and decides whether a file carrying the given tags falls under this
 * configuration. When no tags are configured, every file falls under it.
 */
package se.obmevo.cargo.system;

import java.util.List;

import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

//=========================================================================================
//
// Class definitions
//
//=========================================================================================

public class FilePreflight extends SystemData
{
	//-----------------------------------------------------------------------------------------
	//
	// Properties
	//
	//-----------------------------------------------------------------------------------------
	
	static final long serialVersionUID = 1L;
	
	// PROPERTIES
	final public static String PROP_FILE_TAGS		= "fileTags";
	/**
	 * The action, condition and notification setters pass true as the third argument to
	 * setDataProperty, while the file tag setter passes false.
	 */
	final public static String PROP_ACTIONS 		= "actionSetup";
	final public static String PROP_CONDITION		= "conditionSetup";
	final public static String PROP_NOTIFICATION	= "notificationSetup";
	
	//--------------------------------------------------------------------------------------
	//
	// Constructors
	//
	//--------------------------------------------------------------------------------------
	
	public FilePreflight()
	{
		super();
	}
	
	public FilePreflight(int iID)
	{
		super (iID);
	}
	
	
	//--------------------------------------------------------------------------------------
	//
	// Getters
	//
	//--------------------------------------------------------------------------------------
	
	public String getActions()
	{
		// Get property
		return getDataProperty (PROP_ACTIONS);
	}

	public String getCondition()
	{
		// Get property
		return getDataProperty (PROP_CONDITION);
	}

	public String getFileTags()
	{
		// Get property
		return getDataProperty (PROP_FILE_TAGS);
	}

	public String getNotification()
	{
		// Get property
		return getDataProperty (PROP_NOTIFICATION);
	}
	
	// Check if configuration applies to the given file tags (no configured tags means it always applies)
	public boolean isCheckingFileTag(List<String> lstTag)
	{
		// Initialize
		List<String> lstTagCheck = LUtil.separateList (getFileTags(), ",", true, true);
		// The starting value is replaced in both branches below.
		boolean fCheckingTag = true;
		
		// With no configured tags the result is true even when lstTag is null or empty, so an
		// untagged configuration matches every file.
		if (lstTagCheck == null || lstTagCheck.size() < 1)
		{
			fCheckingTag = true;
		}
		else 
		{
			// From here on the result is false unless a configured tag is found among the file's
			// tags.
			fCheckingTag = false;
			int iM = lstTagCheck.size();
			
			for (int i = 0 ; i < iM ; i++)
			{
				// Each configured entry is trimmed, but the file's tags are compared as given
				// through equals, so the match is case-sensitive. For example, configured "pdf,
				// print" against ["print"] matches on the second entry, while ["Print"] or a null
				// list leaves the result false.
				if (lstTag != null && lstTag.contains (lstTagCheck.get (i).trim ()))
				{
					fCheckingTag = true;
					break;
				}
			}
		}
		
		lstTagCheck = null;
		return fCheckingTag;
	}

	//--------------------------------------------------------------------------------------
	//
	// Setters
	//
	//--------------------------------------------------------------------------------------

	public void setActions(String strActions)
	{
		// Set property
		setDataProperty (PROP_ACTIONS, strActions, true);
	}

	public void setCondition(String strCondition)
	{
		// Set property
		setDataProperty (PROP_CONDITION, strCondition, true);
	}

	/**
	 * Unlike the other setters this passes false, and isCheckingFileTag reads the value back as a
	 * comma-separated list.
	 */
	public void setFileTags(String strFileTags)
	{
		// Set property
		setDataProperty (PROP_FILE_TAGS, strFileTags, false);
	}

	public void setNotification(String strNotification)
	{
		// Set property
		setDataProperty (PROP_NOTIFICATION, strNotification, true);
	}

	


}
