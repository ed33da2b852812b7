package se.obmevo.external.adpoint.ui;

import javax.swing.JComboBox;

/**
 * A combo box listing parameter tags.
 */
public class AdPointTagComboBox extends
	JComboBox<AdPointTagComboBox.TagHolder> {

    // ------------------------------------------------------------------------
    // Attribute
    // ========================================================================
    private static final long serialVersionUID = 1L;

    // ------------------------------------------------------------------------
    // Method
    // ========================================================================
    /**
     * @return The selected tag holder
     */
    public TagHolder getSelectedTag() {
	// Returns null when nothing is selected or when the selection is not a TagHolder, so callers
	// can test for null.
	return (TagHolder) (getSelectedItem() != null
		&& getSelectedItem() instanceof TagHolder ? getSelectedItem()
		: null);
    }

    /**
     * @return The selected tags holder id
     */
    public String getSelectedTagID() {
	// Maps no selection to "", the value tagChanged tests to show the free-text field.
	return getSelectedTag() == null ? ""
		: getSelectedTag().getID();
    }

    /**
     * @return The selected tags holder name
     */
    public String getSelectedTagName() {
	return getSelectedTag() == null ? ""
		: getSelectedTag().getName();
    }

    /**
     * @param iIndex The index
     * @return The tag at index
     */
    public TagHolder getTagAt(int iIndex) {
	return getItemAt(iIndex) != null && getItemAt(iIndex) instanceof TagHolder ? getItemAt(iIndex)
		: null;
    }

    /**
     * @param strID The tag id to set
     */
    public void setSelectedTagID(String strID) {
	// Clears the selection first, so an id that is not found, including null, leaves nothing
	// selected instead of the previous choice.
	setSelectedIndex(-1);

	int iM = getItemCount();
	for (int i = 0; i < iM; i++) {
	    // A TagHolder with a null id throws here.
	    if (getTagAt(i) != null && getTagAt(i).getID().equals(strID)) {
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
    public static class TagHolder {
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
	public TagHolder(String strID, String strName) {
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
	    // The combo box displays the name.
	    return mstrName;
	}
    }
}
