/*
 * Holds the settings of an external database search source as named data properties kept by the
 * inherited property store. The getters and setters below read and write the XML-valued entries
 * through getDataProperty and setDataProperty, and isDataPropertyXML reports which keys hold XML.
 * That check also covers "Layout", which has no accessor here. Both constructors end up in the int
 * constructor, which tags every instance with the source type "externalDBSearch". Several key
 * constants, such as transferType, serverSQL and sqlProcName, have no accessor in this class and
 * are only published for other code to use.
 */
package se.obmevo.cargo.system;

//=========================================================================================
//
// Class definitions
//
//=========================================================================================

public class ExternalDBSource extends AbstractCargoSource
{
	
	//-----------------------------------------------------------------------------------------
	//
	// Properties
	//
	//-----------------------------------------------------------------------------------------
	
	static final long serialVersionUID = 1L;
	
	// Data properties
	final public static String PROP_TRANSFER_TYPE 				= "transferType";
	/**
	 * Each constant is the literal key under which a setting is stored, so changing a value stops
	 * existing stored data from being found under the old key.
	 */
	final public static String PROP_DOUBLE_CLICK_ACTION 		= "doubleClickAction";
	final public static String PROP_AUTOSEARCH_ENABLED 			= "autoSearchEnabled";
	final public static String PROP_SERVER_CONNECTION_TYPE		= "serverConnectionType";
	final public static String PROP_SERVER_DATA					= "serverData";
	final public static String PROP_SERVER_SQL					= "serverSQL";
	final public static String PROP_SQL_PROC_NAME				= "sqlProcName";
	final public static String PROP_SQL_PROC_PARAMETERS_XML		= "sqlProcParameters";
	final public static String PROP_P1_LINEID_FIELD				= "positionEtt.lineIDField";
	final public static String PROP_P1_LINECUST_FIELD			= "positionEtt.lineCustField";
	final public static String PROP_SERVER_TRANSFER_DATA_XML	= "serverTransferData";
	final public static String PROP_TRANSFER_NOTIFICATION_XML	= "transferNotification";
	/**
	 * The stored key is "resultColXML". getResultColXML, setResultColXML and isDataPropertyXML all
	 * use this constant, so they stay in step if it changes.
	 */
	final public static String PROP_RESULT_COL_XML_2			= "resultColXML";

	
	//-----------------------------------------------------------------------------------------
	//
	// Constructors
	//
	//-----------------------------------------------------------------------------------------

	public ExternalDBSource()
	{
		// The no-argument form passes an ID of -1, so it runs the same set-up path as an explicit
		// ID.
		this (-1);
	}
	
	public ExternalDBSource(int iID)
	{
		// The superclass is built first, so setSourceType always runs on an initialised object and
		// overrides whatever type the base class sets.
		super (iID);
		
		// Set source type
		setSourceType ("externalDBSearch");
	}
	
	//-----------------------------------------------------------------------------------------
	//
	// Getters
	//
	//-----------------------------------------------------------------------------------------

	public String getExternalDBDetailListXML()
	{
		// The keys "externalDBDetailListXML" and "namespaceContext" are written as literals and
		// not as constants, so they must be kept identical here, in the setters and in
		// isDataPropertyXML.
		return getDataProperty ("externalDBDetailListXML");
	}
	
	public String getNamespaceContextXML()
	{
		return getDataProperty ("namespaceContext");
	}

	public String getResultColXML()
	{
		return getDataProperty (PROP_RESULT_COL_XML_2);
	}
	
	public String getServerTransferDataXML()
	{
		return getDataProperty (PROP_SERVER_TRANSFER_DATA_XML);
	}
	
	public String getSQLProcParameterXML()
	{
		return getDataProperty (PROP_SQL_PROC_PARAMETERS_XML);
	}
	
	public String getTransferNotificationXML()
	{
		return getDataProperty (PROP_TRANSFER_NOTIFICATION_XML);
	}

	//-----------------------------------------------------------------------------------------
	//
	// Overrides
	//
	//-----------------------------------------------------------------------------------------

	@Override
	public boolean isDataPropertyXML (String strKey)
	{
		// Return
		return "Layout".equals (strKey) ||
				PROP_SQL_PROC_PARAMETERS_XML.equals (strKey) ||
				PROP_SERVER_TRANSFER_DATA_XML.equals (strKey) ||
				PROP_TRANSFER_NOTIFICATION_XML.equals (strKey) ||
				PROP_RESULT_COL_XML_2.equals (strKey) ||
				"namespaceContext".equals (strKey) ||
				"externalDBDetailListXML".equals (strKey);
	}

	
	//-----------------------------------------------------------------------------------------
	//
	// Setters
	//
	//-----------------------------------------------------------------------------------------

	public void setExternalDBDetailListXML(String strXML)
	{
		// Set property
		setDataProperty ("externalDBDetailListXML", strXML, true);
	}
	
	/**
	 * Like every setter in this class, this passes true as the third argument to setDataProperty,
	 * for a key that isDataPropertyXML also lists.
	 */
	public void setNamespaceContextXML(String strXML)
	{
		// Set property
		setDataProperty ("namespaceContext", strXML, true);
	}
	
	public void setResultColXML(String strXML)
	{
		// Set property
		setDataProperty (PROP_RESULT_COL_XML_2, strXML, true);
	}

	public void setServerTransferDataXML(String strXML)
	{
		// Set property
		setDataProperty (PROP_SERVER_TRANSFER_DATA_XML, strXML, true);
	}
	
	public void setSQLProcParameterXML(String strXML)
	{
		// Set property
		setDataProperty (PROP_SQL_PROC_PARAMETERS_XML, strXML, true);
	}

	public void setTransferNotificationXML(String strXML)
	{
		// Set property
		setDataProperty (PROP_TRANSFER_NOTIFICATION_XML, strXML, true);
	}

}
