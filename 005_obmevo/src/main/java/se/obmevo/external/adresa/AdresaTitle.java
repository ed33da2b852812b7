package se.obmevo.external.adresa;

import java.io.Serializable;

/**
 * Title.
 */
public class AdresaTitle implements
	Serializable {

    // ------------------------------------------------------------------------
    // Attribute
    // ========================================================================
    private static final long serialVersionUID = 1L;

    /** Holds the title id */
    private String mstrID;

    /** Holds the title name */
    private String mstrName;

    // ------------------------------------------------------------------------
    // Constructor
    // ========================================================================
    /**
     * @param strID The title unique id.
     * @param strName The title name
     */
    public AdresaTitle(String strID, String strName) {
	mstrName = strName;
	mstrID = strID;
    }

    // ------------------------------------------------------------------------
    // Method: implement Object
    // ========================================================================
    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
	// Only the id decides equality; a null id throws NullPointerException. hashCode uses
	// the id as well.
	if (obj == null || !(obj instanceof AdresaTitle)
		|| !((AdresaTitle) obj).getID().equals(getID())) {
	    return false;
	}
	return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
	return mstrID == null ? 0 : mstrID.hashCode();
    }

    // ------------------------------------------------------------------------
    // Method
    // ========================================================================
    /**
     * @return The title id
     */
    public String getID() {
	return mstrID;
    }

    /**
     * @return The title name
     */
    public String getName() {
	return mstrName;
    }

}
