package se.obmevo.external.adpoint.ui;

import java.util.List;

import javax.swing.JComboBox;

/**
 * A combo box listing the available methods.
 */
public abstract class AAdPointMethodComboBox extends
	JComboBox {
    // ------------------------------------------------------------------------
    // Attribute
    // ========================================================================
    private static final long serialVersionUID = 1L;

    // ------------------------------------------------------------------------
    // Constructor
    // ========================================================================
    /**
     * Fills the combo box with all included methods.
     */
    public AAdPointMethodComboBox() {
	int iM;
	// getMethods is called from this constructor before subclass fields are initialized, so
	// implementations must not rely on their own instance fields.
	List<MethodHolder> lstMethod = getMethods();

	iM = lstMethod.size();
	for (int i = 0; i < iM; i++) {
	    addItem(lstMethod.get(i));
	}

	lstMethod = null;
    }

    // ------------------------------------------------------------------------
    // Method
    // ========================================================================
    /**
     * @param iIndex The index
     * @return The method at index
     */
    public MethodHolder getMethodAt(int iIndex) {
	return (MethodHolder) getItemAt(iIndex);
    }

    /**
     * @return A list of all included methods
     */
    protected abstract List<MethodHolder> getMethods();

    /**
     * @return The selected method holder
     */
    public MethodHolder getSelectedMethod() {
	// A ClassCastException results if an item other than a MethodHolder was added.
	return (MethodHolder) getSelectedItem();
    }

    /**
     * @return The selected method holder id
     */
    public String getSelectedMethodID() {
	// Throws NullPointerException when nothing is selected, for example when the combo box is
	// empty.
	return getSelectedMethod().getID();
    }

    /**
     * @return The selected method holder name
     */
    public String getSelectedMethodName() {
	return getSelectedMethod().getName();
    }

    /**
     * @param strID The method id to set
     */
    public void setSelectedMethodID(String strID) {
	int iM;

	iM = getItemCount();
	for (int i = 0; i < iM; i++) {
	    // Item ids must not be null, or equals throws. With duplicate ids the first match wins; an
	    // unknown id leaves the selection unchanged.
	    if (getMethodAt(i).getID().equals(strID)) {
		setSelectedIndex(i);
		break;
	    }
	}
    }

    // ========================================================================
    // subclasses & interface
    // ========================================================================
    /**
     * A holder for a value and the id belonging to the value.
     */
    public static class MethodHolder {
	// --------------------------------------------------------------------
	// Attributes
	// ====================================================================
	/** Holds the id */
	private String mstrID;

	/** Holds the value */
	private String mstrName;

	// --------------------------------------------------------------------
	// Constructor
	// ====================================================================
	/**
	 * @param strID The id
	 * @param strName The value
	 */
	public MethodHolder(String strID, String strName) {
	    mstrID = strID;
	    mstrName = strName;
	}

	// --------------------------------------------------------------------
	// Method
	// ====================================================================
	/**
	 * @return The id
	 */
	public String getID() {
	    return mstrID;
	}

	/**
	 * @return The value
	 */
	public String getName() {
	    return mstrName;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
	    // The combo box displays the name, not the id.
	    return mstrName;
	}
    }
}
