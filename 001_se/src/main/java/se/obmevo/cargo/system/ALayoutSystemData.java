package se.obmevo.cargo.system;

import java.io.Serializable;
import java.util.UUID;

import se.obmevo.core.SystemData;

/**
 * Abstract class that is handling the same things for different kind of layout holders.
 *
 */
public abstract class ALayoutSystemData extends SystemData implements Serializable, ILayoutHolder
/* ----------------------------------------------------------------------- */
{
	private static final long serialVersionUID = 1L;
	
	//---------------------- Property names ----------------------------------------------------------------------------------------------------

	/** Property for the UID */
	public static final String PROP_UID = "UID";
	
	/** Property for the temporary layout xml */
	public static final String PROP_TEMP_LAYOUT = "tempLayout";

	/** Property for the layout xml */
	public static final String PROP_LAYOUT = "Layout";

	/* ------------------------------------------------------------------------------------------------------------------------------------------
	 * Constructor and initializing methods
	 * ------------------------------------------------------------------------------------------------------------------------------------------ */

	/**
	 * Constructor 
	 */
	public ALayoutSystemData()
	/* ------------------------------------------------------------------------------------------------------------------------------------------ */
	{
		super();
	}

	/**
	 * Constructor with id 
	 */
	public ALayoutSystemData(int iID, String strUID)
	/* ------------------------------------------------------------------------------------------------------------------------------------------ */
	{
		super(iID);
		setUID(strUID);
	}
	/* ----------------------------------------------------------------------- */
	
	/**
	 * Add an LayoutXMLListener to this type
	 * @param listener Listener
	 */
	public void addXMLLayoutListener(LayoutXMLListener listener)
	/* ----------------------------------------------------------------------- */
	{
		getListeners().add(LayoutXMLListener.class, listener);
	}

	
	/**
	 * Makes a copy of this object (override to be able to handle different types of complex objects correctly)
	 * @param iSystemID Current system id
	 * @return SystemData Complex object properly set up
	 */
	public SystemData copy(int iSystemID) throws InstantiationException, IllegalAccessException
	/* ----------------------------------------------------------------------- */
	{
		ALayoutSystemData dataCopy = (ALayoutSystemData)super.copy(iSystemID);
		// A copy must not share the UID of its source, so a fresh one is made after the base copy.
		dataCopy.resetUID();
		return dataCopy;

	}

	/**
	 * Fire/manually generate a layout changed event
	 * @param strLayoutType Layout type
	 * @param strXML New layout XML
	 */
	protected void fireLayoutChanged(String strLayoutType, String strXML)
	/* ----------------------------------------------------------------------- */
	{
		// The listener list holds pairs of class and listener, so the loop steps by two and reads
		// the class at even slots and the listener at the next one.
		Object[] rglistener = getListeners().getListenerList();
		// Stopping at length minus one keeps i + 1 inside the array; a null list gives zero and no
		// listener is called.
		int iM = rglistener == null ? 0 : rglistener.length - 1;
		for (int i = 0; i < iM; i += 2)
		{
			if (rglistener[i] == LayoutXMLListener.class)
			{
				((LayoutXMLListener) rglistener[i + 1]).layoutXMLChanged(this, strLayoutType, strXML);
			}
		}
		rglistener = null;
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Fire/manually generate a temporary layout changed event
	 * @param strLayoutType Layout type
	 * @param strXML New layout XML
	 */
	protected void fireLayoutTemporaryChanged(String strLayoutType, String strXML)
	/* ----------------------------------------------------------------------- */
	{
		// Same pair layout as the permanent layout event: even slots hold the class, odd slots the
		// listener.
		Object[] rglistener = getListeners().getListenerList();
		int iM = rglistener == null ? 0 : rglistener.length - 1;
		for (int i = 0; i < iM; i += 2)
		{
			if (rglistener[i] == LayoutXMLListener.class)
			{
				((LayoutXMLListener) rglistener[i + 1]).layoutXMLTemporaryChanged(this, strLayoutType, strXML);
			}
		}
		rglistener = null;
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get current layout XML for specified layout type
	 * @param strLayoutType Layout type
	 * @return String Layout XML
	 */
	public String getCurrentLayoutXML(String strLayoutType)
	/* ----------------------------------------------------------------------- */
	{
		// A non-empty temporary layout wins over the stored one; an empty or unset temporary
		// layout falls back to the stored XML. The layout type argument is not used here.
		return getTempProperty(PROP_TEMP_LAYOUT, "").length() == 0 ? getLayoutXML() : getTempProperty(PROP_TEMP_LAYOUT, "");
	}
	/* ----------------------------------------------------------------------- */



	/**
	 * Get layout XML 
	 * @return String XML or empty string
	 */
	public String getLayoutXML()
	/* ----------------------------------------------------------------------- */
	{
		String strXML = getDataProperty(PROP_LAYOUT);
		// When the main layout property is empty, the older "searchLayout" property is read
		// instead, so data saved under that name still loads.
		if (strXML == null || strXML.length() < 1) {strXML = getDataProperty("searchLayout");}
		
		// Callers always get a string, never null.
		return strXML == null ? "" : strXML;
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Returns the current UID, a new one is generated if none is set
	 * @return String UID
	 */
	public final String getUID()
	/* ----------------------------------------------------------------------- */
	{
		String strUID = getDataProperty(PROP_UID);
		// An unset or empty UID is replaced and stored on first read, so this getter can write to
		// the data.
		if (strUID == null || strUID.length() < 1) {strUID = resetUID();}
		return strUID;
	}
	/* ----------------------------------------------------------------------- */

	/**
	 * Remove an LayoutXMLListener from this type
	 * @param listener Listener
	 */
	public void removeXMLLayoutListener(LayoutXMLListener listener)
	/* ----------------------------------------------------------------------- */
	{
		getListeners().remove(LayoutXMLListener.class, listener);
	}
	
	/**
	 * Initiate a new UID creation
	 * @return String UID
	 */
	public final String resetUID()
	/* ----------------------------------------------------------------------- */
	{
		setUID(UUID.randomUUID().toString());
		// Reads back through getUID so the returned value is exactly what was stored.
		return getUID();
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Set layout XML for a type (can be null)
	 * @param strLayoutType Layout type
	 * @param strXML Layout XML or null for empty
	 */
	public void setLayoutXML(String strLayoutType, String strXML)
	/* ----------------------------------------------------------------------- */
	{
		setDataProperty(PROP_LAYOUT, strXML, true);
		// Clearing "searchLayout" stops getLayoutXML from falling back to it once a new layout is
		// set, including an empty one.
		setDataProperty("searchLayout", null, true);
		// Listeners are told only after both properties are written, so a listener that reads the
		// layout sees the new value.
		fireLayoutChanged(strLayoutType, strXML);
	}
	/* ----------------------------------------------------------------------- */
	
	

	/**
	 * Set temporary layout XML for a type (can be null)
	 * @param strLayoutType Layout type
	 * @param strXML Layout XML or null for empty
	 */
	public void setTemporaryLayoutXML(String strLayoutType, String strXML)
	/* ----------------------------------------------------------------------- */
	{
		// The temporary layout is kept as a temp property, apart from the stored layout, and
		// overrides it in getCurrentLayoutXML while non-empty.
		setTempProperty(PROP_TEMP_LAYOUT, strXML);
		fireLayoutTemporaryChanged(strLayoutType, strXML);
	}
	/* ----------------------------------------------------------------------- */
	

	/**
	 * Set UID
	 * @param strUID UID or null to generate a new one
	 */
	public final void setUID(String strUID) 
	/* ----------------------------------------------------------------------- */
	{
		// Null or empty input never stores an empty UID; a random UUID string is stored instead.
		setDataProperty(PROP_UID, strUID == null || strUID.length() < 1 ? UUID.randomUUID().toString() : strUID, false);
	}
	/* ----------------------------------------------------------------------- */
}
