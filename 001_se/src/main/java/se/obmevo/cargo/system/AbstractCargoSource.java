package se.obmevo.cargo.system;

import java.io.Serializable;

/**
 * Abstract class that is handling the same things for different kind of sources.
 * 
 *
 */
public abstract class AbstractCargoSource extends ALayoutSystemData implements Serializable
/* ----------------------------------------------------------------------- */
{
	static final long serialVersionUID = 1L;

	/** Property for source type */
	protected static final String PROP_TYPE = "type";
	/* ----------------------------------------------------------------------- */

	/* --------------------------------------------
     * Constructor and initializing methods
     * -------------------------------------------- */

	/**
	 * Constructor
	 */
	public AbstractCargoSource()
	/* ----------------------------------------------------------------------- */
	{
		super();
	}
	/* ----------------------------------------------------------------------- */

	
	/**
	 * Constructor with id
	 */
	public AbstractCargoSource(int iID)
	/* ----------------------------------------------------------------------- */
	{
		// Passing null as UID makes setUID generate a random UUID for every new source made with
		// an id.
		super(iID, null);
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
     * Is the data property an XML value
     * @param strPath Data property
     * @return boolean
     */
    public abstract boolean isDataPropertyXML(String strPath);
    /* ----------------------------------------------------------------------- */

	
	/**
	 * Get name
	 */
	public String getSourceName()
	/* ----------------------------------------------------------------------- */
	{
		return getDataName();
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get type
	 */
	public String getSourceType()
	/* ----------------------------------------------------------------------- */
	{
		// Null when no type has been set.
		return getDataProperty(AbstractCargoSource.PROP_TYPE);
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Set type
	 */
	protected void setSourceType(String strType)
	/* ----------------------------------------------------------------------- */
	{
		setDataProperty(AbstractCargoSource.PROP_TYPE, strType, false);
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get string representation
	 * @return String
	 */
	public String toString()
	/* ----------------------------------------------------------------------- */
	{
		// Returns whatever getDataName gives, so it may be null.
		return getSourceName();
	}
	/* ----------------------------------------------------------------------- */
}
