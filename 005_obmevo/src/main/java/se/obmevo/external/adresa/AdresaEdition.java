package se.obmevo.external.adresa;

import java.io.Serializable;

/**
 * Edition.
 */
public class AdresaEdition implements
	Serializable {

    // ------------------------------------------------------------------------
    // Attribute
    // ========================================================================
    private static final long serialVersionUID = 1L;

    /** Holds the edition id */
    private String mstrID;

    /** Holds the edition name */
    private String mstrName;

    /** Holds the title */
    private AdresaTitle mtitle;

    // ------------------------------------------------------------------------
    // Constructor
    // ========================================================================
    /**
     * @param strID The edition unique id.
     * @param strName The edition name
     * @param title The title
     */
    public AdresaEdition(String strID, String strName, AdresaTitle title) {
	mstrName = strName;
	mstrID = strID;
	mtitle = title;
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
	// Equal when id and title match; the name is ignored. A null id or null title in this object
	// throws NullPointerException. hashCode uses the id as well.
	if (obj == null || !(obj instanceof AdresaEdition)
		|| !((AdresaEdition) obj).getID().equals(getID())
		|| !((AdresaEdition) obj).getTitle().equals(getTitle())) {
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
     * @return The edition id
     */
    public String getID() {
	return mstrID;
    }

    /**
     * @return The edition name
     */
    public String getName() {
	return mstrName;
    }

    /**
     * @return The title
     */
    public AdresaTitle getTitle() {
	return mtitle;
    }
}
