/*
 * A suggestion holding a single string value in SystemData. setValue stores it both as the "value"
 * property and as the data name, so the name tracks the value.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;

import se.obmevo.core.SystemData;

public class SuggestionModel extends SystemData
		implements Serializable {

	// Constants
	public static final String PROP_VALUE = "value";

	// Attributes
	static final long serialVersionUID = 1L;

	public SuggestionModel() {
		// No action on default constructor
	}

	public SuggestionModel(int iID, String strValue) {
		super(iID);
		setValue(strValue);
	}

	public String getValue() {
		return getDataProperty(PROP_VALUE);
	}

	public void setValue(String str) {
		setDataProperty(PROP_VALUE, str, false);
		setDataName(str);
	}

}
