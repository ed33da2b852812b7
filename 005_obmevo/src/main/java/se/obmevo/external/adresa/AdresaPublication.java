package se.obmevo.external.adresa;

import java.io.Serializable;

/**
 * Publication.
 */
public class AdresaPublication implements
	Serializable {

    // ------------------------------------------------------------------------
    // Attribute
    // ========================================================================
    private static final long serialVersionUID = 1L;

    /** Holds the date */
    private String mstrDate;

    /** Holds the edition id */
    private String mstrEditionID;

    /** Holds the nature id */
    private String mstrNatureID;

    /** Holds the number */
    private String mstrNumber;

    /** Holds the support id */
    private String mstrSupportID;

    // ------------------------------------------------------------------------
    // Constructor
    // ========================================================================
    /**
     * @param strSupportID The support id
     * @param strNatureID The nature id
     * @param strEditionID The edition id
     * @param strDate The date
     * @param strNumber The number
     */
    public AdresaPublication(String strSupportID, String strNatureID,
	    String strEditionID, String strDate, String strNumber) {
	mstrSupportID = strSupportID;
	mstrNatureID = strNatureID;
	mstrEditionID = strEditionID;
	mstrDate = strDate;
	mstrNumber = strNumber;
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
	// All five fields must match, and a null field in this object throws NullPointerException.
	// hashCode uses the same five fields.
	if (obj == null
		|| !(obj instanceof AdresaPublication)
		|| !((AdresaPublication) obj).getEditionID().equals(getEditionID())
		|| !((AdresaPublication) obj).getSupportID().equals(getSupportID())
		|| !((AdresaPublication) obj).getNatureID().equals(getNatureID())
		|| !((AdresaPublication) obj).getDate().equals(getDate())
		|| !((AdresaPublication) obj).getNumber().equals(getNumber())) {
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
	return java.util.Objects.hash(mstrSupportID, mstrNatureID, mstrEditionID, mstrDate, mstrNumber);
    }

    // ------------------------------------------------------------------------
    // Method
    // ========================================================================
    /**
     * @return The date
     */
    public String getDate() {
	return mstrDate;
    }

    /**
     * @return The edition id
     */
    public String getEditionID() {
	return mstrEditionID;
    }

    /**
     * @return The nature id
     */
    public String getNatureID() {
	return mstrNatureID;
    }

    /**
     * @return The number
     */
    public String getNumber() {
	return mstrNumber;
    }

    /**
     * @return The support id
     */
    public String getSupportID() {
	return mstrSupportID;
    }

    /**
     * @return <code>true</code> if all values are empty
     */
    public boolean isEmpty() {
	// Null and whitespace-only values both count as empty; one non-blank field makes the
	// publication non-empty.
	if ((getSupportID() == null || getSupportID().trim().length() == 0)
		&& (getNumber() == null || getNumber().trim().length() == 0)
		&& (getNatureID() == null || getNatureID().trim().length() == 0)
		&& (getEditionID() == null || getEditionID().trim().length() == 0)
		&& (getDate() == null || getDate().trim().length() == 0)) {
	    return true;
	}
	return false;
    }

}
